/*
 * Shows the pictures picked for a post as tiles in a RecyclerView, where a null entry in pics is
 * drawn as the add-photo button. Tapping that button asks the SelectImageInter to pick another
 * image unless the list is full. Long-pressing a picture removes it from the same list and redraws
 * all rows. pics is the caller's own list object, so removals made here are seen by the caller,
 * and this adapter never adds to it.
 */
package com.lanrarel.xtieba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.custom.MyFile;
import com.lanrarel.xtieba.inter.SelectImageInter;
import com.lanrarel.xtieba.utils.ScreenUtil;

import java.util.List;

public class SelectPictureAdapter extends RecyclerView.Adapter{

    private List<MyFile> pics;
    private Context mContext;
    private SelectImageInter selectImageImpl;

    public SelectPictureAdapter(Context context, List<MyFile> picS, SelectImageInter impl) {
        this.mContext = context;
        this.pics = picS;
        this.selectImageImpl = impl;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PicHolder(LayoutInflater.from(mContext).inflate(R.layout.add_pic_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Each branch sets one listener and clears the other, because a recycled holder may still
        // carry the listener of the other kind of tile.
        if (pics.get(position) == null) {
            Picasso.with(mContext).load(R.drawable.btn_add_photo_n).into(((PicHolder)holder).picShow);
            ((PicHolder)holder).picShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The limit counts every entry, the null tile included. For example, 11
                    // entries show the toast and block the picker, while 10 entries still call
                    // selectImage.
                    if (pics.size() >= 10 + 1) {
                        Toast.makeText(mContext, "最多只能添加10张图片", Toast.LENGTH_SHORT).show();
                    } else {
                        selectImageImpl.selectImage();
                    }

                }
            });
            ((PicHolder)holder).picShow.setOnLongClickListener(null);
        } else {
            // Each picture is resized to 120 by 180 dp, converted to pixels, with centerInside, so
            // the whole picture fits the tile and keeps its aspect ratio.
            Picasso.with(mContext).load(pics.get(position)).centerInside().resize(ScreenUtil.dip2px(mContext, 120),ScreenUtil.dip2px(mContext, 180)). into(((PicHolder)holder).picShow);
            ((PicHolder)holder).picShow.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // position is the value captured at bind time. notifyDataSetChanged rebinds
                    // every row, so the tiles after it get their new positions. Returning false
                    // leaves the long press unconsumed.
                    pics.remove(position);
                    notifyDataSetChanged();
                    return false;
                }
            });
            ((PicHolder)holder).picShow.setOnClickListener(null);
        }

    }

    @Override
    public int getItemCount() {
        return pics == null ? 0 : pics.size();
    }

    class PicHolder extends RecyclerView.ViewHolder {

        private ImageView picShow;

        public PicHolder(View itemView) {
            super(itemView);
            picShow = (ImageView) itemView.findViewById(R.id.add_pic_show);
        }
    }

}
