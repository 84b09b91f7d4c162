/*
 * Stand-in for cn.jpush.android.api.JPushMessage (JPush push service, which no registry serves):
 * the result of an alias, tag or mobile-number operation, as JPushMessageReceiver hands it over.
 */
package cn.jpush.android.api;

public class JPushMessage {
    private final String mAlias;

    public JPushMessage(String alias) {
        mAlias = alias;
    }

    public String getAlias() {
        return mAlias;
    }
}
