/*
 * Hosts the downloading and downloaded lists as two pages of a pager with swiping turned off, so
 * the page changes only through the two tab buttons. Each tab click moves the pager and then calls
 * updateView, which recolors the tabs and shows the edit button only on the downloading page. When
 * the downloaded page is selected, updateView also reloads that list from the database. The edit
 * button is forwarded to the downloading fragment. The back key clears homeflag so the pause after
 * finish skips DayOrNightUtils.recover, and onRestart applies the mode again and sets the flag
 * back.
 */
package com.garralia.nathan.android_browser.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.adapter.FragmentAdapter;
import com.garralia.nathan.android_browser.base.BaseActivity;
import com.garralia.nathan.android_browser.fragment.FragmentDownLoaded;
import com.garralia.nathan.android_browser.fragment.FragmentDownLoading;
import com.garralia.nathan.android_browser.utils.DayOrNightUtils;
import com.garralia.nathan.android_browser.utils.StatusBarUtils;
import com.garralia.nathan.android_browser.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class FileDownloaderActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvDownLoading;
    private TextView tvDownLoaded;
    private FragmentDownLoading downloadingFragment;
    private FragmentDownLoaded downloadedFragment;
    private TextView tvFinish;
    private MyViewPager viewPager;
    private LinearLayout llHead;
    private TextView tvEdit;
    /**
     * Only the back key in onKeyDown clears this flag; the finish tab leaves it true, so the pause
     * after that finish still calls recover.
     */
    private boolean homeflag = true;
    /**
     * Index 0 is the downloading page and index 1 the downloaded page, set by the order of the
     * adds in initData; onClick and updateView use these indexes.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        setContentView(R.layout.activity_file_down_loader);
        llHead = findViewById(R.id.ll_head_file_down_loader_activity);
        tvFinish = findViewById(R.id.tv_finish_file_down_loader_activity);
        tvDownLoading = findViewById(R.id.tv_downloading_file_down_loader_activity);
        tvDownLoaded = findViewById(R.id.tv_downloaded_file_down_loader_activity);
        viewPager = findViewById(R.id.viewpager_file_down_loader_activity);
        tvEdit = findViewById(R.id.tv_edit_file_down_loader_activity);
    }

    private void initData() {

        //夜间模式选择
        DayOrNightUtils.choiceMode(this);

        StatusBarUtils.setWindowStatusBarColor(this);

        //关闭左右滑动
        viewPager.setScroll(false);
        viewPager.setScrollEffect(false);

        // Swiping is off and no page-change listener is added, so the tab colors change only when
        // onClick calls updateView after setCurrentItem.
        downloadedFragment = new FragmentDownLoaded();
        downloadingFragment = new FragmentDownLoading();

        fragmentList.add(downloadingFragment);
        fragmentList.add(downloadedFragment);

        //创建viewpager的adapter，并加载fragment页面
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(fragmentAdapter);

    }

    private void initListener() {
        tvDownLoading.setOnClickListener(this);
        tvDownLoaded.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_finish_file_down_loader_activity:
                // Unlike the back key, this path does not clear homeflag before finishing.
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.tv_downloading_file_down_loader_activity:
                viewPager.setCurrentItem(0);
                updateView(0);
                break;
            case R.id.tv_downloaded_file_down_loader_activity:
                viewPager.setCurrentItem(1);
                updateView(1);
                break;
            case R.id.tv_edit_file_down_loader_activity:
                // Edit goes to the downloading fragment only; updateView hides this button while
                // the downloaded page is shown.
                downloadingFragment.edit();
                break;
        }
    }

    private void updateView(int index) {
        // The selected tab gets #ffffff text on #888b8b and the other tab the two colors swapped;
        // an index other than 0 or 1 changes nothing.
        switch (index) {
            case 0:
                tvEdit.setVisibility(View.VISIBLE);
                tvDownLoading.setTextColor(Color.parseColor("#" + "ffffff"));
                tvDownLoading.setBackgroundColor(Color.parseColor("#" + "888b8b"));
                tvDownLoaded.setTextColor(Color.parseColor("#" + "888b8b"));
                tvDownLoaded.setBackgroundColor(Color.parseColor("#" + "ffffff"));
                break;
            case 1:
                tvEdit.setVisibility(View.GONE);
                // Reloads the list from the database each time this tab is chosen, so the page
                // shows the database as it is at the moment of switching.
                downloadedFragment.getFileDownLoadedInfoFromDb();
                tvDownLoading.setTextColor(Color.parseColor("#" + "888b8b"));
                tvDownLoading.setBackgroundColor(Color.parseColor("#" + "ffffff"));
                tvDownLoaded.setTextColor(Color.parseColor("#" + "ffffff"));
                tvDownLoaded.setBackgroundColor(Color.parseColor("#" + "888b8b"));
                break;

        }
    }

    @Override
    protected void onPause() {
        // homeflag is false only after the back key has closed the screen; for other pauses
        // recover runs.
        if (homeflag) {
            DayOrNightUtils.recover(this);
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Applies the mode again after a pause that may have called recover, and sets homeflag to
        // true for the next pause.
        DayOrNightUtils.choiceMode(this);
        this.homeflag = true;
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { //KeyCode: Home:3 , Back:4
        // Clearing homeflag keeps the following onPause from calling recover, and the event still
        // goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            this.homeflag = false;
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return super.onKeyDown(keyCode, event);
    }
}
