/*
 * Speech input screen: it sets up the speech SDK, creates a recognizer and starts listening as
 * soon as it opens. mRecoListener drives the screen: volume changes run or stop the microphone
 * animation, the start and end of speech swap the animated image and the microphone button, and
 * result pieces are collected in mResult. At the last piece any recognized text is shown, returned
 * to the caller under "speechString" with result code 1, and the screen closes a second later.
 * Tapping the microphone starts a new listening session.
 */
package com.garralia.nathan.android_browser.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.base.BaseActivity;
import com.garralia.nathan.android_browser.utils.DayOrNightUtils;
import com.garralia.nathan.android_browser.utils.JsonParserUtils;
import com.garralia.nathan.android_browser.utils.StatusBarUtils;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

public class VoiceActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvTitle;
    private TextView mTvContent;
    private ImageView mIvSpeechIng;
    private ImageView mIvMicrophone;
    private AnimationDrawable anim;
    private SpeechRecognizer mIat;
    /**
     * Holds the text of one listening session; it is replaced at each start of speech.
     */
    private StringBuffer mResult;
    /**
     * Starts true and is only ever set true again in this class, so every pause calls
     * DayOrNightUtils.recover.
     */
    private boolean homeflag = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initData so the SDK is set up before the recognizer is created there.
        SpeechUtility.createUtility(this
                .getApplicationContext(), "appid=YOUR_APP_ID");
        initView();
        initData();
        initListener();

    }

    private void initView() {
        setContentView(R.layout.activity_voice);
        mTvTitle = (TextView) findViewById(R.id.tv_title_voice_activity);
        mTvContent = (TextView) findViewById(R.id.tv_content_voice_activity);
        mIvSpeechIng = (ImageView) findViewById(R.id.iv_speeching_voice_activity);
        mIvMicrophone = (ImageView) findViewById(R.id.iv_microphone_voice_activity);
    }

    private void initData() {
        DayOrNightUtils.choiceMode(this);
        StatusBarUtils.setWindowStatusBarColor(this);
        mIvSpeechIng.setBackgroundResource(R.drawable.anim_list_microphone);
        anim = (AnimationDrawable) mIvSpeechIng.getBackground();
        mIvSpeechIng.getBackground().setAlpha(150);

        // Create and configure the speech recognizer, then start listening
        mIat = SpeechRecognizer.createRecognizer(this, null);
        mIat.setParameter("domain", "iat");
        mIat.setParameter("language", "zh_cn");
        mIat.setParameter("accent", "mandarin ");

        mIat.setParameter("vad_bos", "3000");

        mIat.setParameter("vad_eos", "3000");

        // Stops any session first, then listens with mRecoListener, so recording begins without a
        // tap.
        mIat.stopListening();
        mIat.startListening(mRecoListener);


    }

    private void initListener() {
        mIvMicrophone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_microphone_voice_activity:
                // Begins a new session with the same listener; a tap is only possible while the
                // microphone image is visible.
                mIat.startListening(mRecoListener);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onPause() {
        if (homeflag) {
            // With homeflag always true here, this also runs when the screen closes after a
            // result.
            DayOrNightUtils.recover(this);
        }
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Leaving while listening ends the session and frees the recognizer and the microphone.
        mIat.cancel();
        mIat.destroy();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        DayOrNightUtils.choiceMode(this);
        homeflag = true;
        super.onRestart();
    }

    private RecognizerListener mRecoListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
            System.out.println("i-->" + volume);
            // start has no effect on an animation that is already running, so a stream of nonzero
            // volumes keeps it going rather than restarting it; a zero volume starts and then
            // stops it, so it ends not running.
            if (volume > 0) {
                anim.start();
            }
            if (volume == 0) {
                anim.start();
                anim.stop();
            }
        }

        @Override
        public void onBeginOfSpeech() {
            // A fresh buffer keeps text from an earlier tap out of this session's result.
            mResult = new StringBuffer();
            mTvTitle.setText(R.string.listening);
            mTvTitle.setTextColor(Color.parseColor("#6eaae7"));
            mIvSpeechIng.setVisibility(View.VISIBLE);
            mIvMicrophone.setVisibility(View.GONE);
        }

        @Override
        public void onEndOfSpeech() {
            // Brings back the microphone button so the user can try again if nothing is
            // recognized.
            mIvSpeechIng.setVisibility(View.GONE);
            mIvMicrophone.setVisibility(View.VISIBLE);
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            String text = JsonParserUtils.parseIatResult(recognizerResult.getResultString());
            // Results may arrive in several pieces, also after the end of speech. They are joined
            // here and read at the last one.
            mResult.append(text);
            if (!isLast) {
                return;
            }
            final String result = mResult.toString();
            // An empty final result leaves the title and microphone as they are, so the screen
            // stays open.
            if (!TextUtils.isEmpty(result)) {
                mTvContent.setVisibility(View.VISIBLE);
                mTvTitle.setVisibility(View.GONE);
                mTvContent.setText(result);
                // Waits a second so the recognized text is visible before the screen closes.
                mTvContent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("speechString", result);
                        // The caller has to test for result code 1, not RESULT_OK, and read the
                        // text from the "speechString" extra.
                        setResult(1, intent);
                        finish();
                        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                    }
                }, 1000);
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            int errorCode = speechError.getErrorCode();
            // Each of two error codes gets its own reaction; any other error changes nothing on
            // screen.
            if (errorCode == 20006) {
                Toast.makeText(getApplicationContext(), R.string.voice_failed_open_permission, Toast.LENGTH_LONG).show();
                mIvSpeechIng.setVisibility(View.GONE);
                mIvMicrophone.setVisibility(View.VISIBLE);
            }
            if (errorCode == 10118) {
                mTvTitle.setText(R.string.not_hear_once);
                mTvTitle.setTextColor(Color.parseColor("#8e8e8e"));
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

        }
    };
}
