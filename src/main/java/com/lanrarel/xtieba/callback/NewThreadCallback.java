/*
 * Drives the loading and captcha dialogs after a new-thread post request. The reply's error code
 * picks the outcome. "0" marks the loading dialog as succeeded. "5" or "6" dismisses it and opens
 * the captcha dialog with the image URL and md5. Every other code marks it failed with a message
 * from the server. A network failure dismisses the loading dialog and shows a toast.
 */
package com.lanrarel.xtieba.callback;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanrarel.xtieba.bean.NewThreadBean;
import com.lanrarel.xtieba.ui.dialog.LoadingDialog;
import com.lanrarel.xtieba.ui.dialog.VcodeDialog;

public class NewThreadCallback implements APICallBack {

	private String error_code;
	private String error_msg;
	private String vcode_pic_url;
	private String vcode_md5;
	private String need_vcode;
	private String S_vcode;

	private Context context;
	private LoadingDialog loadingDialog;
	private VcodeDialog vcodeDialog;

	public NewThreadCallback(Context context, LoadingDialog loadingDialog,
			VcodeDialog vcodeDialog) {
		this.context = context;
		this.loadingDialog = loadingDialog;
		this.vcodeDialog = vcodeDialog;
	}

	@Override
	public void onSuccess(String response) {
		Log.e(getClass().getName(), response);
		try {
			Gson gson = new Gson();
			NewThreadBean newThreadCustom = gson.fromJson(response,
					NewThreadBean.class);
			// A reply without an error code leaves the loading dialog exactly as it was.
			if (newThreadCustom.getError_code() != null) {
				error_code = newThreadCustom.getError_code();
				switch (error_code) {

				case "0":
					// success
					loadingDialog.setSuccessed();
					break;

				case "2":
					error_msg = newThreadCustom.getMsg();
					loadingDialog.setFailed(error_msg);
					break;

				case "5":
				case "6":
					// 需要验证码
					vcode_md5 = newThreadCustom.getInfo().getVcode_md5();
					vcode_pic_url = newThreadCustom.getInfo().getVcode_pic_url();
					vcodeDialog.show(vcode_pic_url, vcode_md5);
					loadingDialog.dismiss();
					break;

				// Codes "2" and "110001" report the msg field, while the default case reports
				// error_msg instead.
				case "110001":
					error_msg = newThreadCustom.getMsg();
					loadingDialog.setFailed(error_msg);
					break;

				default:
					loadingDialog.setFailed(newThreadCustom.getError_msg());
					break;

				}
			}
		} catch (Exception e) {
			// Any exception, including a missing info object on codes "5" or "6", ends in
			// setFailed with no message.
			e.printStackTrace();
			loadingDialog.setFailed();
		}
	}

	@Override
	public void onFailure() {
		// Only the dialog goes; the screen and its text stay, to send again.
		loadingDialog.dismiss();
		Toast.makeText(context, "网络出现问题了，请检查网络连接", Toast.LENGTH_SHORT).show();
	}
}
