package com.tencent.android.tpush.horse.data;

/**
 * How a socket reached the push server: the server's address and the kind of proxy in between
 * (PROXY_NONE, PROXY_HTTP, any other value a plain relay proxy).
 */
public class StrategyItem {
    /**
     * Any other value counts as a plain relay proxy: isProxy() is true and isHttpProxy() is false.
     */
    public static final int PROXY_NONE = 0;
    public static final int PROXY_HTTP = 1;

    private final String mServerIp;
    private final int mServerPort;
    private final int mProxyType;

    public StrategyItem(String serverIp, int serverPort, int proxyType) {
        mServerIp = serverIp;
        mServerPort = serverPort;
        mProxyType = proxyType;
    }

    public String getServerIp() {
        return mServerIp;
    }

    public int getServerPort() {
        return mServerPort;
    }

    public boolean isProxy() {
        return mProxyType != PROXY_NONE;
    }

    public boolean isHttpProxy() {
        return mProxyType == PROXY_HTTP;
    }

    @Override
    public String toString() {
        return mServerIp + ":" + mServerPort + (isProxy() ? " proxy " + mProxyType : "");
    }
}
