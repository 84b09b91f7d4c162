/*
 * Shows a LoopView wheel from the popuwindow_language layout, listing four language names from
 * string resources, with a confirm button that the caller wires up. The wheel's selected index is
 * also the index into mStrings, so getSeleted and getSeletedNum describe the same choice. Each
 * constructor calls initView before initData, because initData needs mContext and the wheel that
 * initView sets.
 */
package com.garralia.nathan.android_browser.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garralia.nathan.android_browser.R;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;

public class LanguagePickerView extends LinearLayout {

    private LoopView mLoopViewLanguage;
    private Button mLanguageButton;
    private ArrayList<String> mStrings = new ArrayList<>();
    private Context mContext;

    public LanguagePickerView(Context context) {
        super(context);
        initView(context);
        initData();
    }

    public LanguagePickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initData();
    }

    public LanguagePickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initData();
    }

    public LoopView getLoopViewLanguage() {
        return mLoopViewLanguage;
    }

    private void initData() {
        mStrings.add(mContext.getString(R.string.language_china));
        mStrings.add(mContext.getString(R.string.language_usa));
        mStrings.add(mContext.getString(R.string.language_thailand));
        mStrings.add(mContext.getString(R.string.language_vietnam));
        // The order here fixes what each index means: 0 is language_china and 3 is
        // language_vietnam.
        mLoopViewLanguage.setItems(mStrings);
    }

    private void initView(Context context) {
        mContext=context;
        View view = inflate(getContext(), R.layout.popuwindow_language, null);
        mLoopViewLanguage = (LoopView) view.findViewById(R.id.loopview_language);
        mLanguageButton = (Button) view.findViewById(R.id.btn_ok_pop_language);
        mLoopViewLanguage.setNotLoop();
        addView(view);
    }

    public Button getLanguageButton() {
        return mLanguageButton;
    }

    public String getSeleted() {
        // Looks up the wheel's selected index in mStrings; this works because the wheel was given
        // exactly this list.
        return mStrings.get(mLoopViewLanguage.getSelectedItem());
    }

    public int getSeletedNum(){
        return mLoopViewLanguage.getSelectedItem();
    }
}
