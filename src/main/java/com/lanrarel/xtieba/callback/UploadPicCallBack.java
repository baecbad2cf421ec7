/*
 * Collects the parsed result of each image upload response into one list and reports that list to
 * OnPicUploadInter once enough responses have arrived; a network failure only shows a toast.
 */
package com.lanrarel.xtieba.callback;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.bean.UploadPicBean;
import com.lanrarel.xtieba.custom.MyFile;
import com.lanrarel.xtieba.inter.OnPicUploadInter;
import com.lanrarel.xtieba.ui.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class UploadPicCallBack implements APICallBack {

    private LoadingDialog loadingDialog;
    private OnPicUploadInter onPicUploadInter;
    /**
     * Shared by all upload responses and never cleared, so results build up in the order they are
     * added.
     */
    private List<UploadPicBean> picInfo;
    private List<MyFile> pics;
    private Context context;

    public UploadPicCallBack(Context context, LoadingDialog loadingDialog, List<MyFile> pics, OnPicUploadInter onPicUploadInter){
       this.loadingDialog = loadingDialog;
       this.context = context;
       this.pics = pics;
       this.onPicUploadInter = onPicUploadInter;
       this.picInfo = new ArrayList<>();
    }

    @Override
    public void onFailure() {
        Toast.makeText(context,R.string.network_error,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String response) {
        Log.e("UploadPicCallBack",response);
        // Adding and checking the count happen together under the list's lock, so two responses
        // running at once cannot interleave between them; with four entries in pics, the listener
        // fires as the third result is added.
        synchronized (picInfo) {
            UploadPicBean uploadPicCustom = new Gson().fromJson(response, UploadPicBean.class);
            picInfo.add(uploadPicCustom);
            if(pics.size() - 1 == picInfo.size()){
                onPicUploadInter.onUpload(picInfo);
            }
        }
    }
}
