// Stand-in for the host framework's message-box item (com.tencent.ysdk.module.msgbox.MsgItem), outside
// code: its type and its action's text.
package com.tencent.ysdk.module.msgbox;

public class MsgItem {
    private final int messageType;
    private final MsgAction msgAction;

    /** The action a message offers, with its label text. */
    public static class MsgAction {
        private final String text;

        public MsgAction(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public MsgItem(int messageType, MsgAction msgAction) {
        this.messageType = messageType;
        this.msgAction = msgAction;
    }

    public int getMessageType() {
        return messageType;
    }

    public MsgAction getMsgAction() {
        return msgAction;
    }
}
