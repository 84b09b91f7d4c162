/*
 * First step of password recovery: the user enters an email, asks for a verification code, then
 * passes email and code on to ResetPasswordActivity. The get-code tap validates the email and
 * sends a check-email request; the handler treats reply code 403 as the go-ahead, which requests
 * the code and starts a 60-second cooldown on the button. The cooldown runs on a background thread
 * that changes the button through runOnUiThread and posts the seconds left to the handler as
 * GET_INDEX. The seconds left are also written to the "currentIndex" preference, so a new instance
 * of the screen resumes the cooldown in initData, and timeFlag is the loop's stop flag.
 */
package com.garralia.nathan.android_browser.activity;

import android.content.Intent;
import android.graphics.Color;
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
import com.garralia.nathan.android_browser.utils.CheckUtlis;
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

public class RetrievePasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Handler message types; each msg.obj is an Integer, a server code for the replies or the
     * seconds left for GET_INDEX.
     */
    private static final int CHECK_EMAIL_BACK = 1;
    private static final int GET_INDEX = 2;
    private static final int GET_AUTOCODE_BACK = 3;
    private static final int REGIST_BACK = 4;
    /**
     * The most recently started countdown thread.
     */
    private Thread thread;
    /**
     * Loop condition of the countdown thread, shared with the main thread; cleared when the count
     * reaches zero and in onDestroy, and set true again before each new get-code request.
     */
    private boolean timeFlag = true;
    /**
     * Seconds left, updated on the main thread from GET_INDEX messages; this is the value written
     * to preferences for resuming.
     */
    private int currentIndex = 0;
    private boolean registFlag = false;
    private String sEmail;
    private boolean homeflag = true;
    /**
     * Created with the activity on the main thread, so it is where network and countdown results
     * come back to change views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHECK_EMAIL_BACK:
                    int code = (int) msg.obj;
                    // 200 shows the email_no_register message, 403 moves on to the code request,
                    // 400 shows email_error; any other code does nothing on screen.
                    if (code == 200) {
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.email_no_register));
                    } else if (code == 403) {
                        // The code request and the countdown start together, so the button is
                        // locked even while the request is still in flight.
                        getAutoCode();
                        timeDown(60);
                    } else if (code == 400) {
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.email_error));
                    }
                    break;
                case GET_INDEX:
                    // Only records the count; the button text is set by the countdown thread
                    // itself.
                    currentIndex = (int) msg.obj;
                    break;
                case GET_AUTOCODE_BACK:
                    int backcode = (int) msg.obj;
                    System.out.println("backcode-->"+backcode);
                    if (backcode == 200) {
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.verify_code_send_email));
                    } else {
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.send_verify_code_failed));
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
        setContentView(R.layout.activity_retrieve_password);
        initView();
        // Listeners first: setOnClickListener makes the button clickable again, which would undo a
        // cooldown that initData resumes.
        initListener();
        initData();
    }

    private void initView() {
        mTvBack = (TextView) findViewById(R.id.tv_back_retrieve_password_activity);
        mEtEmail = (EditText) findViewById(R.id.et_email_retrieve_password_activity);
        mEtAutoCode = (EditText) findViewById(R.id.et_autocode_retrieve_password_activity);
        mBtnGetAutoCode = (Button) findViewById(R.id.btn_get_authcode_retrieve_password_activity);
        mBtnNext = (Button) findViewById(R.id.btn_next_retrieve_password_activity);
    }

    private void initData() {

        DayOrNightUtils.choiceMode(this);
        StatusBarUtils.setWindowStatusBarColor(this);
        // A stored count above 0 means an earlier cooldown was cut short; it restarts from that
        // count instead of the full 60.
        int index = PrefUtils.getInt("currentIndex",0,this.getApplicationContext());
        if (index > 0) {
            timeDown(index);
        }
    }

    private void initListener() {

        mBtnGetAutoCode.setOnClickListener(this);
        mTvBack.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
    }

    /**
     * Asks the server to send a code to the email saved in sEmail by the last get-code tap, with
     * "resetpassword" as the purpose and the stored credentials.
     */
    private void getAutoCode() {
        String userName = PrefUtils.getString("vpnUserName","",getApplicationContext());
        String userPassword = PrefUtils.getString("vpnUserPassword","",getApplicationContext());
        HttpUtil.sendOkHttpRequestAUTOCODE(sEmail,
                "resetpassword",userName,userPassword,
                new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        System.out.println("fuck-->fail");
                        mHandler.sendMessage(mHandler.obtainMessage(GET_AUTOCODE_BACK, 0));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String jsonBody = HttpUtil.response2String(response);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonBody);

                            int backcode = (int) jsonObject.get("code");
                            mHandler.sendMessage(mHandler.obtainMessage(GET_AUTOCODE_BACK, backcode));
                            System.out.println("string-->" + jsonBody);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Locks the button and counts down from time to 0 in one-second steps on a new thread. Trace
     * for time = 3: each pass decrements the count (2, 1, 0), posts it as GET_INDEX and sleeps a
     * second; after the pass that reaches 0 the button is unlocked and restyled and timeFlag is
     * cleared, so the loop ends after about 3 seconds.
     */
    private void timeDown(final int time) {
        // The button stays locked until the thread's zero step, which unlocks it and restores its
        // color, background and plain label.
        mBtnGetAutoCode.setClickable(false);
        mBtnGetAutoCode.setTextColor(Color.parseColor("#BEBEBE"));
        mBtnGetAutoCode.setBackgroundResource(R.drawable.btn_disable_bg);

        thread = new Thread() {
            int index = time;

            @Override
            public void run() {
                super.run();
                while (timeFlag) {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mBtnGetAutoCode.setText(getString(R.string.get_verify_code) + "(" + String.valueOf(index) + ")");
                            }
                        });
                        index--;
                        // Writes currentIndex, the count the handler last recorded, on every tick,
                        // so a cooldown survives the screen being closed and reopened.
                        PrefUtils.putInt("currentIndex",currentIndex,getApplicationContext());
                        mHandler.sendMessage(mHandler.obtainMessage(GET_INDEX, index));
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Runs after the sleep so the last second is waited out before the button is
                    // unlocked.
                    if (index == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mBtnGetAutoCode.setClickable(true);
                                mBtnGetAutoCode.setTextColor(Color.parseColor("#2987e9"));
                                mBtnGetAutoCode.setBackgroundResource(R.drawable.btn_regist_bg);
                                mBtnGetAutoCode.setText(getString(R.string.get_verify_code));
                            }
                        });
                        timeFlag = false;
                    }
                }
            }
        };


        thread.start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back_retrieve_password_activity:
                finish();
                homeflag = false;
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                break;
            case R.id.btn_get_authcode_retrieve_password_activity:
                // A finished or stopped countdown leaves timeFlag false; resetting it here lets
                // the loop of the next timeDown run.
                timeFlag = true;
                sEmail = mEtEmail.getText().toString();
                if (!TextUtils.isEmpty(sEmail)) {
                    // Empty input and a failed format check each get their own toast, and neither
                    // sends a request.
                    if (CheckUtlis.checkEmaile(sEmail)) {
                        String userName = PrefUtils.getString("vpnUserName","",getApplicationContext());
                        String userPassword = PrefUtils.getString("vpnUserPassword","",getApplicationContext());
                        // Credentials come from the same preferences as in getAutoCode; the reply
                        // code decides in the handler whether a code is requested.
                        HttpUtil.sendOkHttpRequestCheckEmail(sEmail, userName, userPassword, new okhttp3.Callback() {

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String jsonBody = HttpUtil.response2String(response);
                                try {
                                    JSONObject jsonResponse = new JSONObject(jsonBody);
                                    int code = (int) jsonResponse.get("code");
                                    mHandler.sendMessage(mHandler.obtainMessage(CHECK_EMAIL_BACK, code));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    System.out.println("jsonBody 解析异常");
                                }
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                // No code could be asked for: told as a failed send.
                                mHandler.sendMessage(mHandler.obtainMessage(GET_AUTOCODE_BACK, 0));
                            }
                        });
                    } else {
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.email_fail));
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.email_no_empty));
                }
                break;
            case R.id.btn_next_retrieve_password_activity:
                String sAutoCode = mEtAutoCode.getText().toString();
                // Reads the email box again instead of using the field set at the get-code tap, so
                // whatever is typed now is passed on; the code is only checked when
                // ResetPasswordActivity sends its request.
                String sEmail = mEtEmail.getText().toString();
                if (!TextUtils.isEmpty(sAutoCode) && !TextUtils.isEmpty(sEmail)) {
                    Intent intent = new Intent(RetrievePasswordActivity.this, ResetPasswordActivity.class);
                    intent.putExtra("email", sEmail);
                    intent.putExtra("autocode", sAutoCode);
                    startActivity(intent);
                    // Finishing here takes this screen off the back stack, so going back from the
                    // reset screen does not return to it.
                    finish();
                    homeflag = false;
                    overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                } else {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.email_or_verify_code_no_empty));
                }
                break;
            default:
                break;
        }
    }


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
        // Saves the count for the next instance and clears timeFlag, so the countdown thread
        // leaves its loop within about a second.
        PrefUtils.putInt("currentIndex",currentIndex,getApplicationContext());
        timeFlag = false;

    }

    private TextView mTvBack;

    private EditText mEtEmail;
    private EditText mEtAutoCode;
    private Button mBtnGetAutoCode;
    private Button mBtnNext;


}
