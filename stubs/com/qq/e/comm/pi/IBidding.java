// Stand-in for the GDT ad SDK (can't be had here): the win/loss notices its ads take.
package com.qq.e.comm.pi;

public interface IBidding {
    /** The ad won; price in fen. */
    void sendWinNotification(int price);

    /** The ad lost to the winner's price (fen) and network. */
    void sendLossNotification(int price, int reason, String winner);
}
