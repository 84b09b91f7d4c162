/*
 * Declares the outcome callbacks a view implements for the no-login VPN steps: fetching a node,
 * connecting, disconnecting, and reaching the upper limit. The loading methods come from BaseView.
 */
package com.garralia.nathan.android_browser.mvp.view;

import com.garralia.nathan.android_browser.javaBean.NoLoginVpnBean;
import com.garralia.nathan.android_browser.mvp.mvpBase.BaseView;

public interface INoLoginConnectVpnView extends BaseView {

    void noLoginUpperLimit();

    /**
     * 获取Node节点信息成功
     *
     * @param dataBean 返回的参数
     */
    void noLoginGetNodeSuccess(NoLoginVpnBean.DataBean dataBean);

    /**
     * 获取Node节点信息失败
     */
    void noLoginGetNodeFail();

    /**
     * 连接Node成功
     */
    void noLoginConnectedNodeSuccess(String proxyToken);

    /**
     * 连接Node失败
     */
    void noLoginConnectedNodeFail();

    /**
     * 断开连接Node成功
     */
    void noLoginDisconnectedNodeSuccess();

    /**
     * 断开连接Node失败
     */
    void noLoginDisconnectedNodeFail();
}
