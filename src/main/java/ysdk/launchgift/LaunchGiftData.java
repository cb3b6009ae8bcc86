/*
 * Plain holder for one launch gift, read field by field by dispatchGift.
 */
package ysdk.launchgift;

public class LaunchGiftData {
    public String giftId;

    public long giftTime;

    public String giftName;
}
