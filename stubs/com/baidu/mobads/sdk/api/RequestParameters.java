// Stand-in for the Baidu ad SDK's request parameters (the SDK can't be had here). The stand-in's ad
// server answers by placement alone, so the parameters are taken and not kept.
package com.baidu.mobads.sdk.api;

public class RequestParameters {

    public static class Builder {

        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public Builder addCustExt(String key, String value) {
            return this;
        }

        public Builder addExtra(String key, String value) {
            return this;
        }

        public Builder setWidth(int width) {
            return this;
        }

        public Builder setHeight(int height) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
