/*
 * Builds the settings screen from a preference XML resource and fills its account switcher, tail
 * text, display mode and client choices from a local SQLite table and the "login_info" shared
 * preferences. onCreate runs the steps in a fixed order: initPreferences looks up the preference
 * fields, init fills them, and setListener attaches handlers that use those fields. The account
 * rows are read once in init and kept in memory, and both uid lookups search that copy. Switching
 * account rewrites the login info, logs the TiebaAPI instance out, stops message receipt and
 * closes the screen. The database stays open for tail edits until onDestroy.
 */
package com.lanrarel.xtieba.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.Toast;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.api.TiebaAPI;
import com.lanrarel.xtieba.service.NotifyIntentService;
import com.lanrarel.xtieba.ui.dialog.EasterEggsDialog;
import com.lanrarel.xtieba.utils.SQLiteUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 主要设置Activity,可进行账号切换、样式修改、其他信息查阅
 */
public class SettingsActivity extends AppCompatPreferenceActivity {

    private ListPreference displayMode;
    private EditTextPreference littleTail;
    private ListPreference userAgent;
    private ListPreference switchAccount;
    private Preference addAccount;
    private Preference copyBduss;
    private Preference version;
    private Preference feedback;
    private Preference license;
    /**
     * Opened in init and kept open so the tail listener can write to it; closed in onDestroy.
     */
    private SQLiteDatabase account;
    private Context appContext;
    private SharedPreferences loginInfo;
    private SharedPreferences.Editor loginInfoEditor;
    /**
     * Rows of the "account" table as column-name to value maps, read once in init and not
     * refreshed while the screen is open.
     */
    private List<Map<String, String>> accounts;
    private Map<String, String> curAccount;
    /**
     * Uid saved under "ID" in login_info, or an empty string when none is saved.
     */
    private String loginedUid;
    private int curIndex;
    /**
     * Time of the previous tap on the version entry, used to measure the gap between taps.
     */
    private long lastClikeTime;
    /**
     * Number of consecutive quick taps on the version entry; reset to 0 by a slow tap or after the
     * dialog opens.
     */
    private int constantClickCount;
    private EasterEggsDialog easterEggsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: init fills the fields found by initPreferences, and setListener needs
        // both to be done.
        setupActionBar();
        initPreferences();
        init();
        setListener();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initPreferences() {
        addPreferencesFromResource(R.xml.pref_xtieba);
        switchAccount = (ListPreference) findPreference("switch_account");
        addAccount = findPreference("add_account");
        copyBduss = findPreference("copy_bduss");
        littleTail = (EditTextPreference) findPreference("little_tail");
        displayMode = (ListPreference) findPreference("display_mode");
        userAgent = (ListPreference) findPreference("useragent");
        version = findPreference("version");
        feedback = findPreference("feedback");
        license = findPreference("os_license");
    }

    private void init() {
        appContext = getApplicationContext();
        // Holds the keys ID, BDUSS, NAME, PORTRAIT and autologin, which the switch listener
        // rewrites.
        loginInfo = getSharedPreferences("login_info", Context.MODE_PRIVATE);
        loginInfoEditor = loginInfo.edit();
        loginedUid = loginInfo.getString("ID", "");

        //读取账户信息
        account = SQLiteUtil.createOrOpenDataBase(getDatabasePath("account.db").getAbsolutePath(), appContext);
        accounts = SQLiteUtil.query(account, "account");
        curAccount = findAccountByUid(loginedUid);
        //切换账号选项
        CharSequence[] entrys = new CharSequence[accounts.size()];
        CharSequence[] entryValues = new CharSequence[accounts.size()];
        for (int i = 0; i < accounts.size(); i++) {
            entrys[i] = accounts.get(i).get("userName");
            entryValues[i] = accounts.get(i).get("userId");
        }
        switchAccount.setEntries(entrys);
        switchAccount.setEntryValues(entryValues);
        // -1 when the saved uid matches no row; the switcher then keeps whatever value it already
        // stored.
        curIndex = findIndexByUid(loginedUid);
        if (curIndex != -1) {
            switchAccount.setValueIndex(curIndex);
        }

        //个人签名
        // With no logged-in account in the table there is no tail to show.
        littleTail.setText(curAccount == null ? null : curAccount.get("tail"));
        // The summary is only replaced when a tail exists; otherwise the XML summary stays.
        if (littleTail.getText() != null && littleTail.getText().length() > 0) {
            littleTail.setSummary(littleTail.getText());
        }

        //显示模式
        String[] displayEntries = {"单列", "多列"};
        String[] displayEntryValues = {"single", "double"};
        displayMode.setEntries(displayEntries);
        displayMode.setEntryValues(displayEntryValues);
        // getEntry is null when no stored value matches an entry value, for example on first
        // launch, so the default becomes index 1, "double".
        if (displayMode.getEntry() == null) {
          displayMode.setValueIndex(1);
        }
        displayMode.setSummary(displayMode.getEntry());

        //移动客户端
        String[] clientEntries = {"Android", "Windows Phone", "Windows8"};
        // The stored value is the number string, so the first-run default at index 0 saves "2" and
        // shows "Android".
        String[] clientEntryValues = {"2", "3", "4"};
        userAgent.setEntries(clientEntries);
        userAgent.setEntryValues(clientEntryValues);
        if (userAgent.getEntry() == null) {
            userAgent.setValueIndex(0);
        }
        userAgent.setSummary(userAgent.getEntry());


        easterEggsDialog = new EasterEggsDialog(this);
    }

