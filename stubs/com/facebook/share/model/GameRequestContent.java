/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt here); see FacebookSdk. */
package com.facebook.share.model;

public final class GameRequestContent {
    private String message;
    private String to;

    public String getMessage() {
        return message;
    }

    public String getTo() {
        return to;
    }

    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setMessage(String message) {
            content.message = message;
            return this;
        }

        public Builder setTo(String to) {
            content.to = to;
            return this;
        }

        /**
         * Returns its one shared instance; the SDK builds a new object.
         */
        public GameRequestContent build() {
            return content;
        }
    }
}
