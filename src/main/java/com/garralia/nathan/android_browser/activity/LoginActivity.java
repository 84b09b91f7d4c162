/*
 * Shows a login form, sends the typed email and password along with the stored proxy credentials,
 * and on success fetches and stores the user's profile before closing with result 6. The network
 * callbacks do no UI work; they only post messages to mHandler, whose handleMessage parses each
 * reply and updates the views. A successful login reply leads to getUserInfoFromServer, and that
 * reply leads to saveUserInfo, which stores the user and finishes. The homeflag field decides
 * whether onPause restores the day/night mode: it is cleared on each exit or navigation started
 * here and set again in onRestart. Registration is opened for a result so that the account it
 * saved can prefill the email field.
 */
package com.garralia.nathan.android_browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.base.BaseActivity;
import com.garralia.nathan.android_browser.utils.CloseKeyBroadUtils;
import com.garralia.nathan.android_browser.utils.DayOrNightUtils;
import com.garralia.nathan.android_browser.utils.HttpUtil;
import com.garralia.nathan.android_browser.utils.LocaleUtil;
import com.garralia.nathan.android_browser.utils.NtUtils;
import com.garralia.nathan.android_browser.utils.PrefUtils;
import com.garralia.nathan.android_browser.utils.StatusBarUtils;
import com.garralia.nathan.android_browser.utils.ToastUtils;
import com.garralia.nathan.android_browser.utils.UserInfoManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private Button mBtnRegist;
    private TextView mTvBack;
    private EditText mEtEmail;
    private EditText mEtPassword;
    private Button mBtnLogin;
    private ProgressBar mProgressbar;
    private TextView mTvForgetPassword;

    /**
     * While true, onPause calls DayOrNightUtils.recover. Clearing it just after finish() or
     * startActivity() still takes effect, because onPause runs later than those calls.
     */
    private boolean homeflag = true;

    /**
     * The what values for mHandler messages. Each asynchronous reply is posted under one of these
     * so that handleMessage can branch on it.
     */
    private static final int LOGIN_BACK = 1;
    private static final int GET_USER_INFO_BACK = 2;
    private static final int REQUEST_ERROR = 5;
    private static final int TOKEN_INVALID = 6;
    private static final int UPDATE_USER_INFO = 7;


    /**
     * The request code for RegistActivity, matched in onActivityResult.
     */
    private static final int REQUEST_REGIST = 8;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initView must run first, because initData and initListener use the views it looks up.
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mBtnRegist = (Button) findViewById(R.id.btn_regist_login_activity);
        mTvBack = (TextView) findViewById(R.id.tv_back_login_activity);
        mEtEmail = (EditText) findViewById(R.id.et_email_login_activity);
        mEtPassword = (EditText) findViewById(R.id.et_password_login_activity);
        mBtnLogin = (Button) findViewById(R.id.btn_login_login_activity);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar_login_activity);
        mTvForgetPassword = (TextView) findViewById(R.id.tv_forget_password_login_activity);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        DayOrNightUtils.choiceMode(this);
        StatusBarUtils.setWindowStatusBarColor(this);
        mEtEmail.setSingleLine();
        CloseKeyBroadUtils.showSoftInputFromWindow(this, mEtEmail);
        // Prefills the last account stored under default_account, which saveUserInfo and
        // RegistActivity write. When nothing has been saved, the empty default leaves the field
        // blank.
        String defaultAccount = PrefUtils.getString("default_account", "", getApplicationContext());
        mEtEmail.setText(defaultAccount);
    }

    /**
     * 初始化点击事件
     */
    private void initListener() {
        mBtnRegist.setOnClickListener(this);
        mTvBack.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mTvForgetPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_regist_login_activity:
                startActivityForResult(new Intent(LoginActivity.this, RegistActivity.class), REQUEST_REGIST);
                // Set after launching so that the pause caused by the register screen does not
                // restore the day/night mode.
                homeflag = false;
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.tv_back_login_activity:
                CloseKeyBroadUtils.closeKeyBroad(this, mEtPassword);
                finish();
                homeflag = false;
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.btn_login_login_activity:
                // Disabled until a reply or failure is handled. Each validation failure below, and
                // each handler branch that re-enables it, frees it again.
                mBtnLogin.setEnabled(false);
                // Neither value is trimmed, so input made only of spaces passes the empty checks
                // and is sent as typed.
                String email = mEtEmail.getText().toString();
                String password = mEtPassword.getText().toString();
                CloseKeyBroadUtils.closeKeyBroad(this, mEtPassword);
                if (TextUtils.isEmpty(email)) {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.input_account));
                    mBtnLogin.setEnabled(true);
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.input_pwd));
                    mBtnLogin.setEnabled(true);
                } else {
                    // Empty strings are the defaults when no proxy credentials have been saved.
                    // The same pair is read again for the user-info request.
                    String vpnUserName = PrefUtils.getString("vpnUserName", "", getApplicationContext());
                    String vpnUserPassword = PrefUtils.getString("vpnUserPassword", "", getApplicationContext());
                    // 登陆
                    HttpUtil.sendOkHttpRequestLogin(email, password, vpnUserName, vpnUserPassword, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            mHandler.sendEmptyMessage(REQUEST_ERROR);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Only the body text crosses to mHandler as msg.obj, so all JSON
                            // parsing happens in handleMessage.
                            String res = HttpUtil.response2String(response);
                            mHandler.sendMessage(mHandler.obtainMessage(LOGIN_BACK, res));
                        }
                    });
                }
                break;
            case R.id.tv_forget_password_login_activity:
                startActivity(new Intent(LoginActivity.this, RetrievePasswordActivity.class));
                homeflag = false;
                break;
            default:
                break;
        }
    }

    /**
     * 网络请求 获取用户信息
     *
     * @param userId 用户id
     * @param token  登陆返回的token
     */
    private void getUserInfoFromServer(String userId, String token) {
        String vpnUserName = PrefUtils.getString("vpnUserName", "", getApplicationContext());
        String vpnUserPassword = PrefUtils.getString("vpnUserPassword", "", getApplicationContext());
        // Runs only from the code-200 path of LOGIN_BACK, after the token has been saved to
        // preferences.
        HttpUtil.sendOkHttpRequestUserInfo(userId, token, vpnUserName, vpnUserPassword, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(REQUEST_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = HttpUtil.response2String(response);
                // 419 posts TOKEN_INVALID. Any other code, or a body that fails to parse, goes to
                // GET_USER_INFO_BACK, which tells the user when it holds no user.
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int code = (int) jsonObject.get("code");
                    if (code == 419) {
                        mHandler.sendMessage(mHandler.obtainMessage(TOKEN_INVALID));
                    } else {
                        mHandler.sendMessage(mHandler.obtainMessage(GET_USER_INFO_BACK, res));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendMessage(mHandler.obtainMessage(GET_USER_INFO_BACK, res));
                }
            }
        });
    }


    /**
     * Built with the no-argument Handler constructor during activity construction, so it runs on
     * that thread's looper. Every view change caused by a reply happens here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGIN_BACK:
                    // Re-enabled before parsing, so every outcome of the login reply, including a
                    // malformed body, frees the button.
                    mBtnLogin.setEnabled(true);
                    String response = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        System.out.println("login -->" + jsonObject.opt("code"));
                        // A code of 401 shows the wrong-credentials toast and 200 continues to the
                        // profile request. Any other value, such as 500, only reaches the finally
                        // block that hides the progress bar.
                        int code = (int) jsonObject.get("code");
                        if (code == 401) {
                            // 密码账户错误
                            ToastUtils.showToast(getApplicationContext(), getString(R.string.account_or_pwd_failed));
                        } else if (code == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String userId = data.getString("id");
                            String token = data.getString("token");
                            boolean select_permission = false;
                            // select_permission is optional. When it is absent, the stored
                            // preference keeps whatever value an earlier login wrote.
                            if (data.has("select_permission")) {
                                // 是否允许选择线路
                                select_permission = data.getBoolean("select_permission");
                                PrefUtils.putBoolean("select_permission", select_permission, getApplicationContext());
                                LogUtils.e("select_permission==>" + select_permission);
                            }
                            // proxy_permission is required. If it is missing, getBoolean throws
                            // before the token is stored, so the catch shows login_failed and no
                            // profile request is made.
                            Boolean proxy_permission = data.getBoolean("proxy_permission");
                            PrefUtils.putString("token", token, getApplicationContext());
                            PrefUtils.putBoolean("proxy_permission", proxy_permission, getApplicationContext());
                            // 获取用户信息
                            getUserInfoFromServer(userId, token);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToast(LoginActivity.this.getApplicationContext(), getString(R.string.login_failed));
                    } finally {
                        // Runs on every path out of the try, including the 401 and unknown-code
                        // cases.
                        mProgressbar.setVisibility(View.GONE);
                    }
                    break;
                case GET_USER_INFO_BACK:
                    mBtnLogin.setEnabled(true);
                    response = (String) msg.obj;
                    Log.e("Chigo", "login_result==>" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = (int) jsonObject.get("code");
                        if (code == 200) {
                            // getString returns the nested data object as JSON text, which is
                            // parsed again into userInfo.
                            String data = jsonObject.getString("data");
                            JSONObject userInfo = new JSONObject(data);
                            saveUserInfo(userInfo);
                            // 登陆成功后添加设备
                            NtUtils.addDevices(LoginActivity.this);
                        } else {
                            // 获取用户信息失败
                            ToastUtils.showToast(getApplicationContext(), getString(R.string.get_user_info_failed));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.get_user_info_failed));
                    }
                    break;
                case REQUEST_ERROR:
                    mBtnLogin.setEnabled(true);
                    // 请求失败
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.network_error));
                    break;
                case TOKEN_INVALID:
                    // token失效
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 保存用户信息
     *
     * @param userInfo
     */
    private void saveUserInfo(JSONObject userInfo) {
        // All six fields are required. The first missing one throws before UserInfoManager.insert,
        // so nothing is stored and the screen stays open.
        try {
            String id = userInfo.getString("id");
            String username = userInfo.getString("username");
            String profile_photo = userInfo.getString("profile_photo");
            String name = userInfo.getString("name");
            String sex = userInfo.getString("sex");
            String status = userInfo.getString("status");
            String language = LocaleUtil.getCurrentLanguageStr(this);
            UserInfoManager.insert(getApplicationContext(), id, username, profile_photo, name, sex, status, true,language);
            ToastUtils.showToast(getApplicationContext(), getString(R.string.login_success));
            // Stores the username from the server, not the typed email, as the account that
            // prefills the field next time.
            PrefUtils.putString("default_account", username, getApplicationContext());
            // Result code 6 with an empty intent is what the caller receives after a successful
            // login.
            setResult(6, new Intent());
            finish();
            homeflag = false;
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Chigo", "ee==>" + e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        // Skipped when an in-app exit or navigation cleared homeflag first.
        if (homeflag) {
            DayOrNightUtils.recover(this);
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Reapplies the mode on return from a screen opened here and re-arms homeflag, so the next
        // unplanned pause restores the mode again.
        DayOrNightUtils.choiceMode(this);
        homeflag = true;
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Finishes with the fade here and still passes the event to super.
                finish();
                homeflag = false;
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGIST && resultCode == 1) {
            String defaultAccount = PrefUtils.getString("default_account", "", getApplicationContext());
            mEtEmail.setText(defaultAccount);
        }
    }
}
