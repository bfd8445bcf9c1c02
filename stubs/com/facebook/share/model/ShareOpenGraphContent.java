/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt here); see FacebookSdk. */
package com.facebook.share.model;

public final class ShareOpenGraphContent extends ShareContent {
    public String previewPropertyName;
    public ShareOpenGraphAction action;

    public static class Builder {
        private final ShareOpenGraphContent content = new ShareOpenGraphContent();

        public Builder setPreviewPropertyName(String previewPropertyName) {
            content.previewPropertyName = previewPropertyName;
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            content.action = action;
            return this;
        }

        /**
         * Returns its one shared instance; the SDK builds a new object.
         */
        public ShareOpenGraphContent build() {
            return content;
        }
    }
}
