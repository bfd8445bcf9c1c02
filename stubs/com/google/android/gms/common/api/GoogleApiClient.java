/* Stand-in for Google Play services sign-in (a sign-in service, not rebuilt here); see auth/api/signin/SignInActivity. */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/** Connects at once: this device has Google Play services. */
public class GoogleApiClient {
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Object options;
    private boolean connected;

    private GoogleApiClient(Object options) {
        this.options = options;
    }

    public Object getOptions() {
        return options;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        connected = true;
        return new PendingResult<>(new Status(0));
    }

    public static class Builder {
        private Object options;

        public Builder(Context context) {
        }

        /**
         * Only the last API's options are kept; Play services keeps options per API.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            this.options = options;
            return this;
        }

        /** The client always connects here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(options);
        }
    }
}
