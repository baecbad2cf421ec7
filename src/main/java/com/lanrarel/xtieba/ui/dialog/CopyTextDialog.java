/*
 * Shows a given text in a dialog as wide as the screen and, when built with a dismiss listener,
 * calls that listener after each dismissal.
 */
package com.lanrarel.xtieba.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.inter.OnCopyTextDialogDismiss;
import com.lanrarel.xtieba.utils.ScreenUtil;

/**
 * 复制文字的对话框
 */
public class CopyTextDialog extends Dialog{
    private Context activityContext;
    private TextView textView;
    private OnCopyTextDialogDismiss onDismiss;
    public CopyTextDialog(@NonNull Context context , OnCopyTextDialogDismiss onDismiss) {
        super(context);
        activityContext = context;
        this.onDismiss = onDismiss;
    }

    public CopyTextDialog(@NonNull Context context) {
        super(context);
        activityContext = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate runs on the first show, so the layout and the text view exist only after
        // super.show() has been called.
        super.onCreate(savedInstanceState);
        initView();
        setParams();
    }

    private void initView(){
        setContentView(R.layout.dialog_copy_text);
        textView = (TextView) findViewById(R.id.text);
    }

    private void setParams() {
        getContext().setTheme(android.R.style.Theme_Light_NoTitleBar);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is the full screen width reported by ScreenUtil for the context that was
        // passed to the constructor.
        lp.width= ScreenUtil.getScreenWidth(activityContext);
        getWindow().setAttributes(lp);
    }

    public void show(String text){
        // super.show() must come first: on the first show it runs onCreate, which assigns
        // textView.
        super.show();
        textView.setText(text);
    }
    public void show(CharSequence text){
        super.show();
        textView.setText(text);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // onDismiss is null when the one-argument constructor was used; otherwise the listener
        // runs after the window has been dismissed.
        if(onDismiss != null ){
            onDismiss.onDismiss();
        }
    }
}
