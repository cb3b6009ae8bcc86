// Stand-in for the host framework's JS bridge page callback (com.tencent.ysdk.shell.framework.web.jsbridge.a_2),
// outside code: the web page's side implements it. The name is kept as the code writes it.
package com.tencent.ysdk.shell.framework.web.jsbridge;

public interface a_2 {
    /** Hands a result back to the page's JS callback. */
    void a(String callbackName, int callbackType, String callbackId, String resultJson);
}
