/*
 * Sends prepared OkHttp requests on the one shared client and routes each outcome back to a
 * DisposeDataHandle's listener on the main thread. send enqueues the call, so the network work and
 * any Gson parsing run on OkHttp's own threads. Every branch then ends in deliver, which posts to
 * a main-looper Handler and picks onSuccess or onFailure. The connection pool belongs to that
 * single static client, which is why the tests empty it whenever they redirect traffic.
 */
package okhttp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp.exception.OkHttpException;
import okhttp.listener.DisposeDataHandle;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one OkHttpClient of the app. get and post send a request and hand the reply to the
 * DisposeDataHandle's listener on the main thread.
 */
public class CommonOkHttpClient {
    /**
     * Both codes are negative so they can't be mistaken for an HTTP status; a non-2xx reply passes
     * its own status as the code instead.
     */
    private static final int NETWORK_ERROR = -1;
    private static final int JSON_ERROR = -2;
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();
    private static final Handler mDeliveryHandler = new Handler(Looper.getMainLooper());

    public static OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static Call get(Request request, DisposeDataHandle handle) {
        return send(request, handle);
    }

    public static Call post(Request request, DisposeDataHandle handle) {
        return send(request, handle);
    }

    private static Call send(Request request, final DisposeDataHandle handle) {
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(handle, false, new OkHttpException(NETWORK_ERROR, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check so a failed reply still hands its text
                // on, e.g. a 404 with body "nf" becomes onFailure(OkHttpException(404, "nf")).
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    deliver(handle, false, new OkHttpException(response.code(), body));
                } else if (handle.mClass == null) {
                    deliver(handle, true, body);
                } else {
                    try {
                        // Any runtime exception from Gson, such as malformed JSON, becomes
                        // onFailure with code -2 and the raw body.
                        deliver(handle, true, new Gson().fromJson(body, handle.mClass));
                    } catch (RuntimeException e) {
                        deliver(handle, false, new OkHttpException(JSON_ERROR, body));
                    }
                }
            }
        });
        return call;
    }

    private static void deliver(final DisposeDataHandle handle, final boolean success, final Object result) {
        mDeliveryHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    handle.mListener.onSuccess(result);
                } else {
                    handle.mListener.onFailure(result);
                }
            }
        });
    }
}
