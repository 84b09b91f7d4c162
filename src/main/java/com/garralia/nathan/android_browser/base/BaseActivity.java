/*
 * Base activity that routes locale handling through LocaleUtil. attachBaseContext runs before
 * onCreate and wraps the incoming context with LocaleUtil.setLocal. onCreate then calls
 * LocaleUtil.changeAppLanguage with the application-wide context from BhApplication.
 */
package com.garralia.nathan.android_browser.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.garralia.nathan.android_browser.BhApplication;
import com.garralia.nathan.android_browser.utils.LocaleUtil;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.changeAppLanguage(BhApplication.getmContext());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtil.setLocal(newBase));
    }

}
