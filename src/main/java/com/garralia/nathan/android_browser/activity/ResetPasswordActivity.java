/*
 * Lets the user set a new password, using the email and verification code passed in as the "email"
 * and "autocode" intent extras. A save tap checks the two password boxes and sends the reset
 * request through HttpUtil with the credentials stored in preferences. The OkHttp callback reads
 * the "code" field of the JSON reply and posts it to mHandler, so toasts and closing happen on the
 * main thread. homeflag ties the close paths to onPause: a pause caused by this screen finishing
 * skips DayOrNightUtils.recover, while other pauses still call it.
 */
package com.garralia.nathan.android_browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.base.BaseActivity;
import com.garralia.nathan.android_browser.utils.DayOrNightUtils;
import com.garralia.nathan.android_browser.utils.HttpUtil;
import com.garralia.nathan.android_browser.utils.PrefUtils;
import com.garralia.nathan.android_browser.utils.StatusBarUtils;
import com.garralia.nathan.android_browser.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The message type for every reset outcome; msg.obj carries the code boxed as an Integer and
     * is unboxed by the (int) cast in the handler.
     */
    private static final int RESET_PASSWORD_BACK = 1;
    private EditText mEtPassword;
    private EditText mEtComfirmPassword;
    private Button mBtnSave;
    private TextView mTvBack;
    private String sEmail;
    private String sAutocode;
    /**
     * True while the screen is shown; set false just after finish() so the pause that follows
     * skips the day/night recover, and set true again in onRestart.
     */
    private boolean homeflag = true;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so messages sent from network callbacks are handled where views and toasts
     * may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RESET_PASSWORD_BACK:
                    // This is the "code" field from the JSON body, not the HTTP status, or 0 when
                    // no code came back. Only 200 closes the screen; 401, 405 and any other value
                    // just show a toast.
                    int code = (int) msg.obj;
                    if (code == 200) {
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.reset_pwd_success));
                        finish();
                        // Setting the flag after finish() is still in time: onPause is only called
                        // after this handler returns, and by then it sees false.
                        homeflag = false;
                        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                    } else if (code == 401) {
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.verify_code_error));
                    }else if (code == 405) {
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.verify_code_fail));
                    }else {
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.reset_pwd_failed));
                    }
                    break;
                default:
                    break;
            }

        }

    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initview();
        initData();
        initListaner();

    }

    private void initview() {
        mEtPassword = (EditText) findViewById(R.id.et_input_password_reset_password_activity);
        mEtComfirmPassword = (EditText) findViewById(R.id.et_input_password_comfirm_reset_password_activity);
        mBtnSave = (Button) findViewById(R.id.btn_save_reset_password_activity);
        mTvBack = (TextView) findViewById(R.id.tv_back_reset_password_activity);
    }

    private void initData() {
        StatusBarUtils.setWindowStatusBarColor(this);
        DayOrNightUtils.choiceMode(this);
        Intent intent = getIntent();
        // Filled by RetrievePasswordActivity's next button; getStringExtra returns null for a
        // missing extra, and that null is passed on to the request as is.
        sEmail = intent.getStringExtra("email");
        sAutocode = intent.getStringExtra("autocode");
    }

    private void initListaner() {
        mBtnSave.setOnClickListener(this);
        mTvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back_reset_password_activity:
                finish();
                homeflag = false;
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                break;
            case R.id.btn_save_reset_password_activity:
                final String sPassword = mEtPassword.getText().toString();
                String sComfirmPassword = mEtComfirmPassword.getText().toString();
                // The checks run in order and stop at the first failure: an empty new password,
                // then an empty confirmation, then a mismatch. For example "abc" with an empty
                // confirmation shows only pwd_once_no_empty.
                if (!TextUtils.isEmpty(sPassword)) {
                    if (!TextUtils.isEmpty(sComfirmPassword)) {
                        if (sComfirmPassword.equals(sPassword)) {
                            // Both values default to an empty string when never stored, and are
                            // sent along with the email, new password and code.
                            String userName = PrefUtils.getString("vpnUserName","",getApplicationContext());
                            String userPassword = PrefUtils.getString("vpnUserPassword","",getApplicationContext());
                            // OkHttp calls this callback on one of its worker threads, so it never
                            // touches views and only posts the outcome to mHandler.
                            HttpUtil.sendOkHttpRequestResetPassword(sEmail, sPassword, sAutocode, userName, userPassword, new okhttp3.Callback() {


                                @Override
                                public void onFailure(Call call, IOException e) {
                                    System.out.println("");
                                    // A network failure is reported as code 0, which falls to the
                                    // handler's last branch and shows reset_pwd_failed.
                                    mHandler.sendMessage(mHandler.obtainMessage(RESET_PASSWORD_BACK, 0));
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    String jsonBody = HttpUtil.response2String(response);
                                    try {
                                        JSONObject jsonResponse = new JSONObject(jsonBody);
                                        System.out.println("resetpassword-->"+jsonResponse);
                                        // A reply with no "code" key makes get throw
                                        // JSONException, so it ends up as code 0 as well, like a
                                        // body that is not JSON.
                                        int code = (int) jsonResponse.get("code");
                                        mHandler.sendMessage(mHandler.obtainMessage(RESET_PASSWORD_BACK, code));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        System.out.println("jsonBody 解析异常");
                                        mHandler.sendMessage(mHandler.obtainMessage(RESET_PASSWORD_BACK, 0));
                                    }
                                }
                            });
                        } else {
                            ToastUtils.showToast(getApplicationContext(), getString(R.string.check_pwd_twice));
                        }
                    } else {
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.pwd_once_no_empty));
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.pwd_no_empty));
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onPause() {
        // Only a pause that is not this screen closing itself, such as going to the home screen,
        // restores the day/night state.
        if (homeflag) {
            DayOrNightUtils.recover(this);
        }
        super.onPause();

    }

    @Override
    protected void onRestart() {
        DayOrNightUtils.choiceMode(this);
        // Reapplies the mode on return and rearms the flag, so the next pause from outside calls
        // recover again.
        homeflag = true;
        super.onRestart();
    }
}
