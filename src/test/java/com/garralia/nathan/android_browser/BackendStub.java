/*
 * Gives tests one entry point to the backend server, which runs outside Robolectric's sandboxes,
 * by calling its static methods reflectively through call. start routes the app's HTTP traffic to
 * that server through the JVM proxy properties. answeringWith swaps that proxy port for a
 * throwaway server for the length of one step. start must run first, because answeringWith reads
 * and later restores the proxy port that start set.
 */
package com.garralia.nathan.android_browser;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import okhttp.CommonOkHttpClient;

/**
 * Test access to the backend stand-in (stubs/backend/backend/BackendServer.java).
 * <p>
 * Call {@link #start()} at the start of a test (or in @Before): it starts the stand-in once per JVM
 * and sets http.proxyHost=127.0.0.1 and http.proxyPort=its port, so the app's OkHttp and
 * HttpURLConnection requests to Constant's hosts, ip.taobao.com and ip.chinaz.com reach it.
 * The server class is loaded by the system class loader, so every Robolectric sandbox shares
 * the one server and its state; always go through this class, never reference backend.* directly.
 * <p>
 * Settings are system properties read at each request, so a test may change them and should clear
 * them afterwards: backend.country (getIpInfo.php's country id, CN by default), backend.vpn_limit
 * (open VPN connections allowed, 3 by default), backend.line_choice ("true": login hands out
 * select_permission). State persists across tests: use fresh e-mails, or {@link #reset()}.
 */
public final class BackendStub {

    /** Starts the stand-in if needed and points the JVM's http proxy at it; returns its port. */
    public static int start() {
        return (Integer) call("start");
    }

    /**
     * The requests the stand-in received at a path's last segment (e.g. "add_device",
     * "getIpInfo.php", or the host for a URL without path, e.g. "www.test.com"), oldest first.
     * Each map holds the request's query and form fields by name, and each header under
     * "header:" + its lower-case name (e.g. "header:proxy-authorization").
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> received(String name) {
        return (List<Map<String, String>>) call("received", name);
    }

    /** Forgets users, captchas, VPN connections, photos and received requests. */
    public static void reset() {
        call("reset");
    }

    /** What a test runs while {@link #answeringWith} answers in place of the stand-in. */
    public interface Step {
        void run() throws Exception;
    }

    /**
     * Runs step while the app's requests reach, in place of the stand-in, a server of the test's
     * own that answers each request's path with status and answer(path); then points them back.
     */
    public static void answeringWith(int status, Function<String, String> answer, Step step) throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The answer function sees only the path, never the query, and its bytes use the
            // platform's default charset.
            byte[] out = answer.apply(ex.getRequestURI().getPath()).getBytes();
            // An empty answer gives length 0, which this API treats as a chunked reply of no
            // bytes.
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        String port = System.getProperty("http.proxyPort");
        // Only the port changes; the proxy host that start set stays 127.0.0.1.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // Pooled connections would still lead to the old proxy, so the pool is emptied both before
        // and after the step.
        CommonOkHttpClient.getOkHttpClient().connectionPool().evictAll();
        try {
            step.run();
        } finally {
            System.setProperty("http.proxyPort", port);
            CommonOkHttpClient.getOkHttpClient().connectionPool().evictAll();
            server.stop(0);
        }
    }

    /**
     * The system class loader yields the single copy that all sandboxes share. Every argument is a
     * String, so the method is looked up with that many String parameters. An exception thrown
     * inside it surfaces wrapped in IllegalStateException.
     */
    private static Object call(String method, String... args) {
        try {
            Class<?> server = Class.forName("backend.BackendServer", true, ClassLoader.getSystemClassLoader());
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            return server.getMethod(method, types).invoke(null, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
