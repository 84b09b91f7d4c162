/*
 * Rebuilds one entry of the bottom menu so its icon and label match both the current theme and
 * whether the entry is in use. The entry's existing isUsed flag is read and copied unchanged into
 * a new MenuItemBean, which replaces the old one in the caller's list. Night mode picks the nm_
 * drawables and day mode the plain ones. In most entries the unused state shows a _disable
 * drawable.
 */
package com.garralia.nathan.android_browser.utils;

import android.content.Context;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.javaBean.MenuItemBean;

import java.util.ArrayList;

/**
 * 使用状态切换菜单项
 */
public class BrowserBottomMenuUtils {

    /**
     * position must be 0 to 9 and within mMenuList. A position outside 0 to 9 matches no case, so
     * bean stays null and that null is what gets stored.
     */
    public static void setChangeMenuItem(Context mContext, int position, boolean isNightMode, ArrayList<MenuItemBean> mMenuList) {
        MenuItemBean bean = null;
        if (isNightMode) {
            //夜间模式
            switch (position) {
                // For the bookmark entry the label itself changes: uncollect when used,
                // add_bookmark when not.
                case 0:
                    //添加书签
                    bean = mMenuList.get(position).isUsed() ?
                            new MenuItemBean(R.drawable.nm_addbookmark, mContext.getString(R.string.uncollect), true) :
                            new MenuItemBean(R.drawable.nm_addbookmark_disable, mContext.getString(R.string.add_bookmark), false);
                    break;
                // The night-mode entry uses the nightmode drawable when used in both themes; only
                // the unused icon differs, nm_daymode here and nm_daymode_disable in day mode.
                case 1:
                    //夜间模式
                    bean = mMenuList.get(position).isUsed() ?
                            new MenuItemBean(R.drawable.nightmode, mContext.getString(R.string.night_mode), true) :
                            new MenuItemBean(R.drawable.nm_daymode, mContext.getString(R.string.night_mode), false);
                    break;
                // For refresh, rotation, share, downloads and language, only the icon reflects the
                // flag; the label is the same in both states.
                case 2:
                    //刷新
                    bean = mMenuList.get(position).isUsed() ?
                            new MenuItemBean(R.drawable.nm_refresh, mContext.getString(R.string.refresh), true) :
                            new MenuItemBean(R.drawable.nm_refresh_disable, mContext.getString(R.string.refresh), false);
                    break;
                case 3:
                    //锁定屏幕
                    bean = mMenuList.get(position).isUsed() ?
                            new MenuItemBean(R.drawable.nm_rotatescreen, mContext.getString(R.string.allow_rotating_screen), true) :
                            new MenuItemBean(R.drawable.nm_rotatescreen_disable, mContext.getString(R.string.allow_rotating_screen), false);
                    break;
                case 4:
                    //分享
                    bean = mMenuList.get(position).isUsed() ?
                            new MenuItemBean(R.drawable.nm_share, mContext.getString(R.string.share), true) :
                            new MenuItemBean(R.drawable.nm_share_disable, mContext.getString(R.string.share), false);
                    break;
                // The label joins the bookmark and history strings with a slash, e.g.
                // "Bookmarks/History".
                case 5:
                    //收藏历史
                    bean = mMenuList.get(position).isUsed() ?
                            new MenuItemBean(R.drawable.nm_bookmarkhistory, mContext.getString(R.string.bookmark) + "/" + mContext.getString(R.string.history), true) :
                            new MenuItemBean(R.drawable.nm_bookmarkhistory_disable, mContext.getString(R.string.bookmark) + "/" + mContext.getString(R.string.history), false);
                    break;
                // The label switches between traceless_mode when used and normal_mode when not.
                case 6:
                    //无痕
                    bean = mMenuList.get(position).isUsed() ?
                            new MenuItemBean(R.drawable.nm_incognito, mContext.getString(R.string.traceless_mode), true) :
                            new MenuItemBean(R.drawable.nm_incognito_disable, mContext.getString(R.string.normal_mode), false);
                    break;
                case 7:
                    //下载管理
                    bean = mMenuList.get(position).isUsed() ?
                            new MenuItemBean(R.drawable.nm_document, mContext.getString(R.string.download_manager), true) :
                            new MenuItemBean(R.drawable.nm_document_disable, mContext.getString(R.string.download_manager), false);
                    break;
                // Both icon and label switch: vpn_join with close_speed when used, vpn with
                // network_speed when not.
                case 8:
                    //VPN加速
                    bean = mMenuList.get(position).isUsed() ?
                            new MenuItemBean(R.drawable.nm_vpn_join, mContext.getString(R.string.close_speed), true) :
                            new MenuItemBean(R.drawable.nm_vpn, mContext.getString(R.string.network_speed), false);
                    break;
                case 9:
                    //语言设置
                    bean = mMenuList.get(position).isUsed() ?
                            new MenuItemBean(R.drawable.nm_language, mContext.getString(R.string.language_setting), true) :
                            new MenuItemBean(R.drawable.nm_language_disable, mContext.getString(R.string.language_setting), false);
                    break;
            }
        } else {
            //日间模式
            switch (position) {
                // The day branch mirrors the night branch case for case, using the drawables
                // without the nm_ prefix.
                case 0:
                    //添加书签
                    bean = mMenuList.get(position).isUsed() ?
                            new MenuItemBean(R.drawable.addbookmark, mContext.getString(R.string.uncollect), true) :
                            new MenuItemBean(R.drawable.addbookmark_disable, mContext.getString(R.string.add_bookmark), false);
                    break;
                case 1:
                    //夜间模式
                    bean = mMenuList.get(position).isUsed() ?
                            new MenuItemBean(R.drawable.nightmode, mContext.getString(R.string.night_mode), true) :
                            new MenuItemBean(R.drawable.nm_daymode_disable, mContext.getString(R.string.night_mode), false);
                    break;
                case 2:
                    //刷新
                    bean = mMenuList.get(position).isUsed() ?
                            new MenuItemBean(R.drawable.refresh, mContext.getString(R.string.refresh), true) :
                            new MenuItemBean(R.drawable.refresh_disable, mContext.getString(R.string.refresh), false);
                    break;
                case 3:
                    //锁定屏幕
                    bean = mMenuList.get(position).isUsed() ?
                            new MenuItemBean(R.drawable.rotatescreen, mContext.getString(R.string.allow_rotating_screen), true) :
                            new MenuItemBean(R.drawable.rotatescreen_disable, mContext.getString(R.string.allow_rotating_screen), false);
                    break;
                case 4:
                    //分享
                    bean = mMenuList.get(position).isUsed() ?
                            new MenuItemBean(R.drawable.share, mContext.getString(R.string.share), true) :
                            new MenuItemBean(R.drawable.share_disable, mContext.getString(R.string.share), false);
                    break;
                case 5:
                    //收藏历史
                    bean = mMenuList.get(position).isUsed() ?
                            new MenuItemBean(R.drawable.bookmarkhistory, mContext.getString(R.string.bookmark) + "/" + mContext.getString(R.string.history), true) :
                            new MenuItemBean(R.drawable.bookmarkhistory_disable, mContext.getString(R.string.bookmark) + "/" + mContext.getString(R.string.history), false);
                    break;
                case 6:
                    //无痕
                    bean = mMenuList.get(position).isUsed() ?
                            new MenuItemBean(R.drawable.incognito, mContext.getString(R.string.traceless_mode), true) :
                            new MenuItemBean(R.drawable.incognito_disable, mContext.getString(R.string.normal_mode), false);
                    break;
                case 7:
                    //下载管理
                    bean = mMenuList.get(position).isUsed() ?
                            new MenuItemBean(R.drawable.document, mContext.getString(R.string.download_manager), true) :
                            new MenuItemBean(R.drawable.document_disable, mContext.getString(R.string.download_manager), false);
                    break;
                case 8:
                    //VPN加速
                    bean = mMenuList.get(position).isUsed() ?
                            new MenuItemBean(R.drawable.vpn_join, mContext.getString(R.string.close_speed), true) :
                            new MenuItemBean(R.drawable.vpn, mContext.getString(R.string.network_speed), false);
                    break;
                case 9:
                    //语言设置
                    bean = mMenuList.get(position).isUsed() ?
                            new MenuItemBean(R.drawable.language, mContext.getString(R.string.language_setting), true) :
                            new MenuItemBean(R.drawable.language_disable, mContext.getString(R.string.language_setting), false);
                    break;
            }
        }
        // Stores a fresh bean at the same index; the previous bean object is no longer in the list
        // afterwards.
        mMenuList.set(position, bean);
    }

}
