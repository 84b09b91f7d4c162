/*
 * Shows up to three stacked wheel pickers from one inflated layout and fills them from VPN data.
 * setData(vpnList) shows only the first wheel, listing each entry's area. setData(listParent,
 * list) shows two wheels: the first lists group names, the second lists the areas of the group
 * chosen in the first. Choosing in the first wheel reloads the second and resets it to its first
 * item. A choice in either wheel sizes the second wheel's text by the length of the chosen area.
 * getSelected reads both positions back into the matching data bean, in two-column mode only.
 */
package com.garralia.nathan.android_browser.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.javaBean.VpnBean;
import com.garralia.nathan.android_browser.javaBean.VpnInfoBean;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;

/**
 * 选择器
 */
public class PickerView extends LinearLayout {

    private LoopView loopViewParent;
    private LoopView loopView;
    private LoopView loopViewChild;

    /**
     * Mode flags: singleColumn is set by setData(vpnList) for a single column, twoColumns by
     * setData(listParent, list) for two columns; each setData sets exactly one of them.
     */
    private boolean singleColumn = false;
    private boolean twoColumns = false;
    private boolean threeColumns = false;

    private ArrayList<VpnBean> vpnList = new ArrayList<>();
    /**
     * In two-column mode, holds the group names shown in the first wheel.
     */
    private ArrayList<String> listParent = new ArrayList<>();
    /**
     * One list of area strings for each group, indexed by the first wheel's position and rebuilt
     * by the two-column setData.
     */
    private ArrayList<ArrayList<String>> listString = new ArrayList<>();
    /**
     * Source beans for two-column mode; getSelected indexes it the same way as listString.
     */
    private ArrayList<ArrayList<VpnInfoBean.DataBean>> list = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> listChil = new ArrayList<>();

    public PickerView(Context context) {
        super(context);
        // initView must run first, because initListener calls setListener on the three wheels that
        // initView assigns.
        initView();
        initData();
        initListener();
        System.out.println("1");
    }

