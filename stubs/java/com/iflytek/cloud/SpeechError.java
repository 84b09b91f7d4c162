/*
 * Stand-in for com.iflytek.cloud.SpeechError of the iFlytek speech SDK: an error code of the
 * speech service (10118: nothing was heard).
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int mErrorCode;

    public SpeechError(int errorCode) {
        super("speech error " + errorCode);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
