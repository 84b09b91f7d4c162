/*
 * Test screen for BottomMenu. The button opens the menu and hides itself. The click and touch
 * listeners passed to the menu close it or react to its items and bring the button back.
 */
package com.garralia.nathan.android_browser.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.widget.BottomMenu;

public class activityBottomMenuTest extends AppCompatActivity implements View.OnClickListener,View.OnTouchListener{
    private PopupWindow popupWindow;
    private BottomMenu menuWindow;
    private Button btn;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bottom_memu_test);

        btn = (Button)findViewById(R.id.btn_open);
        btn.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {

        // A new menu is built on each press, and its PopupWindow is kept so that the touch
        // listener can dismiss it.
        menuWindow = new BottomMenu(this,clickListener,onTouchListener);
        popupWindow =  menuWindow.getPopupWindow();
        menuWindow.show();
        btn.setVisibility(View.GONE);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each handled id makes the open button visible again; any other id leaves it hidden.
            switch (v.getId()) {
                case R.id.btn1:
                    Toast.makeText(activityBottomMenuTest.this, "menu1", Toast.LENGTH_SHORT).show();
                    btn.setVisibility(View.VISIBLE);
                    break;

                case R.id.btn_cancel:
                    btn.setVisibility(View.VISIBLE);
                    break;

                case R.id.btn2:
                    Toast.makeText(activityBottomMenuTest.this, "menu2", Toast.LENGTH_SHORT).show();
                    btn.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    //实现popupwindow的onTouch事件
    //当焦点出了弹出框区域后，就要关闭弹出框了
//点击中心区域外的时候，关闭弹出框
    private View.OnTouchListener onTouchListener = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches above the menu's top edge close the popup. For example, with a top of 1200,
            // a touch at y 800 closes it and one at y 1500 does not. Every touch is consumed.
            int menuTop=menuWindow.getMenuViewTop();
            int y=(int)event.getY();
            if(y<menuTop){
                popupWindow.dismiss();
                btn.setVisibility(View.VISIBLE);
            }
            return true;
        }};

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
