/*
 * Stand-in for com.iflytek.cloud.SpeechRecognizer of the iFlytek speech SDK (the speech service
 * and the microphone, not served by any registry): a plain stand-in. What it hears is the system
 * property "iflytek.heard": a session hands that phrase over as the service's JSON result (one
 * "ws" entry per word) and ends; with nothing to hear it reports error 10118.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    public static final String HEARD = "iflytek.heard";
    private static final int ERROR_NO_SPEECH = 10118;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** initListener is the SDK's InitListener; the app passes null. */
    public static SpeechRecognizer createRecognizer(Context context, Object initListener) {
        // Always gives a recognizer and never calls the listener. The SDK gives null when
        // SpeechUtility.createUtility has not run first.
        return new SpeechRecognizer();
    }

    /** The stand-in listens the same way whatever the parameters. */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        stopListening();
        final String heard = System.getProperty(HEARD, "").trim();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (heard.isEmpty()) {
                    listener.onEndOfSpeech();
                    listener.onError(new SpeechError(ERROR_NO_SPEECH));
                    return;
                }
                listener.onVolumeChanged(Math.min(30, heard.length()), heard.getBytes());
                listener.onVolumeChanged(0, new byte[0]);
                listener.onEndOfSpeech();
                // as with the SDK, the service's result comes after the end of speech
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(new RecognizerResult(toResultJson(heard)), true);
                    }
                });
            }
        });
        return 0;
    }

    /** Ends the running session: its callbacks not yet delivered are dropped. */
    public void stopListening() {
        // In this stub a pending result is dropped as well. In the SDK, stopListening only ends
        // recording and the result still arrives, while cancel drops it.
        mHandler.removeCallbacksAndMessages(null);
    }

    /** Cancels the running session: its callbacks not yet delivered are dropped. */
    public void cancel() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /** Frees the recognizer; the stand-in holds nothing more than its session. */
    public boolean destroy() {
        cancel();
        return true;
    }

    // {"sn":1,"ls":true,"ws":[{"cw":[{"w":"hello ","sc":0}]},{"cw":[{"w":"world","sc":0}]}]}
    private static String toResultJson(String heard) {
        try {
            JSONArray ws = new JSONArray();
            for (String word : heard.split("(?<= )")) {
                JSONObject cw = new JSONObject().put("w", word).put("sc", 0);
                ws.put(new JSONObject().put("cw", new JSONArray().put(cw)));
            }
            return new JSONObject().put("sn", 1).put("ls", true).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
