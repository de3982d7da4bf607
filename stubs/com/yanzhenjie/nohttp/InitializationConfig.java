/*
 * Small working replacement for nohttp's InitializationConfig: the application context and the
 * connect/read timeouts every request uses.
 */
package com.yanzhenjie.nohttp;

import android.content.Context;

public class InitializationConfig {
    private final Context mContext;
    private final int mConnectTimeout;
    private final int mReadTimeout;

    private InitializationConfig(Builder builder) {
        mContext = builder.mContext;
        mConnectTimeout = builder.mConnectTimeout;
        mReadTimeout = builder.mReadTimeout;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public Context getContext() {
        return mContext;
    }

    /** Connect timeout in milliseconds. */
    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    /** Read timeout in milliseconds. */
    public int getReadTimeout() {
        return mReadTimeout;
    }

    public static class Builder {
        private final Context mContext;
        private int mConnectTimeout = 10 * 1000;
        private int mReadTimeout = 10 * 1000;

        private Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        public Builder connectionTimeout(int timeout) {
            mConnectTimeout = timeout;
            return this;
        }

        public Builder readTimeout(int timeout) {
            mReadTimeout = timeout;
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}
