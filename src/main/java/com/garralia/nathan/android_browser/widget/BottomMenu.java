/*
 * Shows a full-screen bottom popup menu with two action buttons and a cancel button over the host
 * activity. All three buttons route through onClick, which closes the popup and then passes the
 * clicked view to the caller's listener. Touches on the menu view are relayed to the caller's
 * touch listener.
 */
package com.garralia.nathan.android_browser.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.garralia.nathan.android_browser.R;

public class BottomMenu implements View.OnClickListener,View.OnTouchListener {

    private View.OnClickListener clickListener;
    private View.OnTouchListener touchListener;

    public View mMenuView;
    private Activity mContext;
    private PopupWindow popupWindow;

    private Button btn1, btn2, btnCancel;

    public BottomMenu(Activity context, View.OnClickListener itemsOnClick,View.OnTouchListener onTouchListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.touchListener=onTouchListener;
        this.clickListener=itemsOnClick;
        this.mContext = context;
        //获取自定义布局文件的视图
        mMenuView = inflater.inflate(R.layout.popwindow_bottom_menu, null);
        btn1 = (Button) mMenuView.findViewById(R.id.btn1);
        btn2 = (Button) mMenuView.findViewById(R.id.btn2);
        btnCancel = (Button) mMenuView.findViewById(R.id.btn_cancel);

        //取消按钮
        btnCancel.setOnClickListener(this);
        //设置按钮监听
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        //设置PopupWindow的View
        popupWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //设置PopWindow弹出窗体动画效果
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        //设置PopWindow背景颜色
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.colorBottomMenu)));

        //最后在弹出窗口页面添加Touch事件
        mMenuView.setOnTouchListener(this);
    }

    public void show() {

        // The content frame's first child serves only as the anchor; gravity
        // BOTTOM|CENTER_HORIZONTAL with zero offsets puts the popup at the bottom centre.
        ViewGroup contentView = (ViewGroup) mContext.findViewById(android.R.id.content);
        View rootView = contentView.getChildAt(0);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The popup is already closed when the listener runs. The listener must tell btn1, btn2 and
     * the cancel button apart by the view it is given.
     */
    public void onClick(View v) {
        //销毁弹出框
        popupWindow.dismiss();
        //点击监听
        clickListener.onClick(v);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public int getMenuViewTop() {
        View pop_layout = mMenuView.findViewById(R.id.pop_layout);
        return pop_layout.getTop();
    }


    /**
     * Returning false leaves the event unconsumed. Each touch also prints a line to standard
     * output.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        System.out.println("memu触发");
        touchListener.onTouch(v, event);
        return false;
    }
}
