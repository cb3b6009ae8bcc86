/*
 * Reports an operation's outcome: either success or a failure carrying a numeric code and a
 * message.
 */
package com.valdanor.logger;

public interface ResultCallback {
    void onSuccess();
    void onError(int code, String errMsg);
}
