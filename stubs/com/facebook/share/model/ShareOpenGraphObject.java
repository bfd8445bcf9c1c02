/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt here); see FacebookSdk. */
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphObject {
    public final Bundle properties = new Bundle();

    public static class Builder {
        private final ShareOpenGraphObject object = new ShareOpenGraphObject();

        public Builder putString(String key, String value) {
            object.properties.putString(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return object;
        }
    }
}