    public PickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
        initData();
        initListener();
        System.out.println("2");
    }

    public PickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initData();
        initListener();
        System.out.println("3");
    }

    /**
     * 监听
     */
    private void initListener() {
        loopViewParent.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // An index of -1 is ignored, so no list is read at a negative position.
                if(index == -1){
                    return;
                }
                if(!singleColumn&&!twoColumns){
                    System.out.println("yyyyyyy");
                    loopView.setCurrentPosition(0);
                    loopView.setItems(listString.get(index));
                    loopViewChild.setCurrentPosition(0);
                    loopViewChild.setItems(listChil.get(index).get(index));//二维的
                }
                // The second wheel gets the new group's areas and goes back to position 0, so its
                // text size follows that group's first area.
                if(!singleColumn&&twoColumns){
                    loopView.setCurrentPosition(0);
                    ArrayList<String> list = listString.get(index);
                    loopView.setItems(list);
                    String s = list.get(0);  //默认选第一个地址
                    setSize(s);
                }
            }
        });
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if(index == -1){
                    return;
                }
                // The parent wheel's current position picks the group, because this index counts
                // only within that group.
                int parentItem = loopViewParent.getSelectedItem();
                ArrayList<String> list = listString.get(parentItem);
                String s = list.get(index);
                setSize(s);
            }
        });
        loopViewChild.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
            }
        });
    }

    /**
     * 设置字体大小
     */
    private void setSize(String s){
        // Maps area length to a text size for the second wheel: under 10 gives 15, 10 to 15 gives
        // 13, 16 to 20 gives 11, longer gives 8. For example, a 12-character area gets 13.
        int length = s.length();
        System.out.println(s+"===>length=====》"+length);
        if(length < 10){
            updateSize();
            loopView.setTextSize(15f);
            System.out.println("小于10");
        }else if(length>=10 && length <=15){
            updateSize();
            loopView.setTextSize(13f);
            System.out.println("10到15之间");
        }else if(length>15 && length <=20){
            updateSize();
            loopView.setTextSize(11f);
            System.out.println("15到20之间");
        }else {
            updateSize();
            loopView.setTextSize(8f);
            System.out.println("大于20");
        }
    }

    /**
     * Uses the same length-to-size table as setSize but does not reload the items. setData calls
     * it right after it has filled the second wheel.
     */
    private void initSize(String s){
        int length = s.length();
        System.out.println(s+"===>length=====》"+length);
        if(length < 10){
            loopView.setTextSize(15f);
            System.out.println("小于10");
        }else if(length>=10 && length <=15){
            loopView.setTextSize(13f);
            System.out.println("10到15之间");
        }else if(length>15 && length <=20){
            loopView.setTextSize(11f);
            System.out.println("15到20之间");
        }else {
            loopView.setTextSize(8f);
            System.out.println("大于20");
        }
    }

    /**
     * 更新字体大小
     */
    private void updateSize(){
        // Both positions are read before setItems and the child position is set again afterwards,
        // so the user's choice is put back after the list is replaced.
        int position = loopView.getSelectedItem();
        int parentPosition = loopViewParent.getSelectedItem();
        ArrayList<String> list = listString.get(parentPosition);
        loopView.setItems(list);
        loopView.setCurrentPosition(position);
    }

    /**
     * 加载数据
     */
    private void initData() {
    }

    /**
     * Expects listParent and list to line up by index, with at least one group whose first entry
     * exists. The first group's first area is read, so an empty list or an empty first group
     * throws from get(0).
     */
    public void setData(ArrayList<String> listParent,ArrayList<ArrayList<VpnInfoBean.DataBean>> list){

        ArrayList<String> areas;
        // listString is rebuilt from scratch so earlier calls leave no stale groups; listParent
        // and list are kept by reference.
        this.listString.clear();
        this.listParent = listParent;
        this.list = list;
        // Example: groups of two beans and one bean give listString two entries, holding two area
        // strings and one, in the same order.
        for (ArrayList<VpnInfoBean.DataBean> arrayList:list){
            areas = new ArrayList<String>();
            for (VpnInfoBean.DataBean dataBean:arrayList){
                areas.add(dataBean.getArea());
            }
            this.listString.add(areas);
        }
        singleColumn = false;
        twoColumns = true;
        threeColumns = false;

        loopViewParent.setVisibility(VISIBLE);
        loopView.setVisibility(VISIBLE);
        loopViewChild.setVisibility(GONE);
        loopViewParent.setItems(listParent);
        loopViewParent.setCurrentPosition(0);
        ArrayList<String> firstAreas = this.listString.get(0);
        loopView.setItems(firstAreas);
        loopView.setCurrentPosition(0);
        String s = firstAreas.get(0);  //默认选第一个地址
        initSize(s);
    }

    /**
     * 设置数据
     */
    public void setData(ArrayList<VpnBean> vpnList) {
        // Only the first wheel is shown and listString is left as it is. In this mode the first
        // wheel's listener does nothing and getSelected returns null.
        this.vpnList = vpnList;
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < vpnList.size(); i++) {
            list.add(vpnList.get(i).getArea());
        }
        this.listParent = list;
        singleColumn = true;
        twoColumns = false;
        threeColumns = false;
        /**
         * 一级可见
         */
        loopViewParent.setVisibility(VISIBLE);
        loopView.setVisibility(GONE);
        loopViewChild.setVisibility(GONE);
        loopViewParent.setItems(list);
    }

    /**
     * 不循环
     */
    public void setNoLoop(){
        // Turns off wrap-around on all three wheels, whether or not they are visible.
        loopViewParent.setNotLoop();
        loopView.setNotLoop();
        loopViewChild.setNotLoop();
    }

    /**
     * 加载布局
     */
    private void initView() {
        // Inflated with a null root, so layout params that fill this LinearLayout are set by hand
        // before the view is added.
        View view = View.inflate(getContext(), R.layout.view_picker, null);
        loopViewParent = view.findViewById(R.id.loopView_parent_pickerview);
        loopView = view.findViewById(R.id.loopView_pickerview);
        loopViewChild = view.findViewById(R.id.loopView_chil_pickerview);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        addView(view);
    }

    /**
     * 获取数据
     */
    public VpnInfoBean.DataBean getSelected() {

        VpnInfoBean.DataBean bean = null;

        // Returns null outside two-column mode. Otherwise both positions index list directly:
        // parent 1 and child 0 return the first bean of the second group.
        if (twoColumns) {
            int parentPosition = loopViewParent.getSelectedItem();
            int position = loopView.getSelectedItem();
            bean = list.get(parentPosition).get(position);
        }
        return bean;
    }
}
