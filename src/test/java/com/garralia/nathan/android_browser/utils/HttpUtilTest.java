/*
 * Sends eleven HttpUtil requests to BackendStub at once and collects each reply string through one
 * shared callback. For every endpoint it then checks the form fields that the stub recorded for
 * its latest request, and the proxy credential header. Replies arrive on OkHttp's threads, so
 * mReplies is written only under the instance lock and await returns a copy of it.
 */
package com.garralia.nathan.android_browser.utils;

import static org.junit.Assert.assertEquals;

import com.garralia.nathan.android_browser.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** The requests of HttpUtil that no screen sends yet reach the backend with their form and headers. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    private final List<String> mReplies = new ArrayList<>();
    private final Callback mCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            add("failed: " + e);
        }

        @Override
        public void onResponse(Call call, Response response) {
            add(HttpUtil.response2String(response));
        }
    };

    /**
     * Synchronized because callbacks can run on several threads at once and ArrayList is not
     * thread-safe.
     */
    private synchronized void add(String reply) {
        mReplies.add(reply);
    }

    /**
     * Polls for up to 200 × 50 ms = 10 s. If fewer replies than count arrive, it returns what
     * there is and the size assertion fails.
     */
    private List<String> await(int count) throws InterruptedException {
        for (int i = 0; i < 200 && mReplies.size() < count; i++) {
            Thread.sleep(50);
        }
        synchronized (this) {
            return new ArrayList<>(mReplies);
        }
    }

    /** The fields of the last request received at name, after checking its proxy credentials. */
    private static String form(String name) {
        // Only the last request counts, so earlier requests to the same endpoint don't matter. If
        // none was recorded, the get fails.
        List<Map<String, String>> all = BackendStub.received(name);
        Map<String, String> last = all.get(all.size() - 1);
        // The message is the endpoint name, so a failure says which request carried the wrong
        // credentials.
        assertEquals(name, "Basic YmgtYXBwOnB3", last.get("header:proxy-authorization"));
        Map<String, String> form = new LinkedHashMap<>();
        // Entries whose keys start with "header:" are headers and are dropped. LinkedHashMap keeps
        // the stub's recorded order, which the expected strings rely on.
        for (Map.Entry<String, String> e : last.entrySet()) {
            if (!e.getKey().startsWith("header:")) {
                form.put(e.getKey(), e.getValue());
            }
        }
        return form.toString();
    }

    @Test
    public void eachRequestReachesTheBackendWithItsFormAndCredentials() throws Exception {
        BackendStub.start();
        // The same credentials go with every call, so one expected header in form() covers all
        // eleven requests.
        String n = "bh-app", p = "pw";
        HttpUtil.sendOkHttpRequestupdate_domain_visits("s1", "android", "2.0", n, p, mCallback);
        HttpUtil.sendOkHttpRequestGetRefuse("0", "android", "2.0", "bh", n, p, mCallback);
        HttpUtil.sendOkHttpRequestCheckUpDate("bh", n, p, mCallback);
        HttpUtil.sendOkHttpRequestDownLoadCollectionList("7", "tk", n, p, mCallback);
        HttpUtil.addDevice("reg-1", n, p, mCallback);
        HttpUtil.sendOkHttpRequestcheckDurationVpnNode("tk", "7", "pt", n, p, mCallback);
        HttpUtil.sendOkHttpRequestvpnTest(n, p, mCallback);
        HttpUtil.sendOkHttpRequestipAddress(n, p, mCallback);
        HttpUtil.sendOkHttpRequestTotalOnLineTime("tk", "7", "vpn", n, p, mCallback);
        HttpUtil.sendOkHttpRequestVersionStatistics(n, p, "xxx", "bh", "android", "2.0", mCallback);
        HttpUtil.sendOkHttpRequestHiJackFeedBack(n, p, "http://a.example/", "A", "201", "1.2.3.4", "Shenzhen",
                "wifi", "isp", "8.8.8.8", "android", "2.0", mCallback);
        List<String> replies = await(11);
        assertEquals(11, replies.size());
        // response2String reads each reply: bar_list and check_duration refuse a token nobody was given
        assertEquals(replies.toString(), 2, Collections.frequency(replies, "{\"code\":419}"));
        // 2 + 7 accounts for 9 of the 11 replies; the other two have bodies checked by neither
        // count.
        assertEquals(replies.toString(), 7, Collections.frequency(replies, "{\"code\":200}"));

        assertEquals("{source_id=s1, platform=android, client_version=2.0}", form("update_domain_request"));
        assertEquals("{latest_time=0, platform=android, client_version=2.0, brand=bh}", form("domain_list"));
        assertEquals("{type=ANDROID, brand=bh}", form("version"));
        assertEquals("{id=7, token=tk}", form("bar_list"));
        // An empty rom value is sent as a field with no text.
        assertEquals("{alias_id=reg-1, type=ANDROID, rom=}", form("add_device"));
        assertEquals("{token=tk, id=7, proxy_token=pt}", form("check_duration"));
        // vpnTest sends no form fields at all.
        assertEquals("{}", form("www.test.com"));
        assertEquals("{ip=myip}", form("getIpInfo.php"));
        // The IP lookup must also carry the user agent "fff".
        assertEquals("fff", BackendStub.received("getIpInfo.php").get(BackendStub.received("getIpInfo.php").size() - 1).get("header:user-agent"));
        assertEquals("{token=tk, id=7, type=vpn}", form("update_user_online_time"));
        assertEquals("{company=xxx, brand=bh, platform=android, clientversion=2.0}", form("log_client_launch"));
        assertEquals("{target_id=201, ip=1.2.3.4, url=http://a.example/, title=A, city=Shenzhen, network_type=wifi, "
                + "isp=isp, dns=8.8.8.8, platform=android, client_version=2.0}", form("target_domain_info"));
    }
}
