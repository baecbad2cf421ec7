/*
 * Builds a titleless dialog showing a fixed layout, with all setup done in the constructor so it
 * can be shown right away.
 */
package com.lanrarel.xtieba.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.utils.ScreenUtil;

/**
 * 彩蛋对话框
 */
public class EasterEggsDialog extends Dialog {

    public EasterEggsDialog(@NonNull Context context) {
        super(context);
        initView();
        setParams();
    }

    private void initView(){
        // The no-title feature must be requested before setContentView, because Android rejects it
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_easter_eggs);
    }

    private void setParams() {
        getContext().setTheme(android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.5);
    }
}
