// Stand-in for the host framework's screen capturer type (com.tencent.ysdk.module.share.impl.IScreenImageCapturer),
// outside code: the project only passes it on.
package com.tencent.ysdk.module.share.impl;

public interface IScreenImageCapturer {
}
