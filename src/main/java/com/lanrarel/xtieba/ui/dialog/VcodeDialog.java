/*
 * Asks the user to type a verification code shown as an image. show loads the image from a URI
 * with Picasso and remembers the matching md5. Confirm passes the typed text and that md5 to the
 * VcodeInter callback, clears the input and dismisses, while cancel only dismisses. Empty input
 * shows a toast and keeps the dialog open.
 */
package com.lanrarel.xtieba.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.inter.VcodeInter;
import com.lanrarel.xtieba.utils.ScreenUtil;

/**
 * 输入验证码的对话框
 */
public class VcodeDialog extends Dialog {
    private EditText vcode;
    private Button confirm;
    private Button cancel;
    private ImageView picVcode;
    private boolean cancelable;
    private Context context;
    private String vcodeMd5;
    private VcodeInter vcodeImpl;

    public VcodeDialog(Context context, boolean cancelable, VcodeInter vcodeImpl) {
        super(context);
        this.cancelable = cancelable;
        // Dialog.setCancelable decides whether the back key and outside touches can close the
        // dialog.
        setCancelable(cancelable);
        this.context = context;
        this.vcodeImpl = vcodeImpl;
        vcodeMd5 = "";
        initView();
        setParams();
        setListener();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_vcode);
        vcode = (EditText) findViewById(R.id.vcode);
        confirm = (Button) findViewById(R.id.confirm);
        cancel = (Button) findViewById(R.id.cancel);
        picVcode = (ImageView) findViewById(R.id.pic_vcode);
    }

    private void setParams() {
        getContext().setTheme(android.R.style.Theme_Light_NoTitleBar);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window width is 80% of the screen, for example 864 px on a screen 1080 px wide,
        // applied through setAttributes.
        lp.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.8);
        getWindow().setAttributes(lp);
    }

    public void show(String uri, String vcodeMd5) {
        // The md5 is stored before showing, so confirm pairs the entered text with the image most
        // recently requested. The image loads asynchronously, so the dialog may appear before it
        // is drawn.
        this.vcodeMd5 = vcodeMd5;
        Picasso.with(context.getApplicationContext()).load(uri).into(picVcode);
        super.show();
    }

    private void setListener() {
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String t = vcode.getText().toString();
                if ("".equals(t) || t == null) {
                    //还没填写验证码时提示
                    Toast.makeText(context, "还没输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                vcodeImpl.onhasVcode(vcode.getText().toString(), vcodeMd5);
                // Clearing the field means the next show starts with empty input.
                vcode.setText("");
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
