/*
 * Shows a static screen whose only control is a back text view that finishes the activity. It
 * applies the day/night mode and status bar colour on creation. homeflag makes onPause call
 * DayOrNightUtils.recover unless the pause came from that back tap.
 */
package com.garralia.nathan.android_browser.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.base.BaseActivity;
import com.garralia.nathan.android_browser.utils.DayOrNightUtils;
import com.garralia.nathan.android_browser.utils.StatusBarUtils;

public class GroupRegistActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvBack;

    private boolean homeflag = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_regist);
        initView();
        initData();
        initListener();

    }

    /**
     * 初始化控件
     */
    private void initView() {
        mTvBack = (TextView) findViewById(R.id.tv_back_group_regist_activity);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        //设置模式
        DayOrNightUtils.choiceMode(this);
        StatusBarUtils.setWindowStatusBarColor(this);
    }

    /**
     * 设置监听
     */
    private void initListener() {
        mTvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back_group_regist_activity:
                finish();
                // Cleared right after finish() so the onPause that follows skips recover.
                homeflag = false;
                break;
        }
    }

    @Override
    protected void onPause() {
        if (homeflag) {
            DayOrNightUtils.recover(GroupRegistActivity.this);
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Reapplies the mode on return to the foreground and sets homeflag again, so a later pause
        // recovers it.
        DayOrNightUtils.choiceMode(this);
        homeflag = true;
        super.onRestart();
    }


}
