/*
 * Shows the saved collection and the browsing history as two swipeable pages, with two title tabs
 * that switch pages and are recolored to match the current page. onCreate runs initView first
 * because initData and initListener use the views it finds. initData reads both lists from the
 * launching intent and passes each to its fragment. Leaving through the finish tab or the back key
 * goes through callBackData, which sets a fixed result code and clears homeflag so the pause that
 * follows skips DayOrNightUtils.recover. onRestart applies the mode again and sets homeflag back
 * to true.
 */
package com.garralia.nathan.android_browser.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.adapter.FragmentAdapter;
import com.garralia.nathan.android_browser.base.BaseActivity;
import com.garralia.nathan.android_browser.fragment.FragmentBrowserHisory;
import com.garralia.nathan.android_browser.fragment.FragmentCollection;
import com.garralia.nathan.android_browser.javaBean.BrowserHistoryBean;
import com.garralia.nathan.android_browser.javaBean.CollectBean;
import com.garralia.nathan.android_browser.utils.DayOrNightUtils;
import com.garralia.nathan.android_browser.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：收藏和历史记录显示的Activity
 */

public class CollectionAndHistoryActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvFinish;
    private TextView mTvCollection;
    private TextView mTvHistory;
    private ViewPager mViewPager;
    /**
     * Page order is fixed by initData: index 0 is the collection fragment and index 1 the history
     * fragment, and both onClick and onPageSelected rely on that order.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private FragmentBrowserHisory historyFragment;
    private FragmentCollection collectionFragment;
    /**
     * Both lists are replaced in initData by the objects read from the intent extras, so these
     * empty lists exist only until onCreate runs.
     */
    ArrayList<BrowserHistoryBean> historyDataList = new ArrayList<BrowserHistoryBean>();
    ArrayList<CollectBean> collectionDataList = new ArrayList<CollectBean>();
    /**
     * Sent through setResult every time callBackData runs, whether or not either list was changed
     * on this screen.
     */
    private static final int COLLECTION_HISTORY_CODE_HISTORY_CHANGE = 5;

    //标记是否需要恢复模式
    public boolean homeflag = true;

    /**
     * Passing false makes the next onPause skip DayOrNightUtils.recover; onRestart sets the flag
     * back to true.
     */
    public void setHomeflag(boolean homeflag) {
        this.homeflag = homeflag;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_colletion);
        initView();
        initData();
        initListener();

    }

    private void initView() {
        mTvFinish = findViewById(R.id.tv_finish_history_collection);
        mTvCollection = findViewById(R.id.tv_collection_history_collection);
        mTvHistory = findViewById(R.id.tv_history_history_collection);
        mViewPager = findViewById(R.id.viewpager_history_collection);
    }

    private void initData() {
        //夜间模式选择
        DayOrNightUtils.choiceMode(this);
        StatusBarUtils.setWindowStatusBarColor(this);
        Bundle bundle = this.getIntent().getExtras();
        // The extras must carry both lists, under "historyData" and "collectionData"; each list is
        // passed on to its fragment under the key "data".
        historyDataList = (ArrayList<BrowserHistoryBean>) bundle.getSerializable("historyData");
        collectionDataList = (ArrayList<CollectBean>) bundle.getSerializable("collectionData");
        historyFragment = new FragmentBrowserHisory();
        collectionFragment = new FragmentCollection();
        // Adding the collection before the history is what makes the collection page index 0.
        fragmentList.add(collectionFragment);
        fragmentList.add(historyFragment);
        Bundle historyArgs = new Bundle();
        historyArgs.putSerializable("data", historyDataList);
        historyFragment.setArguments(historyArgs);
        Bundle collectionArgs = new Bundle();
        collectionArgs.putSerializable("data", collectionDataList);
        collectionFragment.setArguments(collectionArgs);
        //创建viewpager的adapter，并加载fragment页面
        FragmentAdapter viewPagerAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(viewPagerAdapter);
    }

    private void initListener() {
        mTvFinish.setOnClickListener(this);
        mTvCollection.setOnClickListener(this);
        mTvHistory.setOnClickListener(this);
        //添加事件
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                //索引等于0，说明在取Collection处于选中状态，反之亦然
                if (0 == index) {
                    // Setting the page from a tab click with setCurrentItem also fires this
                    // callback when the page changes, so swipes and tab clicks both recolor the
                    // tabs here: the selected tab's text gets #FFFFFF and the other tab's text
                    // gets #8e8e8e.
                    mTvCollection.setTextColor(Color.parseColor("#FFFFFF"));
                    mTvHistory.setTextColor(Color.parseColor("#8e8e8e"));
                } else {
                    mTvCollection.setTextColor(Color.parseColor("#8e8e8e"));
                    mTvHistory.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_finish_history_collection:
                callBackData();
                break;
            case R.id.tv_collection_history_collection:
                //设置当前显示的项数
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tv_history_history_collection:
                //设置当前显示的项数
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void onPause() {
        // homeflag is true for an ordinary pause, such as pressing Home, so recover runs; it is
        // false after callBackData or setHomeflag(false).
        if (homeflag) {
            DayOrNightUtils.recover(this);
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Applies choiceMode again after a pause that may have called recover, and sets homeflag
        // to true so the next ordinary pause calls recover again.
        DayOrNightUtils.choiceMode(this);
        this.homeflag = true;
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { //KeyCode: Home:3 , Back:4
        // The event still goes on to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            callBackData();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void callBackData() {
        // The result is set before finish so the caller receives it; homeflag is cleared in the
        // same call, before the pause that finish leads to, so that pause skips recover.
        setResult(COLLECTION_HISTORY_CODE_HISTORY_CHANGE);
        finish();
        this.homeflag = false;
        // Swaps the default close animation for a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
