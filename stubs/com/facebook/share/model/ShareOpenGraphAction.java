/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt here); see FacebookSdk. */
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

public final class ShareOpenGraphAction {
    public String actionType;
    public final Map<String, ShareOpenGraphObject> objects = new HashMap<>();

    public static class Builder {
        private final ShareOpenGraphAction action = new ShareOpenGraphAction();

        public Builder setActionType(String actionType) {
            action.actionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            action.objects.put(key, object);
            return this;
        }

        /**
         * Returns its one shared instance; the SDK builds a new object.
         */
        public ShareOpenGraphAction build() {
            return action;
        }
    }
}