    private void setListener() {
        switchAccount.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is a userId, because the entry values built in init are uids.
                String uid = newValue.toString();
                Map<String, String> user = findAccountByUid(uid);

                // An unknown uid changes no login data, but returning true still lets the list
                // save the new value.
                if (user != null) {
                    TiebaAPI.getInstance(appContext).logout();
                    loginInfoEditor.putBoolean("autologin", true);
                    loginInfoEditor.putString("ID", uid);
                    loginInfoEditor.putString("BDUSS", user.get("userBDUSS"));
                    loginInfoEditor.putString("NAME", user.get("userName"));
                    loginInfoEditor.putString("PORTRAIT", user.get("userPortrait"));
                    // commit writes synchronously, so the new login values are on disk before this
                    // screen finishes.
                    loginInfoEditor.commit();
                    NotifyIntentService.stopReceiveMsg();
                    finish();
                }
                return true;
            }
        });

        addAccount.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(SettingsActivity.this, WebLoginActivity.class));
                finish();
                return true;
            }
        });

        copyBduss.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the BDUSS from login_info, or an empty string when none is saved.
                cbm.setPrimaryClip(ClipData.newPlainText("BDUSS", loginInfo.getString("BDUSS", "")));
                Toast.makeText(SettingsActivity.this, "BDUSS已复制至剪贴板", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        littleTail.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only non-empty text is written to the tail column of the logged-in account's
                // row; empty text only changes the summary.
                if (newValue.toString().length() > 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("tail", newValue.toString());
                    SQLiteUtil.update(account, "account", cv, "userId=?", new String[] {loginedUid});
                    littleTail.setSummary(newValue.toString());
                } else {
                    littleTail.setSummary(getString(R.string.no_tail));
                }
                return true;
            }
        });

        displayMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // setValue already saves the choice, so returning false stops the framework from
                // applying newValue a second time.
                displayMode.setValue(newValue.toString());
                displayMode.setSummary(displayMode.getEntry());
                return false;
            }
        });

        userAgent.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                userAgent.setValue(newValue.toString());
                userAgent.setSummary(userAgent.getEntry());
                return false;
            }
        });

        version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The first tap only records the time. A later tap within 400 ms of the previous
                // one adds 1, and a slower tap resets the count to 0. Five taps each 300 ms apart
                // give counts 1 to 5, and the fifth opens the dialog.
                if(constantClickCount == 0) {
                    lastClikeTime = new Date().getTime();
                    constantClickCount++;
                } else {
                    long curClickTime = new Date().getTime();
                    long timeGap = curClickTime - lastClikeTime;
                    lastClikeTime = curClickTime;
                    if(timeGap <= 400)
                        constantClickCount++;
                    else
                        constantClickCount = 0;
                }
                if(constantClickCount == 5) {
                    constantClickCount = 0;
                    easterEggsDialog.show();
                }
                return false;
            }
        });

        feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the feedback page in whichever app handles ACTION_VIEW for the link.
                intent.setData(Uri.parse("https://feedback.example/bug-report"));
                startActivity(intent);
                return false;
            }
        });

        license.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Toast.makeText(SettingsActivity.this, "编辑中...", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }

    //按uid从本地数据库中查找用户信息
    private Map<String, String> findAccountByUid(String uid) {
        // Linear search that returns the first row whose userId equals uid, or null; uid must not
        // be null since equals is called on it.
        for (int i = 0; i < accounts.size(); i++) {
            if (uid.equals(accounts.get(i).get("userId"))) {
                return accounts.get(i);
            }
        }
        return null;
    }

    //根据uid查找用户在本地数据库中的位置
    private int findIndexByUid(String uid) {
        // Same search as findAccountByUid, but returns the row's position for setValueIndex, or
        // -1.
        for (int i = 0; i < accounts.size(); i++) {
            if (uid.equals(accounts.get(i).get("userId"))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rs;
        // The action bar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            rs = true;
        } else {
            rs = super.onOptionsItemSelected(item);
        }
        return rs;
    }

    @Override
    protected void onDestroy() {
        // Resets the API and closes the database opened in init before the activity is torn down.
        TiebaAPI.getInstance(appContext).reset();
        account.close();
        super.onDestroy();
    }
}
