/*
 * Sends requests to the configured forum server. Each public call names a server path and its
 * fields. post builds a URL-encoded form that starts with the login fields loaded by reset, and
 * send runs the request on a four-thread pool, then hands the body back through a main-looper
 * Handler. Credentials live in fields shared by every caller of the single instance, so reset must
 * run after login data or settings change. logout blanks those fields, and the next getInstance
 * reloads them.
 */
package com.lanrarel.xtieba.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.callback.APICallBack;
import com.lanrarel.xtieba.utils.SQLiteUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The forum server's client API. Each call POSTs {server_url}/api/{call} off the main thread and
 * hands the body to the callback on the main thread; a network error or a non-200 answer gives
 * onFailure.
 */
public class TiebaAPI {
    /**
     * Space-padded list of write paths. form adds tbs only when ' ' + path + ' ' occurs here, so a
     * path matches only as a whole word: ' sign ' is found on its own and is not matched by the
     * text of ' msign '. A new write path must be added here, or its request goes out without tbs.
     */
    private static final String WRITES = " likeTieba unlikeTieba sign msign addReply addReply2Someone addThread addStore rmStore upload ";
    /**
     * Single shared instance, created on the first getInstance call and held in a static field
     * from then on.
     */
    private static TiebaAPI instance;

    /**
     * At most four requests run at once; further calls wait in the pool's queue in the order they
     * were submitted.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever pool thread finished
     * the request.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Application context, so the singleton does not keep an activity alive.
     */
    private Context context;
    /**
     * Shared request state; form reads it on the calling thread, so a request carries the values
     * current when it was issued.
     */
    private String baseUrl, clientType, bduss, uid, tbs, tail;

    private TiebaAPI(Context context) {
        this.context = context.getApplicationContext();
        // Loads credentials and settings at once, so the first request already carries them.
        reset();
    }

    /**
     * Synchronized so that two threads cannot both create an instance. The context argument is
     * used only on the first call; later calls keep the stored application context.
     */
    public static synchronized TiebaAPI getInstance(Context context) {
        if (instance == null) {
            instance = new TiebaAPI(context);
        } else if (instance.bduss == null) {
            // after logout() the next login_info written is picked up here
            instance.reset();
        }
        return instance;
    }

    //重新读取登录信息、客户端类型、小尾巴和服务器地址
    public void reset() {
        // Login values come from the private login_info file. Client type and server URL come from
        // the default preferences, with defaults '2' and the default_server_url string.
        SharedPreferences loginInfo = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        bduss = loginInfo.getString("BDUSS", null);
        uid = loginInfo.getString("ID", null);
        // tbs falls back to an empty string, while BDUSS and ID fall back to null; getInstance
        // treats a null BDUSS as logged out.
        tbs = loginInfo.getString("tbs", "");
        clientType = prefs.getString("useragent", "2");
        baseUrl = prefs.getString("server_url", context.getString(R.string.default_server_url));
        // Cleared first, so switching to an account with no saved tail leaves no stale tail
        // behind.
        tail = null;
        // Every account row is scanned and tail is taken from the row whose userId equals uid; if
        // several rows match, the last one wins. With a null uid no row matches and tail stays
        // null.
        SQLiteDatabase db = SQLiteUtil.createOrOpenDataBase(context.getDatabasePath("account.db").getAbsolutePath(), context);
        for (Map<String, String> account : SQLiteUtil.query(db, "account")) {
            if (uid != null && uid.equals(account.get("userId"))) tail = account.get("tail");
        }
        // The database is closed here; tail is the only value kept from it.
        SQLiteUtil.closeDataBase(db);
    }

    /**
     * Stored login_info is not touched. Requests sent before the next reset carry empty BDUSS and
     * tbs values, since encode turns null into an empty string.
     */
    public void logout() {
        bduss = null;
        uid = null;
        tbs = null;
        tail = null;
    }

    public void profile(APICallBack callBack) {
        post("profile", callBack);
    }

    public void forumrecommend(APICallBack callBack) {
        post("forumrecommend", callBack);
    }

    public void searchTieba(APICallBack callBack, String name) {
        post("searchTieba", callBack, "query", name);
    }

    public void threadPage(APICallBack callBack, String forumName, int pn) {
        // The page number is sent as decimal text, e.g. pn 2 becomes 'pn=2'.
        post("threadPage", callBack, "kw", forumName, "pn", String.valueOf(pn));
    }

    public void likeTieba(APICallBack callBack, String fid, String name) {
        post("likeTieba", callBack, "fid", fid, "kw", name);
    }

    public void unlikeTieba(APICallBack callBack, String fid, String name) {
        post("unlikeTieba", callBack, "fid", fid, "kw", name);
    }

    public void sign(APICallBack callBack, String name) {
        post("sign", callBack, "kw", name);
    }

    /**
     * forumIds goes out as a single field, exactly as the caller formatted it.
     */
    public void msign(APICallBack callBack, String forumIds) {
        post("msign", callBack, "forum_ids", forumIds);
    }

    public void likeForumList(APICallBack callBack) {
        post("likeForumList", callBack);
    }

    //pid为""时从1楼开始；lz为"1"只看楼主；r为"1"倒序
    public void contentPage(APICallBack callBack, String tid, String pid, String lz, String r) {
        post("contentPage", callBack, "kz", tid, "pid", pid, "lz", lz, "r", r);
    }

    public void subFloor(APICallBack callBack, String tid, String pid, String spid, String pn) {
        post("subFloor", callBack, "kz", tid, "pid", pid, "spid", spid, "pn", pn);
    }

