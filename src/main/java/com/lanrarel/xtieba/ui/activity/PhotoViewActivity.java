/*
 * Shows one image full screen, loaded by Picasso from the originUrl extra, with zoom from
 * PhotoViewAttacher. The attacher and its listeners are set up only once the load succeeds. A tap
 * then toggles the transparent action bar, tracked by actionBarIsShow, and a long press writes the
 * displayed bitmap as PNG into an XTieba folder under the public Pictures directory. If the load
 * fails nothing is attached, so the image cannot be zoomed, tapped or saved.
 */
package com.lanrarel.xtieba.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lanrarel.xtieba.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends AppCompatActivity {

    private String url;
    private ImageView photoView;
    private ActionBar actionBar;
    /**
     * Mirrors action bar visibility; after onCreate sets it true, only showActionBar and
     * hideActionBar change it.
     */
    private boolean actionBarIsShow;
    private PhotoViewAttacher attacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        //actionbar setting
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // A transparent background and no elevation let the bar float over the image.
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.transparent));
        actionBar.setElevation(0);
        actionBarIsShow = true;
        setTitle("图片浏览");

        url = getIntent().getStringExtra("originUrl");
        photoView = (ImageView) findViewById(R.id.photo_view);
        Picasso
                .with(getApplicationContext())
                .load(url)
                .into(photoView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Created only after Picasso has set the drawable, so the attacher works
                        // on the loaded image.
                        attacher = new PhotoViewAttacher(photoView);
                        attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                            @Override
                            public void onViewTap(View view, float x, float y) {
                                if (actionBarIsShow) {
                                    hideActionBar();
                                } else {
                                    showActionBar();
                                }
                            }
                        });
                        attacher.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                try {
                                    // 首先保存图片
                                    File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/XTieba");
                                    if (!appDir.exists()) {
                                        appDir.mkdir();
                                    }

                                    // The greedy pattern removes everything from http up to the
                                    // last slash, so a URL ending in /abc.jpg is saved as abc.jpg;
                                    // saving the same image again overwrites that file.
                                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/XTieba", url.replaceAll("^http.*/", ""));
                                    // The cast depends on the view holding a BitmapDrawable, as
                                    // set by the successful Picasso load.
                                    BitmapDrawable bitmapDrawable = (BitmapDrawable) photoView.getDrawable();
                                    Bitmap bitmap = bitmapDrawable.getBitmap();
                                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                                    try {
                                        // PNG is lossless, so the quality of 100 has no effect;
                                        // the finally block closes the stream even if compress or
                                        // flush throws.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                        bos.flush();
                                    } finally {
                                        bos.close();
                                    }
                                    Toast.makeText(PhotoViewActivity.this, "图片成功存至"+file.getPath(), Toast.LENGTH_SHORT).show();
                                } catch (IOException e) {
                                    Toast.makeText(PhotoViewActivity.this, "存储失败啦", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                                // Returning false leaves the long press unconsumed.
                                return false;
                            }
                        });
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    /**
     * 显示ActionBar
     */
    private void showActionBar() {
        actionBar.show();
        actionBarIsShow = true;
    }

    /**
     * 隐藏ActionBar
     */
    private void hideActionBar() {
        actionBar.hide();
        actionBarIsShow = false;
    }

    /**
     * 点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // There is no break, so after finish the call still reaches the superclass handler.
            case android.R.id.home:
                finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
