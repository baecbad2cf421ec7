/*
 * Shows a waiting message with an animated image, then switches to a success or failure message
 * and closes itself one second later. show() resets the waiting state. The setFailed and
 * setSuccessed calls change the text and image, then post one shared DelayDismiss runnable on a
 * Handler. That runnable dismisses the dialog and calls the optional listener. The back key is
 * consumed with a toast unless the dialog was created cancelable.
 */
package com.lanrarel.xtieba.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.inter.OnDialogDismissInter;
import com.lanrarel.xtieba.utils.ScreenUtil;

/**
 *加载对话框
 */
public class LoadingDialog extends Dialog  {
    private int type;
    /**
     * One instance is reused for every delayed dismissal, which lets removeCallbacks in show()
     * cancel all pending ones at once.
     */
    private DelayDismiss delayDismiss;
    private boolean cancelable;
    private Context context;
    private String message;
    private TextView textView;
    private ImageView imageView;
    private OnDialogDismissInter onDialogDismissInter;
    private Handler handler;


    public LoadingDialog(Context context, boolean cancelable, String message,
                         OnDialogDismissInter onDialogDismissInter ){
        super(context);
        this.cancelable = cancelable;
        this.message = message;
        this.context = context;
        delayDismiss = new DelayDismiss();
        this.onDialogDismissInter = onDialogDismissInter;
        // new Handler() binds to the Looper of the constructing thread, so the dialog must be
        // created on a thread that has one, and timed dismissals run on that thread.
        handler = new Handler();
        viewInit();
        setParams();
    }
    public LoadingDialog(Context context, boolean cancelable, String message) {
        super(context);
        this.cancelable = cancelable;
        this.message = message;
        this.context = context;
        delayDismiss = new DelayDismiss();
        handler = new Handler();
        viewInit();
        setParams();
    }

    private void viewInit(){
        // The title feature must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        textView = (TextView)findViewById(R.id.hint_msg);
        imageView = (ImageView)findViewById(R.id.hint_img);
    }
    private void setParams() {
        getContext().setTheme(android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.5);
    }

    public void setFailed() {
        textView.setText(R.string.add_fail);
        imageView.setImageResource(R.drawable.icon_post_failed);
        // Shows the failure state for one second, then dismisses. Each call posts another
        // dismissal; show() cancels any still pending.
        handler.postDelayed(delayDismiss, 1000);
    }

    public void setFailed(String msg) {
        textView.setText(msg);
        imageView.setImageResource(R.drawable.icon_post_failed);
        handler.postDelayed(delayDismiss,1000);
    }
    public void setSuccessed() {
        textView.setText(R.string.add_success);
        imageView.setImageResource(R.drawable.icon_post_successed);
        handler.postDelayed(delayDismiss,1000);
    }
    @Override
    public boolean onKeyDown(int keycode,KeyEvent keyEvent){
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                // A cancelable dialog falls through to the default handling, which cancels it on
                // back; that path does not call onDialogDismissInter.
                if(!cancelable) {
                    Toast.makeText(getContext(), R.string.finish_soon, Toast.LENGTH_SHORT).show();
                   return true;
                }
        }
        return super.onKeyDown(keycode,keyEvent);
    }
    public void show() {
        // Resets to the waiting text and image so a reused dialog does not keep the last result,
        // nor close on a dismissal still pending from it.
        handler.removeCallbacks(delayDismiss);
        textView.setText(R.string.wait_plz);
        imageView.setImageResource(R.drawable.post_loading_animate);
        super.show();
    }

    private class DelayDismiss implements Runnable {
        @Override
        public void run() {
            LoadingDialog.this.dismiss();
            // The listener runs only from this timed dismissal, after dismiss, and only when the
            // four-argument constructor supplied it.
            if (onDialogDismissInter != null) onDialogDismissInter.onDismiss();
        }
    }
}
