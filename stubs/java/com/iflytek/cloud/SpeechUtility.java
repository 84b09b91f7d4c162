/*
 * Stand-in for com.iflytek.cloud.SpeechUtility of the iFlytek speech SDK (not served by any
 * registry): a plain stand-in; the speech service it would set up is SpeechRecognizer's.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    /**
     * The params string, which carries the app id for the SDK, is ignored here.
     */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
