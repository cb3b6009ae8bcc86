// Stand-in for the Baidu ad SDK's download dialog settings (the SDK can't be had here). The stand-in
// shows no download dialog of its own, so the settings are taken and not kept.
package com.baidu.mobads.sdk.api;

public class BDDialogParams {

    public static class Builder {

        public Builder setDlDialogType(int type) {
            return this;
        }

        public Builder setDlDialogAnimStyle(int style) {
            return this;
        }

        public BDDialogParams build() {
            return new BDDialogParams();
        }
    }
}
