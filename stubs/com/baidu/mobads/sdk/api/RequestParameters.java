// Stand-in for the Baidu ad SDK's request parameters (the SDK can't be had here).
package com.baidu.mobads.sdk.api;

import java.util.HashMap;
import java.util.Map;

public class RequestParameters {
    final int confirmPolicy;
    final Map<String, String> custExt;
    final Map<String, String> extras;
    final int width;
    final int height;

    private RequestParameters(Builder b) {
        confirmPolicy = b.confirmPolicy;
        custExt = b.custExt;
        extras = b.extras;
        width = b.width;
        height = b.height;
    }

    public static class Builder {
        private int confirmPolicy;
        private final Map<String, String> custExt = new HashMap<>();
        private final Map<String, String> extras = new HashMap<>();
        private int width;
        private int height;

        public Builder downloadAppConfirmPolicy(int policy) {
            confirmPolicy = policy;
            return this;
        }

        public Builder addCustExt(String key, String value) {
            custExt.put(key, value);
            return this;
        }

        public Builder addExtra(String key, String value) {
            extras.put(key, value);
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
