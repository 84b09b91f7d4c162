/*
 * Pairs a numeric failure code with a payload; CommonOkHttpClient passes it to onFailure as a
 * plain value rather than throwing it.
 */
package okhttp.exception;

/**
 * What a failed request hands to DisposeDataListener.onFailure: the HTTP status, or a negative
 * code for a network or parse error, and the message or reply body.
 */
public class OkHttpException extends Exception {
    private final int ecode;
    private final Object emsg;

    public OkHttpException(int ecode, Object emsg) {
        this.ecode = ecode;
        this.emsg = emsg;
    }

    public int getEcode() {
        return ecode;
    }

    public Object getEmsg() {
        return emsg;
    }
}
