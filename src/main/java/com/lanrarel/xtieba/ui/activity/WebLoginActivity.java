/*
 * Shows the login page in a WebView and, after each page load, reads that page's cookies for a
 * BDUSS value. The first one found is saved to login_info, and the profile call fetches the user's
 * id, name and portrait. The account table and login_info are then updated before MainActivity
 * starts. A logging flag keeps later page loads from starting a second save while one is in
 * flight, and it is cleared on failure so a later page load can retry.
 */
package com.lanrarel.xtieba.ui.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.api.TiebaAPI;
import com.lanrarel.xtieba.callback.APICallBack;
import com.lanrarel.xtieba.utils.SQLiteUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页登录：在WebView中打开登录页，Cookie中出现BDUSS后保存账号并进入主界面
 */
public class WebLoginActivity extends AppCompatActivity {

    private SharedPreferences loginInfo;
    private boolean logging; //正在用拿到的BDUSS获取用户信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        setTitle("登录");
        loginInfo = getSharedPreferences("login_info", Context.MODE_PRIVATE);
        // 清掉上一个账号的Cookie，添加账号时才能登录另一个用户
        CookieManager.getInstance().removeAllCookies(null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                String bduss = getBduss(CookieManager.getInstance().getCookie(url));
                if (bduss != null && !logging) {
                    logging = true;
                    saveLogin(bduss);
                }
            }
        });
        // The URL comes from the login_url setting in the default preferences, with the bundled
        // default as fallback; the tests point it at a local server.
        webView.loadUrl(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("login_url", getString(R.string.default_login_url)));
    }

    /**
     * Splits the cookie header on ";" and trims each part, so "a=1; BDUSS=xyz" gives "xyz". A null
     * header, no BDUSS part, or an empty "BDUSS=" gives null, so the caller waits for a later
     * page.
     */
    private static String getBduss(String cookie) {
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                part = part.trim();
                if (part.startsWith("BDUSS=") && part.length() > 6) {
                    return part.substring(6);
                }
            }
        }
        return null;
    }

    //用BDUSS取得用户信息，存入账号数据库和login_info
    private void saveLogin(final String bduss) {
        // commit writes synchronously, so BDUSS is stored before reset and the profile request
        // run.
        loginInfo.edit().putString("BDUSS", bduss).commit();
        final TiebaAPI tiebaAPI = TiebaAPI.getInstance(getApplicationContext());
        tiebaAPI.reset();
        tiebaAPI.profile(new APICallBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    // If user, id, name or portraith is missing, a JSONException skips every write
                    // below and clears logging.
                    JSONObject user = new JSONObject(response).getJSONObject("user");
                    String uid = user.getString("id");
                    String name = user.getString("name");
                    String portrait = user.getString("portraith");
                    ContentValues cv = new ContentValues();
                    cv.put("userId", uid);
                    cv.put("userName", name);
                    cv.put("userBDUSS", bduss);
                    cv.put("userPortrait", portrait);
                    SQLiteDatabase db = SQLiteUtil.createOrOpenDataBase(getDatabasePath("account.db").getAbsolutePath(), getApplicationContext());
                    // 已有的账号只更新，保留它的小尾巴
                    if (db.update("account", cv, "userId=?", new String[]{uid}) == 0) {
                        db.insert("account", null, cv);
                    }
                    SQLiteUtil.closeDataBase(db);
                    loginInfo.edit().putString("ID", uid).putString("NAME", name)
                            .putString("PORTRAIT", portrait).putBoolean("autologin", true).commit();
                    // Reset again, now that login_info also holds the new ID, NAME and PORTRAIT.
                    tiebaAPI.reset();
                    startActivity(new Intent(WebLoginActivity.this, MainActivity.class));
                    // Finished, so Back from the main screen does not return to the login page.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    logging = false;
                    Toast.makeText(WebLoginActivity.this, R.string.something_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure() {
                logging = false;
                Toast.makeText(WebLoginActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
