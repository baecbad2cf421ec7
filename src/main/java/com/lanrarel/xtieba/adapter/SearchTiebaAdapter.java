/*
 * Feeds a ListView-style widget with forum names from a search result, one TextView row per name.
 * Tapping a row opens that forum's thread list by name. getCount, getItem and getView all read the
 * fname list, which is taken from the bean once in the constructor.
 */
package com.lanrarel.xtieba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.bean.SearchTiebaBean;
import com.lanrarel.xtieba.ui.activity.ThreadListActivity;

import java.util.List;

public class SearchTiebaAdapter extends BaseAdapter {

    private SearchTiebaBean searchTiebaBean;
    private List<String> fnames;
    private Context appContext;
    private LayoutInflater inflater;


    public SearchTiebaAdapter(Context context, SearchTiebaBean bean) {
        this.appContext = context;
        this.searchTiebaBean = bean;
        this.fnames = searchTiebaBean.getFname();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return fnames == null ? 0 : fnames.size();
    }

    @Override
    public Object getItem(int position) {
        return fnames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String tiebaName = fnames.get(position);
        // A new row is inflated on every call and convertView is never reused. The layout's root
        // must be a TextView for the cast below. With a null parent, the root's XML layout params
        // are not applied.
        convertView = inflater.inflate(R.layout.view_search_tieba,null);
        ((TextView)convertView).setText(tiebaName);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appContext, ThreadListActivity.class);
                // Only the forum name is passed; no forum_id extra is sent, unlike the
                // followed-forum and sign-in lists.
                intent.putExtra("forum_name",tiebaName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        });
        return convertView;
    }


}
