/*
 * Lets the user compose and post a new thread, with a title, a body, emoji and pictures, to the
 * forum named by the tiebaName and fid extras. A ReplyFragment holding the emoji and picture
 * panels shares the body editor and the pics list with the activity, and the title, body and two
 * buttons switch between those panels and the keyboard. All posting goes through post. When
 * pictures were picked, post first uploads each file through UploadPicCallBack, whose result comes
 * back to addPic2Post; that method writes a #(pic,...) token per picture into the body and calls
 * post again to send the thread. VcodeDialog hands an entered verification code back through
 * vcodeImpl, which also calls post.
 */
package com.lanrarel.xtieba.ui.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.api.TiebaAPI;
import com.lanrarel.xtieba.bean.UploadPicBean;
import com.lanrarel.xtieba.callback.NewThreadCallback;
import com.lanrarel.xtieba.callback.UploadPicCallBack;
import com.lanrarel.xtieba.custom.MyFile;
import com.lanrarel.xtieba.inter.OnDialogDismissInter;
import com.lanrarel.xtieba.inter.OnPicUploadInter;
import com.lanrarel.xtieba.inter.VcodeInter;
import com.lanrarel.xtieba.listener.OnFragmentInteractionListener;
import com.lanrarel.xtieba.ui.custom.MyEditText;
import com.lanrarel.xtieba.ui.dialog.LoadingDialog;
import com.lanrarel.xtieba.ui.dialog.VcodeDialog;
import com.lanrarel.xtieba.ui.fragment.ReplyFragment;
import com.lanrarel.xtieba.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发新主题帖，活动类
 */
public class NewThreadActivity extends AppCompatActivity implements OnFragmentInteractionListener {
    private EditText title;
    private MyEditText text;
    private ImageView emojiBtn, picBtn;

    private String tiebaName;
    private String fid;
    private TiebaAPI tiebaAPI;
    private Context appContext;
    private NewThreadCallback newThreadCallback;
    private LoadingDialog loadingDialog;
    private VcodeDialog vcodeDialog;
    private StringBuffer sText;
    private VcodeInter vcodeImpl;
    private String sTitle;

