/*
 * Collects the old password and the new one typed twice, checks them on screen, then sends the
 * change request with the id, token and VPN credentials read from PrefUtils. The network Callback
 * does no UI work itself and only posts messages to mHandler, whose handleMessage re-enables the
 * save button and acts on the server's code. A success returns RESULT_OK and closes the screen; an
 * expired token clears the stored user info and closes it. homeflag tells onPause whether the
 * screen is closing itself or only going to the background.
 */
package com.garralia.nathan.android_browser.activity;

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
import com.garralia.nathan.android_browser.utils.UserInfoManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 * The old password and the new one twice. EditUserInfoActivity starts it for a result and closes
 * itself when it comes back.
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The what values of the messages posted to mHandler: CHANGE_PASSWORD_BACK carries the
     * server's code as an Integer in obj, and REQUEST_ERROR carries nothing.
     */
    private static final int CHANGE_PASSWORD_BACK = 1;
    private static final int REQUEST_ERROR = 5;

    private TextView mTvBack;
    private EditText mEtOldPassword;
    private EditText mEtNewPassword;
    private EditText mEtComfirmPassword;
    private Button mBtnSave;

    /**
     * True while the screen is shown. It is set false right after each finish() this screen makes;
     * onPause runs later, so it still sees false and skips DayOrNightUtils.recover. onRestart sets
     * it back to true.
     */
    private boolean homeflag = true;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHANGE_PASSWORD_BACK:
                    // Re-enabled on every reply, because changePassword disabled it to block a
                    // second request while this one was pending.
                    mBtnSave.setEnabled(true);
                    // Unboxes the Integer that onResponse put in obj.
                    int code = (int) msg.obj;
                    if (code == 200) {
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.change_pwd_success));
                        // Set before finish() so the result is delivered to the caller when the
                        // screen closes.
                        setResult(RESULT_OK);
                        finish();
                        homeflag = false;
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else if (code == 401) {
                        // 原密码错误
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.old_pwd_error));
                    } else if (code == 419) {
                        // token失效
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.remote_login));
                        // Removes the stored user fields and stores isLogin as false, so readers
                        // of PrefUtils see the user as logged out.
                        UserInfoManager.clear(getApplicationContext());
                        finish();
                        homeflag = false;
                    } else {
                        // Any other code, for example 500, only shows the failure toast and keeps
                        // the screen open for another try.
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.change_pwd_failed));
                    }
                    break;
                case REQUEST_ERROR:
                    mBtnSave.setEnabled(true);
                    // Both a failed request and a reply that cannot be parsed end here.
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.network_error));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mTvBack = (TextView) findViewById(R.id.tv_back_change_password_activity);
        mEtOldPassword = (EditText) findViewById(R.id.et_old_password_change_password_activity);
        mEtNewPassword = (EditText) findViewById(R.id.et_new_password_change_password_activity);
        mEtComfirmPassword = (EditText) findViewById(R.id.et_comfirm_password_change_password_activity);
        mBtnSave = (Button) findViewById(R.id.btn_save_change_password_activity);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Applies the day or night look and the matching status bar colour once the layout is set;
        // onRestart repeats choiceMode when the screen comes back.
        DayOrNightUtils.choiceMode(this);
        StatusBarUtils.setWindowStatusBarColor(this);
    }

    /**
     * 初始化点击事件
     */
    private void initListener() {
        mTvBack.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back_change_password_activity:
                // Leaves without calling setResult, so the caller gets no RESULT_OK.
                finish();
                homeflag = false;
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.btn_save_change_password_activity:
                changePassword();
                break;
            default:
                break;
        }
    }

    // 修改密码
    private void changePassword() {
        String oldPassword = mEtOldPassword.getText().toString();
        String newPassword = mEtNewPassword.getText().toString();
        String comfirmPassword = mEtComfirmPassword.getText().toString();
        // The checks run in order and stop at the first that fails. An empty confirmation with a
        // non-empty new password falls through to the mismatch message.
        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.input_old_pwd));
        } else if (TextUtils.isEmpty(newPassword)) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.pwd_no_empty));
        } else if (!newPassword.equals(comfirmPassword)) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.check_pwd_twice));
        } else {
            // Stays disabled until mHandler gets either message, so repeated taps send only one
            // request.
            mBtnSave.setEnabled(false);
            // Missing keys read as empty strings and are sent as they are.
            String id = PrefUtils.getString("id", "", getApplicationContext());
            String token = PrefUtils.getString("token", "", getApplicationContext());
            String vpnUserName = PrefUtils.getString("vpnUserName", "", getApplicationContext());
            String vpnUserPassword = PrefUtils.getString("vpnUserPassword", "", getApplicationContext());
            // The new password is passed before the old one in this call.
            HttpUtil.sendOkHttpRequestChangePassword(id, newPassword, oldPassword, token, vpnUserName, vpnUserPassword, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mHandler.sendEmptyMessage(REQUEST_ERROR);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String res = HttpUtil.response2String(response);
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        // Only "code" is read. A body that is not JSON or has no "code" throws
                        // JSONException and is reported as a network error.
                        int code = (int) jsonObject.get("code");
                        mHandler.sendMessage(mHandler.obtainMessage(CHANGE_PASSWORD_BACK, code));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(REQUEST_ERROR);
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // Only when the screen is left without finishing itself, for example to the home screen,
        // is the day or night mode undone.
        if (homeflag) {
            DayOrNightUtils.recover(this);
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Reapplies the mode that onPause may have undone, and rearms homeflag for the next time
        // the screen is left.
        DayOrNightUtils.choiceMode(this);
        homeflag = true;
        super.onRestart();
    }
}
