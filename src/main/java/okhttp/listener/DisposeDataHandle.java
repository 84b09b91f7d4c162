/*
 * Both fields are public and read only when the reply arrives, so changes made before then decide
 * how that reply is handled.
 */
package okhttp.listener;

/**
 * A listener and the class that a reply is parsed into (null hands over the reply text).
 */
public class DisposeDataHandle {
    public DisposeDataListener mListener;
    public Class<?> mClass;

    public DisposeDataHandle(DisposeDataListener listener, Class<?> clazz) {
        this.mListener = listener;
        this.mClass = clazz;
    }
}
