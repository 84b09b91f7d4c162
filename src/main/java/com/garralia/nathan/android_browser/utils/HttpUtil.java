/*
 * Builds and sends asynchronous HTTP calls to the app's server endpoints, and turns a response
 * body into text. Most methods follow the same steps. They take the client shared through
 * CommonOkHttpClient and fill a url-encoded form with their arguments. They attach a
 * Proxy-Authorization header made by Credentials.basic from the given name and password, POST to
 * an address taken from Constant, and enqueue the call. Nothing is returned. The result normally
 * reaches the caller's okhttp3.Callback on an OkHttp worker thread rather than the Android main
 * thread, so callbacks must hand UI work back themselves. The class keeps no state, so the methods
 * can be called in any order, and response2String is meant for use inside such a callback.
 */
package com.garralia.nathan.android_browser.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import okhttp.CommonOkHttpClient;

import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {


    /**
     * Reports a visit by posting source_id, platform and client_version to UPDATE_DOMAIN_VISITS.
     * FormBody keeps the order of the add calls, so the body reads
     * source_id=...&platform=...&client_version=..., with each value percent-encoded.
     */
    public static void sendOkHttpRequestupdate_domain_visits(String source_id,String platform,String client_version,String authorizationName,String authorizationPassword, okhttp3.Callback callback) {

        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();

        // Credentials.basic joins name and password with a colon, Base64-encodes the result and
        // puts the word Basic in front. For name a and password b the header value is Basic YTpi.
        // Every method below that takes credentials builds its header the same way.
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        formBodyBuilder.add("source_id", source_id);
        formBodyBuilder.add("platform", platform);
        formBodyBuilder.add("client_version", client_version);
        RequestBody formBody = formBodyBuilder.build();
        // By the HTTP standard, Proxy-Authorization is read by a proxy between the app and the
        // server. Posting a FormBody sets the Content-Type to application/x-www-form-urlencoded.
        Request request = new Request.Builder().url(Constant.UPDATE_DOMAIN_VISITS).addHeader("Proxy-Authorization", authorizationStr).post(formBody).build();
        // enqueue returns at once and the request runs on OkHttp's dispatcher. Exactly one of
        // onResponse or onFailure is then called, and a non-2xx status still arrives in
        // onResponse, so callers must check response.code() themselves.
        client.newCall(request).enqueue(callback);


    }



    /**
     * Posts latest_time, platform, client_version and brand to GET_DOMAIN_LIST. Here the header is
     * added before the URL is set, which changes nothing because Request.Builder keeps them apart
     * until build().
     */
    public static void sendOkHttpRequestGetRefuse(String latest_time,String platform,String client_version ,String brand, String authorizationName,String authorizationPassword, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("latest_time", latest_time);
        formBodyBuilder.add("platform", platform);
        formBodyBuilder.add("client_version", client_version);
        formBodyBuilder.add("brand", brand);
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().addHeader("Proxy-Authorization", authorizationStr).url(Constant.GET_DOMAIN_LIST).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Posts a single email field to CHECKEMAIL_ADDRESS. The address is not checked here, so any
     * string is sent as given.
     */
    public static void sendOkHttpRequestCheckEmail (String email, String authorizationName, String authorizationPassword, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        formBodyBuilder.add("email", email);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().addHeader("Proxy-Authorization", authorizationStr).url(Constant.CHECKEMAIL_ADDRESS).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Posts email and type to GETAUTOCODE_ADDRESS. type is forwarded unchanged and is not checked
     * against any set of values in this method.
     */
    public static void sendOkHttpRequestAUTOCODE (String email,String type, String authorizationName, String authorizationPassword, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        FormBody.Builder  formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("email",email);
        formBodyBuilder.add("type",type);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().addHeader("Proxy-Authorization", authorizationStr).url(Constant.GETAUTOCODE_ADDRESS).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Registers an account. The email argument is sent in the username field, next to password and
     * brand.
     */
    public static void sendOkHttpRequestRegist (String email, String pwd, String brand,String authorizationName, String authorizationPassword, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        formBodyBuilder.add("username", email);
        formBodyBuilder.add("password", pwd);
        formBodyBuilder.add("brand", brand);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().addHeader("Proxy-Authorization", authorizationStr).url(Constant.REGIST_ADDRESS).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Logs in with the email in the username field and a fixed type of ANDROID. Unlike
     * registration, no brand is sent.
     */
    public static void sendOkHttpRequestLogin (String email, String pwd,String authorizationName, String authorizationPassword, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        formBodyBuilder.add("username", email);
        formBodyBuilder.add("password", pwd);
        formBodyBuilder.add("type", "ANDROID");
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().addHeader("Proxy-Authorization", authorizationStr).url(Constant.LOGIN_ADDRESS).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Fetches the profile for the user named by id plus token. The same pair is posted by the
     * update, password-change, logout, collection and logged-in VPN methods below.
     */
    public static void sendOkHttpRequestUserInfo (String id, String token,String authorizationName, String authorizationPassword, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        formBodyBuilder.add("id", id);
        formBodyBuilder.add("token", token);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().addHeader("Proxy-Authorization", authorizationStr).url(Constant.GET_USER_INFO_ADDRESS).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * userName goes to name, gender to sex and headerUrl to profile_photo. All three are posted on
     * every call, together with id and token.
     */
    public static void sendOkHttpRequestUpDateUserInfo (String id, String token,String userName, String gender, String headerUrl, String authorizationName, String authorizationPassword, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        formBodyBuilder.add("id", id);
        formBodyBuilder.add("token", token);
        formBodyBuilder.add("name", userName);
        formBodyBuilder.add("sex", gender);
        formBodyBuilder.add("profile_photo", headerUrl);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().addHeader("Proxy-Authorization", authorizationStr).url(Constant.UPDATE_USER_INFO_ADDRESS).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Resets a password with no id or token. It posts email, the new password, and code in the
     * captcha field.
     */
    public static void sendOkHttpRequestResetPassword (String email, String pwd, String code ,String authorizationName, String authorizationPassword, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        formBodyBuilder.add("email", email);
        formBodyBuilder.add("password", pwd);
        formBodyBuilder.add("captcha", code);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().addHeader("Proxy-Authorization", authorizationStr).url(Constant.RESET_PASSWORD).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * nPwd goes to new_password and oPwd to old_password. Both are plain strings, so swapping the
     * two arguments at a call site compiles and silently swaps their meaning.
     */
    public static void sendOkHttpRequestChangePassword (String id, String nPwd,String oPwd,String token,String authorizationName, String authorizationPassword, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        formBodyBuilder.add("id", id);
        formBodyBuilder.add("new_password", nPwd);
        formBodyBuilder.add("old_password", oPwd);
        formBodyBuilder.add("token", token);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().addHeader("Proxy-Authorization", authorizationStr).url(Constant.CHANGE_PASSWORD).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Posts id and token to EXIT_LOGIN. Any locally stored token is left as it is; clearing it is
     * up to the caller.
     */
    public static void sendOkHttpRequestExitLogin (String id, String token,String authorizationName, String authorizationPassword, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        formBodyBuilder.add("id", id);
        formBodyBuilder.add("token", token);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().addHeader("Proxy-Authorization", authorizationStr).url(Constant.EXIT_LOGIN).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * data is posted as the single bar_list field. It is url-encoded like any other form value, so
     * the caller passes it already serialized and unencoded.
     */
    public static void sendOkHttpRequestUpLoadCollectionList (String id, String token, String data, String authorizationName, String authorizationPassword, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        formBodyBuilder.add("id", id);
        formBodyBuilder.add("token", token);
        formBodyBuilder.add("bar_list", data);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().addHeader("Proxy-Authorization", authorizationStr).url(Constant.UPLOAD_COLLECTION_LIST).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }


    /**
     * Posts only id and token to GET_COLLECTION_LIST. The list comes back in the response body,
     * which response2String can read.
     */
    public static void sendOkHttpRequestDownLoadCollectionList (String id, String token,String authorizationName, String authorizationPassword, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        formBodyBuilder.add("id", id);
        formBodyBuilder.add("token", token);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().addHeader("Proxy-Authorization", authorizationStr).url(Constant.GET_COLLECTION_LIST).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Checks for an update by posting the fixed type ANDROID with brand. No version number is
     * sent, so any comparison with the installed version happens outside this method.
     */
    public static void sendOkHttpRequestCheckUpDate (String brand ,String authorizationName, String authorizationPassword, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        formBodyBuilder.add("type", "ANDROID");
        formBodyBuilder.add("brand", brand);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().addHeader("Proxy-Authorization", authorizationStr).url(Constant.CHECK_UPDATE).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }

    //将图片文件上传至服务器
    public static void sendOkHttpRequestUpLoadFile(File file , String data, String extra, String authorizationName, String authorizationPassword,okhttp3.Callback callback ){

        // A new client with OkHttp defaults is built on each upload, instead of taking the shared
        // one from CommonOkHttpClient. So whatever the shared client is configured with does not
        // apply to this request, and this call shares no connection pool with the others.
        OkHttpClient client = new OkHttpClient.Builder().build();
        RequestBody requestBody;
        // FORM makes the body multipart/form-data, where each part carries a field name and, for
        // files, a file name.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The single file is wrapped in a list so the loop can number its parts. With one element,
        // the only field name it can produce is image0.
        List<File> files = new ArrayList<>();
        files.add(file);
        // i counts the parts actually added and supplies the index in each field name.
        int i = 0 ;
        for (File f : files) {
            // A missing file is skipped without error. With the single file here that leaves no
            // parts, which MultipartBody.Builder.build() refuses, so that case goes to the
            // callback's onFailure below at once, on the caller's thread and with a null call.
            if (!f.exists()  ) {
                continue;
            }
            // Each existing file becomes one part named image plus its index, with the file's own
            // name and the generic binary type application/octet-stream. The file content is read
            // from disk when the request is written, not at this point.
            builder.addFormDataPart("image" + i, f.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), f));
            i ++;
        }
        // Reached with i at zero only when the file did not exist, because the loop adds nothing
        // else.
        if (i == 0) {
            callback.onFailure(null, new FileNotFoundException(file.getPath()));
            return;
        }
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        requestBody = builder.build();
        // Two authorization headers go out: Authorization with a Client-ID value, and
        // Proxy-Authorization as in the other methods. header replaces any earlier value of that
        // name, while addHeader appends another one.
        Request request = new Request.Builder()
                .header("Authorization", "Client-ID " + "...")
                .addHeader("Proxy-Authorization", authorizationStr)
                .url(Constant.UPLOAD_IMAGE_ADDRESS)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(callback);


}


    /**
     * Lists VPN nodes for a logged-in user. TextUtils.isEmpty is true for both null and an empty
     * string, so either one sends language=zh-cn, the same form a caller passing zh-cn would send.
     */
    public static void sendOkHttpRequestGetVpnListNode(String token, String id, String language,String authorizationName, String authorizationPassword, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("token", token);
        formBodyBuilder.add("id", id);
        if (TextUtils.isEmpty(language)){
            formBodyBuilder.add("language", "zh-cn");
        }else {
            formBodyBuilder.add("language", language);
        }
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().addHeader("Proxy-Authorization", authorizationStr).url(Constant.GET_VPN_NODE_LIST).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Asks CONNECTION_VPN_NODE to connect to nodeId, which is sent as node_id alongside token and
     * id.
     */
    public static void sendOkHttpRequestConnectionVpnNode(String token, String id, String nodeId,String authorizationName, String authorizationPassword, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("token", token);
        formBodyBuilder.add("id", id);
        formBodyBuilder.add("node_id", nodeId);
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().addHeader("Proxy-Authorization", authorizationStr).url(Constant.CONNECTION_VPN_NODE).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }




    /**
     * Cancels a node connection. It names the connection by proxyToken, sent as proxy_token, which
     * is a separate argument from the login token posted in the same form.
     */
    public static void sendOkHttpRequestCancelConnectionVpnNode(String token, String id, String proxyToken,String authorizationName, String authorizationPassword, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("token", token);
        formBodyBuilder.add("id", id);
        formBodyBuilder.add("proxy_token", proxyToken);
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().addHeader("Proxy-Authorization", authorizationStr).url(Constant.CANCEL_CONNECTION_VPN_NODE).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * No-login variant of the node list. The form holds only brand and language, with the same
     * zh-cn fallback, and no Proxy-Authorization header is added because the method takes no
     * credentials.
     */
    public static void sendOkHttpNoLoginRequestGetVpnListNode(String brand,String language, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("brand", brand);
        if (TextUtils.isEmpty(language)){
            formBodyBuilder.add("language", "zh-cn");
        }else {
            formBodyBuilder.add("language", language);
        }
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().url(Constant.NOLOGIN_GET_VPN_NODE_LIST).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }


    /**
     * No-login connection: posts brand and node_id. Like the list call above, it sends no
     * Proxy-Authorization header.
     */
    public static void sendOkHttpNoLoginRequestConnectionVpnNode(String nodeId,String brand, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("brand", brand);
        formBodyBuilder.add("node_id", nodeId);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().url(Constant.NOLOGIN_CONNECTION_VPN_NODE).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }



    /**
     * device_id is posted as alias_id, beside the fixed type ANDROID and an empty rom field. The
     * header is added after post() here, which gives the same request, because Request.Builder
     * collects method and headers independently before build().
     */
    public static void addDevice(String device_id, String authorizationName, String authorizationPassword, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("alias_id",device_id);
        formBodyBuilder.add("type","ANDROID");
        formBodyBuilder.add("rom","");
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().url(Constant.ADD_DEVICE).post(formBody).addHeader("Proxy-Authorization", authorizationStr).build();
        client.newCall(request).enqueue(callback);
    }





    /**
     * Cancels a no-login connection by proxy_token alone. Unlike the two no-login calls above, it
     * takes credentials and sends the Proxy-Authorization header.
     */
    public static void sendOkHttpNoLoginRequestCancelConnectionVpnNode(String proxyToken,String authorizationName, String authorizationPassword, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("proxy_token", proxyToken);
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().addHeader("Proxy-Authorization", authorizationStr).url(Constant.NOLOGIN_CANCEL_CONNECTION_VPN_NODE).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Posts the same three fields as the logged-in cancel request (token, id, proxy_token); only
     * the endpoint, CHECK_DURATION_VPN_NODE, differs.
     */
    public static void sendOkHttpRequestcheckDurationVpnNode(String token, String id, String proxyToken,String authorizationName, String authorizationPassword, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("token", token);
        formBodyBuilder.add("id", id);
        formBodyBuilder.add("proxy_token", proxyToken);
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().addHeader("Proxy-Authorization", authorizationStr).url(Constant.CHECK_DURATION_VPN_NODE).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }


    /**
     * Posts an empty form to a fixed test host instead of a Constant address, with only the
     * Proxy-Authorization header. An empty FormBody still carries the form Content-Type and has
     * zero length.
     */
    public static void sendOkHttpRequestvpnTest(String authorizationName, String authorizationPassword, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().addHeader("Proxy-Authorization", authorizationStr).url("http://www.test.com").post(formBody).build();
        client.newCall(request).enqueue(callback);
    }




    /**
     * This is the only request built here without post(). Request.Builder defaults to GET, so no
     * form is built. It calls a fixed public IP lookup address with a fixed User-Agent and the
     * Proxy-Authorization header.
     */
    public static void sendOkHttpRequestipAddress(String authenticationUsername, String authenticationPwd, okhttp3.Callback callback){
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        String authorizationStr = Credentials.basic(authenticationUsername, authenticationPwd);
        Request request = new Request.Builder()
                .header("User-Agent","fff")
                .addHeader("Proxy-Authorization",authorizationStr)
                .url("http://ip.taobao.com/service/getIpInfo.php?ip=myip")
                .build();
        client.newCall(request).enqueue(callback);

    }

    /**
     * Posts token, id and type to TOTAL_ONLINE_TIME. type is passed through unchecked.
     */
    public static void sendOkHttpRequestTotalOnLineTime(String token, String id,String type, String authorizationName, String authorizationPassword, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("token", token);
        formBodyBuilder.add("id", id);
        formBodyBuilder.add("type", type);
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().addHeader("Proxy-Authorization", authorizationStr).url(Constant.TOTAL_ONLINE_TIME).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }


    /**
     * Credentials come first in this parameter list. The version is posted as clientversion,
     * without the underscore the other methods use in client_version, so renaming it to match
     * would change the field the server receives.
     */
    public static void sendOkHttpRequestVersionStatistics(String authorizationName, String authorizationPassword, String company, String brand, String platform, String clientVersion, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("company", company);
        formBodyBuilder.add("brand", brand);
        formBodyBuilder.add("platform", platform);
        formBodyBuilder.add("clientversion", clientVersion);
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().addHeader("Proxy-Authorization", authorizationStr).url(Constant.VERSION_STATISTICS).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }


    /**
     * Sends a report about a page. It carries url, title and target_id, the client's ip, city,
     * network_type, isp and dns, then platform and client_version: ten form fields in all, with
     * credentials first in the parameter list.
     */
    public static void sendOkHttpRequestHiJackFeedBack(String authorizationName, String authorizationPassword , String url, String title ,String targetId, String ip, String city, String networkType,
                                                       String isp, String dns, String platform, String clientVersion, okhttp3.Callback callback) {
        OkHttpClient client = CommonOkHttpClient.getOkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("target_id", targetId);
        formBodyBuilder.add("ip", ip);
        formBodyBuilder.add("url", url);
        formBodyBuilder.add("title", title);
        formBodyBuilder.add("city", city);
        formBodyBuilder.add("network_type", networkType);
        formBodyBuilder.add("isp", isp);
        formBodyBuilder.add("dns", dns);
        formBodyBuilder.add("platform", platform);
        formBodyBuilder.add("client_version", clientVersion);
        String authorizationStr = Credentials.basic(authorizationName, authorizationPassword);
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().addHeader("Proxy-Authorization", authorizationStr).url(Constant.HiJack_FEEDBACK).post(formBody).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     *
     *  响应的body转换为字符串
     * @param response
     * @return
     */
    public static String  response2String(Response response) {

        // The body is read as a stream. An OkHttp response body can be consumed only once, so
        // after this call it is used up for any other reader.
        InputStream in = null;
        in = response.body().byteStream();

        // InputStreamReader without a charset uses the platform default, which on Android is
        // UTF-8, whatever charset the response declares.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuffer sb = new StringBuffer();

        try {
            // readLine strips each line terminator and the loop appends the lines directly, so a
            // body of a, newline, b comes back as ab. JSON parses the same afterwards, but any
            // text whose line breaks matter changes.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                sb.append(line);
            }

        } catch (IOException e) {
            // On an I/O error the text read so far is returned, not null, so a cut-off body
            // reaches the caller as a shorter string.
            e.printStackTrace();
            System.out.println("io 异常");
        }
        return sb.toString();

    }













}
