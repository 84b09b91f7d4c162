/*
 * Base fragment whose onCreate calls LocaleUtil.changeAppLanguage with BhApplication's context
 * after the superclass runs, as BaseActivity does. Subclasses that override onCreate must call
 * super to keep this step.
 */
package com.garralia.nathan.android_browser.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.garralia.nathan.android_browser.BhApplication;
import com.garralia.nathan.android_browser.utils.LocaleUtil;

public class BaseFragment extends Fragment{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.changeAppLanguage(BhApplication.getmContext());
    }
}
