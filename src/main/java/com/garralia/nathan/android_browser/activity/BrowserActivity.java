package com.garralia.nathan.android_browser.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.base.BaseActivity;
import com.garralia.nathan.android_browser.db.dao.CollectionDao;
import com.garralia.nathan.android_browser.service.LocationService;
import com.garralia.nathan.android_browser.widget.HomeView;

/**
 * 浏览器主界面: the home page, HomeView, with the bookmarks stored in CollectionDao.
 */
public class BrowserActivity extends BaseActivity {
    private HomeView mHomeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mHomeView = (HomeView) findViewById(R.id.home_view_browser_activity);
    }

    private void initData() {
        startService(new Intent(this, LocationService.class));
        mHomeView.setData(CollectionDao.getInstance(this).findAll());
    }

    private void initListener() {
    }
}
