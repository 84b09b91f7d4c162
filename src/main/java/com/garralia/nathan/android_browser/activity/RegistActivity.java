/*
 * A registration form checks the email with the server, then requests a verification code while a
 * 60-second countdown locks the code button, and finally submits the account, password and brand
 * string. Every server reply is posted to mHandler. codeCallback reduces a reply to its integer
 * code for the email check and the code request, while registration posts the whole body. On
 * success the account is saved as default_account and the activity finishes with result 1.
 * homeflag decides whether onPause restores the day/night mode.
 */
package com.garralia.nathan.android_browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.base.BaseActivity;
import com.garralia.nathan.android_browser.utils.CheckUtlis;
import com.garralia.nathan.android_browser.utils.DayOrNightUtils;
import com.garralia.nathan.android_browser.utils.HttpUtil;
import com.garralia.nathan.android_browser.utils.PrefUtils;
import com.garralia.nathan.android_browser.utils.StatusBarUtils;
import com.garralia.nathan.android_browser.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvBack;
    private EditText mEtInPutEmail;
    private Button mBtnGetAutoCode;
    private EditText mEtInputPassword;
    private EditText mEtInputComfirmPassword;
    private Button mBtnRegist;
    private EditText mEtAutoCode;

    /**
     * Written both by the code-button tap and by regist(). getAutoCode and the success branch read
     * whichever value was written last.
     */
    private String account;

    /**
     * The countdown loop runs while this is true. It is cleared in onDestroy.
     */
    private boolean timeFlag = true;
    /**
     * The seconds value most recently shown on the code button.
     */
    private int currentIndex = 0;

    /**
     * Holds the countdown thread; each timeDown call replaces it with a new one.
     */
    private Thread thread;

    private boolean registFlag = false;

    /**
     * The what values for mHandler. CHECK_EMAIL_BACK, whose value is 1, is also used as the result
     * code on success.
     */
    private final static int GET_AUTOCODE_BACK = 3;
    private final static int CHECK_EMAIL_BACK = 1;
    private final static int GET_INDEX = 2;
    private final static int REGIST_BACK = 4;
    private static final int REQUEST_ERROR = 5;

    private Button mBtnGroupRegist;

    private boolean homeflag = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mTvBack = (TextView) findViewById(R.id.tv_back_regist_activity);
        mEtInPutEmail = (EditText) findViewById(R.id.et_input_email_regist_activity);
        mBtnGetAutoCode = (Button) findViewById(R.id.btn_get_authcode_regist_activity);
        mEtInputPassword = (EditText) findViewById(R.id.et_input_password_regist_activity);
        mEtInputComfirmPassword = (EditText) findViewById(R.id.et_input_password_comfirm_regist_activity);
        mBtnRegist = (Button) findViewById(R.id.btn_regist_regist_activity);
        mEtAutoCode = (EditText) findViewById(R.id.et_autocode_regist_activity);
        mBtnGroupRegist = (Button) findViewById(R.id.btn_group_regist_regist_activity);
    }

    private void initData() {
        StatusBarUtils.setWindowStatusBarColor(this);
        DayOrNightUtils.choiceMode(this);
        mEtInPutEmail.setSingleLine();
        mEtAutoCode.setSingleLine();
    }

    private void initListener() {
        mTvBack.setOnClickListener(this);
        mBtnGetAutoCode.setOnClickListener(this);
        mBtnRegist.setOnClickListener(this);
        mBtnGroupRegist.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back_regist_activity:
                finish();
                homeflag = false;
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.btn_get_authcode_regist_activity:
                // Trimmed before the empty and format checks, so surrounding spaces are not sent.
                account = mEtInPutEmail.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.email_no_empty));
                } else if (!CheckUtlis.checkEmaile(account)) {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.email_fail));
                } else {
                    String vpnUserName = PrefUtils.getString("vpnUserName", "", getApplicationContext());
                    String vpnUserPassword = PrefUtils.getString("vpnUserPassword", "", getApplicationContext());
                    // The integer code of the reply arrives in mHandler as CHECK_EMAIL_BACK.
                    HttpUtil.sendOkHttpRequestCheckEmail(account, vpnUserName, vpnUserPassword, codeCallback(CHECK_EMAIL_BACK));
                }
                break;
            case R.id.btn_regist_regist_activity:
                regist();
                break;
            case R.id.btn_group_regist_regist_activity:
                startActivity(new Intent(this, GroupRegistActivity.class));
                homeflag = false;
                break;
            default:
                break;
        }
    }

    // 注册
    private void regist() {
        // Disabled for the request. Each validation failure below, REGIST_BACK and REQUEST_ERROR
        // re-enable it.
        mBtnRegist.setEnabled(false);
        account = mEtInPutEmail.getText().toString().trim();
        String password = mEtInputPassword.getText().toString().trim();
        String confirmPassword = mEtInputComfirmPassword.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.account_no_empty));
            mBtnRegist.setEnabled(true);
        } else if (account.length() < 6) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.account_no_leng_6));
            mBtnRegist.setEnabled(true);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.pwd_no_empty));
            mBtnRegist.setEnabled(true);
        } else if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.input_once_pwd));
            mBtnRegist.setEnabled(true);
        } else if (!password.equals(confirmPassword)) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.pwd_inconsistent));
            mBtnRegist.setEnabled(true);
        } else {
            // The brand string resource is sent along with the account and password.
            String brand = getString(R.string.brand);
            String vpnUserName = PrefUtils.getString("vpnUserName", "", getApplicationContext());
            String vpnUserPassword = PrefUtils.getString("vpnUserPassword", "", getApplicationContext());
            HttpUtil.sendOkHttpRequestRegist(account, password, brand, vpnUserName, vpnUserPassword, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mHandler.sendEmptyMessage(REQUEST_ERROR);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String res = HttpUtil.response2String(response);
                    mHandler.sendMessage(mHandler.obtainMessage(REGIST_BACK, res));
                }
            });
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REGIST_BACK:
                    mBtnRegist.setEnabled(true);
                    String res = (String) msg.obj;
                    System.out.println("Regist-->" + res);
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        // A reply without a code field goes to the catch, which shows the
                        // regisete_failed toast.
                        int code = (int) jsonObject.get("code");
                        if (code == 200) {
                            // 注册成功
                            ToastUtils.showToast(RegistActivity.this.getApplicationContext(), getString(R.string.register_success));
                            PrefUtils.putString("default_account", account, getApplicationContext());
                            // Gives result code 1, the value LoginActivity's onActivityResult
                            // tests for before prefilling the account.
                            setResult(RegistActivity.CHECK_EMAIL_BACK);
                            finish();
                            homeflag = false;
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        } else if (code == 403) {
                            // 已注册
                            ToastUtils.showToast(RegistActivity.this.getApplicationContext(), getString(R.string.account_exsits));
                        } else {
                            // 注册失败
                            ToastUtils.showToast(RegistActivity.this.getApplicationContext(), getString(R.string.regisete_failed));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToast(RegistActivity.this.getApplicationContext(), getString(R.string.regisete_failed));
                    }
                    break;
                case CHECK_EMAIL_BACK:
                    // 200 is a free address, 403 one already registered.
                    int checkCode = (int) msg.obj;
                    if (checkCode == 200) {
                        // The code request and the countdown start together, so the button locks
                        // even if sending the code later fails.
                        getAutoCode();
                        timeDown(60);
                    } else if (checkCode == 403) {
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.account_exsits));
                    } else if (checkCode == 400) {
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.email_error));
                    }
                    break;
                case GET_AUTOCODE_BACK:
                    // msg.obj is the Integer boxed by codeCallback and is unboxed here.
                    if ((int) msg.obj == 200) {
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.verify_code_send_email));
                    } else {
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.send_verify_code_failed));
                    }
                    break;
                case GET_INDEX:
                    // The seconds left; at 0 the button is back.
                    currentIndex = (int) msg.obj;
                    if (currentIndex > 0) {
                        mBtnGetAutoCode.setText(getString(R.string.get_verify_code) + "(" + currentIndex + ")");
                    } else {
                        mBtnGetAutoCode.setText(getString(R.string.get_verify_code));
                        mBtnGetAutoCode.setEnabled(true);
                    }
                    break;
                case REQUEST_ERROR:
                    mBtnRegist.setEnabled(true);
                    // 请求失败
                    ToastUtils.showToast(RegistActivity.this.getApplicationContext(), getString(R.string.network_error));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        if (homeflag) {
            DayOrNightUtils.recover(this);
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        DayOrNightUtils.choiceMode(this);
        homeflag = true;
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown loop checks this before each post, so it ends after its current sleep and
        // posts nothing more.
        timeFlag = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                homeflag = false;
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Requests a code of type "register" for the checked account.
    private void getAutoCode() {
        String vpnUserName = PrefUtils.getString("vpnUserName", "", getApplicationContext());
        String vpnUserPassword = PrefUtils.getString("vpnUserPassword", "", getApplicationContext());
        HttpUtil.sendOkHttpRequestAUTOCODE(account, "register", vpnUserName, vpnUserPassword, codeCallback(GET_AUTOCODE_BACK));
    }

    /**
     * Hands the reply's code to mHandler under what.
     */
    private Callback codeCallback(final int what) {
        // Used for both the email check and the code request. Only the code field of the reply is
        // forwarded.
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No message is posted on failure, so no toast appears and no countdown starts.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = HttpUtil.response2String(response);
                try {
                    // A body without a code field throws here and is only printed, so mHandler
                    // receives nothing.
                    int code = (int) new JSONObject(res).get("code");
                    mHandler.sendMessage(mHandler.obtainMessage(what, code));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Disables the button and posts the seconds left once per second, from time down to 0.
     */
    private void timeDown(int time) {
        // Re-enabled only when GET_INDEX delivers 0.
        mBtnGetAutoCode.setEnabled(false);
        thread = new Thread() {
            @Override
            public void run() {
                // Counts from time down to 0 inclusive, sleeping about one second after each post,
                // including the last one.
                for (int index = time; index >= 0 && timeFlag; index--) {
                    mHandler.sendMessage(mHandler.obtainMessage(GET_INDEX, index));
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt only cuts the current sleep short; the loop keeps counting.
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }
}
