/*
 * Stand-in for com.iflytek.cloud.RecognizerResult of the iFlytek speech SDK: the service's JSON
 * result of one recognition.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String mJson;

    public RecognizerResult(String json) {
        mJson = json;
    }

    public String getResultString() {
        return mJson;
    }
}