    private OnPicUploadInter onPicUploadInter;
    private OnDialogDismissInter onDialogDismissInter;
    private UploadPicCallBack uploadPicCallBack;
    /**
     * Files picked for upload, shared with ReplyFragment; post treats it as holding pictures only
     * when it has more than one entry, and addPic2Post leaves it as a single null entry.
     */
    private List<MyFile> pics;
    private ReplyFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread_new);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewInit();
        init();
        setListener();
        // The fragment needs the body editor and the pics list, so it is added after viewInit and
        // init have set them.
        addEmojiPanel();
    }

    //控件初始化
    private void viewInit() {
        //EditText
        title = (EditText) findViewById(R.id.post_title);
        text = (MyEditText) findViewById(R.id.reply_box_content);

        //Buttons
        emojiBtn = (ImageView) findViewById(R.id.add_emoji);
        picBtn = (ImageView) findViewById(R.id.add_pic);
    }

    /**
     * 初始化
     */
    private void init() {
        //Model
        sText = new StringBuffer();
        tiebaName = getIntent().getStringExtra("tiebaName");
        fid = getIntent().getStringExtra("fid");
        pics = new ArrayList<>();

        //API
        appContext = getApplicationContext();
        tiebaAPI = TiebaAPI.getInstance(appContext);


        //interface
        vcodeImpl = new VcodeInter() {
            @Override
            public void onhasVcode(String vcode, String vcode_md5) {
                // A code entered in VcodeDialog retries the post with that code and its md5.
                post(vcode, vcode_md5);
            }
        };

        onPicUploadInter = new OnPicUploadInter() {
            @Override
            public void onUpload(List<UploadPicBean> info) {
                addPic2Post(info);
            }
        };

        onDialogDismissInter = new OnDialogDismissInter() {
            @Override
            public void onDismiss() {
                // LoadingDialog reports its dismissal through this interface, and the activity
                // then closes.
                finish();
            }
        };


        //Dialogs
        loadingDialog = new LoadingDialog(this, false, "",onDialogDismissInter);
        loadingDialog.setCanceledOnTouchOutside(false);

        //CallBacks
        uploadPicCallBack = new UploadPicCallBack(appContext, loadingDialog, pics, onPicUploadInter);
        vcodeDialog = new VcodeDialog(this, false, vcodeImpl);
        vcodeDialog.setCanceledOnTouchOutside(false);
        newThreadCallback = new NewThreadCallback(appContext, loadingDialog, vcodeDialog);
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text.requestFocus();
                // Editing the body resizes the window around the keyboard, while the title
                // handlers below use ADJUST_NOTHING so the layout stays put; either field hides
                // both fragment panels.
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                fragment.setEmojiHolderVisibility(View.GONE);
                fragment.setPicsPanelVisibility(View.GONE);
            }
        });
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // hasFocus is ignored, so gaining or losing focus both apply the same mode and
                // hide the panels.
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                fragment.setEmojiHolderVisibility(View.GONE);
                fragment.setPicsPanelVisibility(View.GONE);
            }
        });

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title.requestFocus();
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                fragment.setEmojiHolderVisibility(View.GONE);
                fragment.setPicsPanelVisibility(View.GONE);
            }
        });
        title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                fragment.setEmojiHolderVisibility(View.GONE);
                fragment.setPicsPanelVisibility(View.GONE);
            }
        });
        //插入表情
        emojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body is focused first so it stays the active field while the panel shows,
                // and the keyboard is then hidden to leave room for the panel.
                text.requestFocus();
                fragment.setEmojiHolderVisibility(View.VISIBLE);
                fragment.setPicsPanelVisibility(View.GONE);
                hideSoftInputView();
            }
        });
        //插入图片
        picBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text.requestFocus();
                fragment.setEmojiHolderVisibility(View.GONE);
                fragment.setPicsPanelVisibility(View.VISIBLE);
                hideSoftInputView();
            }
        });
    }

    private void addEmojiPanel() {
        // The fragment gets the same MyEditText and pics list, so picture choices made in its
        // panel show up in pics here.
        fragment = ReplyFragment.newInstance(text, pics);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transition = manager.beginTransaction();
        transition.add(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        //fragment Interaction
    }

    /**
     * 发帖
     */
    private void post(String vcode, String vcode_md5) {
        sTitle = title.getText().toString();
        // The body is turned into HTML so its spans survive, then each <br> is turned back into a
        // newline and the text goes through StringUtil.filterHtml; the title is sent as typed.
        String realText = StringUtil.filterHtml(Html.toHtml(text.getText()).replace("<br>", "\n"));
        // Checked in order: empty title first; then an empty body with no picture (pics holding
        // only its single entry); then pictures to upload; otherwise the thread is sent.
        if (title.length() == 0) {
            Toast.makeText(this, R.string.empty_title, Toast.LENGTH_SHORT).show();
        } else if (text.length() == 0 && pics.size() == 1) {
            Toast.makeText(this, R.string.empty_content, Toast.LENGTH_SHORT).show();
        } else if (pics.size() > 1) {
            loadingDialog.show();
            // Null entries are skipped, and each non-null file starts its own upload; the thread
            // itself is sent only when addPic2Post later calls post again.
            for (File file : pics) {
                if (file != null)
                    tiebaAPI.upload(uploadPicCallBack, file);
            }
        } else {
            loadingDialog.show();
            tiebaAPI.addThread(newThreadCallback, sTitle, realText, tiebaName, fid, vcode, vcode_md5);
        }

    }

    public void addPic2Post(List<UploadPicBean> picInfo) {
        // Runs on the UI thread whichever thread delivers the upload result, because it edits the
        // body and updates the fragment.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (UploadPicBean custom : picInfo) {
                    // The cursor is moved to the end before each insert, so tokens are appended in
                    // list order; for example, a picture with id abc, width 640 and height 480
                    // becomes #(pic,abc,640,480).
                    text.setSelection(text.getText().length());// 将光标移至文字末尾
                    Editable editable = text.getText();
                    editable.insert(text.getSelectionStart(), "#(pic," + custom.getInfo().getPic_id() + "," + custom.getInfo().getWidth() + "," + custom.getInfo().getHeight() + ")");
                }
                // pics is reset to one null entry and the fragment refreshed, so the post call
                // below sees size 1 and goes on to addThread rather than uploading again; the
                // tokens now make the body non-empty.
                pics.clear();
                if (!pics.contains(null)) {
                    pics.add(null);
                    fragment.updatePics();
                }

                // The verification arguments are empty here; any code arrives later through
                // vcodeImpl.
                post("", "");
            }
        });
    }

    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) NewThreadActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE));
        // The keyboard is only hidden when the window is not already set to a hidden state and
        // some view holds focus to supply a window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_thread_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Returning true keeps the post action from reaching super; home has no break, so
            // finish is followed by the superclass handler.
            case R.id.action_post:
                post("", "");
                return true;
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Visible panels are hidden, but super.onBackPressed still runs afterwards, so back also
        // performs its default action.
        if (fragment.getEmojiHolderVisibility() == View.VISIBLE) {
            fragment.setEmojiHolderVisibility(View.GONE);
        }
        if (fragment.getPicsPanelVisibility() == View.VISIBLE) {
            fragment.setPicsPanelVisibility(View.GONE);
        }
        super.onBackPressed();
    }

    private ImageView imgShow = null;
    private final int IMAGE_CODE = 0;
    Uri bitmapUri = null;

    private final String IMAGE_TYPE = "image/*";
}
