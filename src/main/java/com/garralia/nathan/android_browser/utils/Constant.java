/*
 * Holds app-wide configuration as static fields: a database version number, service endpoint
 * strings and a download folder path. Most endpoint strings are assembled in the static block by
 * appending a versioned path to generalhost, so they exist as soon as the class is first used.
 * Every field except SHARE is non-final, so any code can reassign it at run time.
 */
package com.garralia.nathan.android_browser.utils;

import android.os.Environment;

public class Constant {

    public static int dbVersion = 4; //数据库版本号

    /**
     * 版本更新地址
     */
    public static String VERSION_HOST_ADDRESS = "http://client-protection.example/protection/client/getVersion";
    /**
     * 域名黑名单地址
     */
    public static String REFUSE_HOST_ADDRESS = "http://client-protection.example/protection/client/getDomains";

    /**
     * 获取验证码地址
     */
    public static String GETAUTOCODE_ADDRESS;
    /**
     * 验证邮箱地址
     */
    public static String CHECKEMAIL_ADDRESS;
    /**
     * 注册地址
     */
    public static String REGIST_ADDRESS;
    /**
     * 登录地址
     */
    public static String LOGIN_ADDRESS;
    /**
     * 获取用户信息地址
     */
    public static String GET_USER_INFO_ADDRESS;
    /**
     * 上传用户头像地址
     */
    public static String UPLOAD_IMAGE_ADDRESS;
    /**
     * 更新用户信息地址
     */
    public static String UPDATE_USER_INFO_ADDRESS;

    /**
     * 更改密码（忘记密码）
     */
    public static String RESET_PASSWORD;
    /**
     * 更改密码
     */
    public static String CHANGE_PASSWORD;
    /**
     * 退出登录
     */
    public static String EXIT_LOGIN;
    /**
     * 检查更新
     */
    public static String CHECK_UPDATE;
    /**
     * 获取收藏夹数据
     */
    public static String GET_COLLECTION_LIST;
    /**
     * 上传收藏夹
     */
    public static String UPLOAD_COLLECTION_LIST;
    /**
     * 获取域名列表
     */
    public static String GET_DOMAIN_LIST;
    /**
     * 更新域名页面请求统计
     */
    public static String UPDATE_DOMAIN_VISITS;
    /**
     * 获取vpn节点列表
     */
    public static String GET_VPN_NODE_LIST;
    /**
     * 连接vpn
     */
    public static String CONNECTION_VPN_NODE;
    /**
     * 取消连接vpn
     */
    public static String CANCEL_CONNECTION_VPN_NODE;
    /**
     * 无登录用户获取vpn节点列表
     */
    public static String NOLOGIN_GET_VPN_NODE_LIST;
    /**
     * 无登录用户连接vpn
     */
    public static String NOLOGIN_CONNECTION_VPN_NODE;
    /**
     * 无登录用户取消连接vpn
     */
    public static String NOLOGIN_CANCEL_CONNECTION_VPN_NODE;
    /**
     * 检查是否可以连接vpn
     */
    public static String CHECK_DURATION_VPN_NODE;
    /**
     * 上传总的在线时长
     */
    public static String TOTAL_ONLINE_TIME;
    /**
     * 上传启动次数
     */
    public static String VERSION_STATISTICS;
    /**
     * 劫持反馈
     */
    public static String HiJack_FEEDBACK;
    /**
     * 上传设备id
     */
    public static String ADD_DEVICE;

    /**
     * generalhost must stay declared above the static block. Static initializers run in text
     * order, so moving it below would leave it null when the block runs, and every address would
     * start with "null".
     */
    private static String generalhost = " http://api.app-backend.example";

    public static String COMPANY = "xxx";

    /**
     * SHARE is a final literal, not built from generalhost, so it is unaffected by the static
     * block.
     */
    public static final String SHARE = "http://api.app-backend.example/app/v1.0/share";//分享

    /**
     * 白名单
     */
    public static String WHITE_LIST;

    static {
        // Each address is generalhost plus a path. Most paths use v1.0, while the two node-list
        // endpoints use v1.2 and v1.1.
        GETAUTOCODE_ADDRESS = generalhost + "/app/v1.0/captcha";
        CHECKEMAIL_ADDRESS = generalhost + "/app/v1.0/check";
        REGIST_ADDRESS = generalhost + "/app/v1.0/register";
        LOGIN_ADDRESS = generalhost + "/app/v1.0/login";
        GET_USER_INFO_ADDRESS = generalhost + "/app/v1.0/user_info";
        UPLOAD_IMAGE_ADDRESS = generalhost + "/app/v1.0/upload_profile_photo";
        UPDATE_USER_INFO_ADDRESS = generalhost + "/app/v1.0/update_user_info";
        RESET_PASSWORD = generalhost + "/app/v1.0/reset_password";
        CHANGE_PASSWORD = generalhost + "/app/v1.0/update_password";
        EXIT_LOGIN = generalhost + "/app/v1.0/logout";
        CHECK_UPDATE = generalhost + "/app/v1.0/version";
        GET_COLLECTION_LIST = generalhost + "/app/v1.0/bar_list";
        UPLOAD_COLLECTION_LIST = generalhost + "/app/v1.0/update_bar";
        GET_DOMAIN_LIST = generalhost + "/app/v1.0/domain_list";
        UPDATE_DOMAIN_VISITS = generalhost + "/app/v1.0/update_domain_request";
        GET_VPN_NODE_LIST = generalhost + "/app/v1.2/user_node_list";
        CONNECTION_VPN_NODE = generalhost + "/app/v1.0/connection_vpn_node";
        CANCEL_CONNECTION_VPN_NODE = generalhost + "/app/v1.0/cancel_connection";
        NOLOGIN_GET_VPN_NODE_LIST = generalhost + "/app/v1.1/no_login_user_node_list";
        NOLOGIN_CONNECTION_VPN_NODE = generalhost + "/app/v1.0/no_login_connection_vpn_node";
        NOLOGIN_CANCEL_CONNECTION_VPN_NODE = generalhost + "/app/v1.0/no_login_cancel_connection";
        CHECK_DURATION_VPN_NODE = generalhost + "/app/v1.0/check_duration";
        TOTAL_ONLINE_TIME = generalhost + "/app/v1.0/update_user_online_time";
        VERSION_STATISTICS = generalhost + "/app/v1.0/log_client_launch";
        HiJack_FEEDBACK = generalhost + "/app/v1.0/target_domain_info";
        ADD_DEVICE = generalhost + "/app/v1.0/add_device";
        WHITE_LIST = generalhost + "/app/v1.0/list_web_url";
    }


    /**
     * Evaluated once, at class initialization, from the external storage root. The trailing slash
     * lets file names be appended directly.
     */
    public static String FILEPATH = Environment.getExternalStorageDirectory().toString() + "/myBrowserDownLoad/";


}