    public void addReply(APICallBack callBack, String content, String tiebaName, String fid, String tid, String vcode, String vcodeMd5) {
        // Only content gets the account tail; vcode fields that are null are sent empty.
        post("addReply", callBack, "content", withTail(content), "kw", tiebaName, "fid", fid, "tid", tid,
                "vcode", vcode, "vcode_md5", vcodeMd5);
    }

    public void addReply2Someone(APICallBack callBack, String content, String tiebaName, String fid, String floorNum,
                                 String quoteId, String tid, String vcode, String vcodeMd5) {
        post("addReply2Someone", callBack, "content", withTail(content), "kw", tiebaName, "fid", fid,
                "floor_num", floorNum, "quote_id", quoteId, "tid", tid, "vcode", vcode, "vcode_md5", vcodeMd5);
    }

    public void addThread(APICallBack callBack, String title, String content, String tiebaName, String fid, String vcode, String vcodeMd5) {
        // The title is sent as given; only content gets the tail.
        post("addThread", callBack, "title", title, "content", withTail(content), "kw", tiebaName, "fid", fid,
                "vcode", vcode, "vcode_md5", vcodeMd5);
    }

    //图片原始字节作为请求体，登录信息放在查询串里
    public void upload(APICallBack callBack, File file) {
        // upload is a write path, so the query string includes tbs. The file bytes form the body,
        // and no form is sent in the body.
        send(baseUrl + "/api/upload?" + form("upload"), "application/octet-stream", null, file, callBack);
    }

    public void addStore(APICallBack callBack, String tid, String pid) {
        post("addStore", callBack, "tid", tid, "pid", pid);
    }

    public void rmStore(APICallBack callBack, String tid) {
        post("rmStore", callBack, "tid", tid);
    }

    public void threadStore(APICallBack callBack, String offset, String rn, String uid) {
        // The uid argument hides the field of the same name; the value sent is the argument, not
        // the logged-in id.
        post("threadStore", callBack, "offset", offset, "rn", rn, "uid", uid);
    }

    public void userPost(APICallBack callBack, String pn, String uid) {
        post("userPost", callBack, "pn", pn, "uid", uid);
    }

    public void friendProfile(APICallBack callBack, String uid) {
        post("friendProfile", callBack, "uid", uid);
    }

    public void replyme(APICallBack callBack, String pn) {
        post("replyme", callBack, "pn", pn);
    }

    public void atme(APICallBack callBack, String pn) {
        post("atme", callBack, "pn", pn);
    }

    public void msg(APICallBack callBack) {
        post("msg", callBack);
    }

    private String withTail(String content) {
        // Example: content 'hi' with tail 'T' becomes 'hi\nT'; a null or empty tail leaves the
        // content unchanged.
        return TextUtils.isEmpty(tail) ? content : content + "\n" + tail;
    }

    private void post(String path, APICallBack callBack, String... keyValues) {
        try {
            // The form is built here on the calling thread, before the pool runs the request.
            byte[] body = form(path, keyValues).getBytes("UTF-8");
            send(baseUrl + "/api/" + path, "application/x-www-form-urlencoded", body, null, callBack);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not reached in practice.
            throw new RuntimeException(e);
        }
    }

    //BDUSS、_client_type，写操作再加tbs，然后是各调用自己的字段
    private String form(String path, String... keyValues) {
        // Example: with BDUSS 'x' and tbs 't', form('sign', 'kw', 'a b') gives
        // 'BDUSS=x&_client_type=2&tbs=t&kw=a+b'.
        StringBuilder form = new StringBuilder("BDUSS=").append(encode(bduss))
                .append("&_client_type=").append(encode(clientType));
        if (WRITES.contains(" " + path + " ")) form.append("&tbs=").append(encode(tbs));
        // keyValues must alternate key and value; an odd count throws
        // ArrayIndexOutOfBoundsException at the last key. Keys are appended as given, and only
        // values are encoded.
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append('&').append(keyValues[i]).append('=').append(encode(keyValues[i + 1]));
        }
        return form.toString();
    }

    private static String encode(String value) {
        try {
            // Null becomes an empty value, so an absent field is still sent as 'key='.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    //后台线程发请求，主线程回调；body与file二选一
    private void send(final String url, final String contentType, final byte[] body, final File file, final APICallBack callBack) {
        // The whole exchange runs on a pool thread; both the success and the failure outcome are
        // posted to the main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        // Gives up after 15 s waiting to connect or 30 s waiting for data. A
                        // timeout is an IOException and ends in onFailure.
                        conn.setConnectTimeout(15000);
                        conn.setReadTimeout(30000);
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", contentType);
                        // A file, when given, is used in place of body, and its bytes are streamed
                        // rather than loaded whole.
                        InputStream in = file != null ? new FileInputStream(file) : new ByteArrayInputStream(body);
                        OutputStream out = conn.getOutputStream();
                        copy(in, out);
                        in.close();
                        out.close();
                        // Only HTTP 200 yields a body. Any other status leaves response null, so
                        // the caller gets onFailure even if the server sent error text.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                            InputStream answer = conn.getInputStream();
                            copy(answer, buffer);
                            answer.close();
                            // The answer is decoded as UTF-8 whatever charset the server declares.
                            response = buffer.toString("UTF-8");
                        }
                    } finally {
                        // Runs whether or not the exchange failed.
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    // Errors are only logged; the null response below turns them into onFailure.
                    Log.e("TiebaAPI", e.toString());
                }
                // Copied into a final local so the main-thread Runnable can read it.
                final String result = response;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) callBack.onFailure();
                        else callBack.onSuccess(result);
                    }
                });
            }
        });
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1; neither stream is closed here.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
    }
}
