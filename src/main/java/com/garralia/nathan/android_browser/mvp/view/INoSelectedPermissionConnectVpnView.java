/*
 * These are the callbacks RequestNoSelectedPermissionVpnPresenter calls on its attached view.
 * Get-node success carries the first node bean, connect success carries the proxy_token string,
 * and the upper-limit callback fires when connect or disconnect returns code 403. showLoading and
 * hideLoading are inherited from BaseView.
 */
package com.garralia.nathan.android_browser.mvp.view;

import com.garralia.nathan.android_browser.javaBean.VpnInfoBean;
import com.garralia.nathan.android_browser.mvp.mvpBase.BaseView;

public interface INoSelectedPermissionConnectVpnView extends BaseView {

    void noSelectedPermissionUpperLimit();

    /**
     * 获取Node节点信息成功
     *
     * @param dataBean
     */
    void noSelectedPermissionGetNodeSuccess(VpnInfoBean.DataBean dataBean);

    /**
     * 获取Node节点信息失败
     */
    void noSelectedPermissionGetNodeFail();

    /**
     * 连接Node成功
     */
    void noSelectedPermissionConnectedNodeSuccess(String proxyToken);

    /**
     * 连接Node失败
     */
    void noSelectedPermissionConnectedNodeFail();

    /**
     * 断开连接Node成功
     */
    void noSelectedPermissionDisconnectedNodeSuccess();

    /**
     * 断开连接Node失败
     */
    void noSelectedPermissionDisconnectedNodeFail();
}
