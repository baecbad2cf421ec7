/*
 * Turns the sign-in overview reply into rows for a SignTiebaListAdapter that it owns over its own
 * row list, and collects the forum ids. Each reply clears the rows, then parses every forum_info
 * entry with org.json into a map of eight string fields, and then notifies the adapter. When no
 * forum has is_sign_in "0", it tells TiebaSignActivity to set the sign-in button status. The
 * activity reads the adapter and the id string through the two getters.
 */
package com.lanrarel.xtieba.callback;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.adapter.SignTiebaListAdapter;
import com.lanrarel.xtieba.ui.activity.TiebaSignActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignTiebaListCallBack implements APICallBack {

    private Context mContext;
    /**
     * Row data shared with the adapter; it is cleared and refilled in place and is never
     * reassigned after the constructor.
     */
    private List<Map<String, String>> mDatas;
    private TiebaSignActivity activity;
    private SignTiebaListAdapter adapter;
    /**
     * Comma-joined forum ids with a trailing comma, for example "12,34," for two forums; it stays
     * null until a reply gets past the forum_info lookup.
     */
    private String forum_ids;
    private boolean allSigned;

    public String getForum_ids() {
        return forum_ids;
    }

    public SignTiebaListAdapter getAdapter() {
        return adapter;
    }

    public SignTiebaListCallBack(Context context, TiebaSignActivity activity) {
        this.mContext = context;
        this.activity = activity;
        mDatas = new ArrayList<>();
        adapter = new SignTiebaListAdapter(mDatas, context);
        // Each load starts allSigned at true, and any forum with is_sign_in "0" clears it.
        allSigned = true;
    }

    @Override
    public void onSuccess(String response) {
        Log.e(this.getClass().getName(), response);
        if (mDatas != null) {
            mDatas.clear();
        }
        try {
            JSONObject jsonResponseTemp = new JSONObject(response);
            JSONArray forum_infos = jsonResponseTemp.getJSONArray("forum_info");
            forum_ids = "";
            allSigned = true;
            for (int i = 0; i < forum_infos.length(); i++) {
                Map<String, String> map = new HashMap<>();
                JSONObject forum_info = (JSONObject) forum_infos.get(i);
                map.put("avatar", forum_info.getString("avatar"));
                map.put("cont_sign_num", forum_info.getString("cont_sign_num"));
                map.put("forum_id", forum_info.getString("forum_id"));
                map.put("forum_name", forum_info.getString("forum_name"));
                map.put("is_sign_in", forum_info.getString("is_sign_in"));
                map.put("need_exp", forum_info.getString("need_exp"));
                map.put("user_exp", forum_info.getString("user_exp"));
                map.put("user_level", forum_info.getString("user_level"));
                // A missing key throws a JSONException here or in the puts above, which abandons
                // the remaining entries; rows already added stay, but the adapter is not notified.
                if (forum_info.getString("is_sign_in").equals("0")) {
                    allSigned = false;
                }
                mDatas.add(map);
                forum_ids += forum_info.getString("forum_id") + ",";
            }
            adapter.notifyDataSetChanged();
            // Only the all-signed case calls the activity, so a reply with an unsigned forum
            // leaves the button as it was, and an empty forum list counts as all signed.
            if(allSigned){
                activity.setSignInBtnStatus(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure() {
        Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
    }
}
