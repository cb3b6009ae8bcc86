/*
 * Carries one loaded ad's identity, pricing and display data as mutable fields behind getters and
 * setters. The constructor and the "ssp" factories set slot, unit and source, and setters fill the
 * rest while the ad loads and shows. Source and cpm each remember their first non-null value in a
 * separate create field, so later overwrites keep the original visible. Every record gets a random
 * UUID at construction.
 */
package com.lannevel.union.sdk.draw;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.baidu.mobads.sdk.api.SplashAd;

import java.util.UUID;

/**
 * The record of one loaded ad, sent with every event about it. Some values are written and read
 * under two names: the fetch cost is the response time, the price is the cpm, the bid price and
 * bid ecpm are the ecpm level, the source type is the waterfall switch, the package name is the download package name, and the valid time
 * (minutes) gives the cache timeout (ms).
 */
public class AdInfo {
    private long slotId;
    private String unitId;
    private String source;
    private String cpm;
    /**
     * First non-null cpm ever passed to setCpm; it is written once and never changed afterwards.
     */
    private String cpmCreate;
    /**
     * First non-null source ever passed to setSource, written once in the same way.
     */
    private String sourceCreate;
    private String ecpmLevel;
    private int ecpmLevelInt;
    private int ecpm;
    private String packageName;
    private String downloadAppName;
    private boolean appDownload;
    private long backupSlotId;
    private String dspCode;
    private String appInfo;
    private String webInfo;
    private int template;
    private float expressWidth;
    private float expressHeight;
    private int screenType;
    private String wfSwitch;
    private String wfSort;
    private int validTime;
    private long respTime;
    private int reqCount;
    private int rtyCount;
    private boolean forceFlag;
    private int flag;
    private boolean biddingEnded;
    private int durationMs;
    private String filePath;
    private String adName;
    private String iconUrl;
    private long adId;
    private String id;
    private String title;
    private int proType;
    private String cacheTime;
    private int scene;
    /**
     * Starts as the text "0" rather than null.
     */
    private String isFs = "0";
    /**
     * A new random UUID for each record, so two records for the same slot and unit still differ.
     */
    private final String uuid = UUID.randomUUID().toString();
    private String origin;
    private String link;
    private double videoDuration;
    private String img;
    private String video;
    private int type;
    private String appCategoryName;
    private String demoUrl;
    private String adCompany;
    private String ymbSource;
    private String requestId;
    private String tagId;
    private boolean highAd;
    /**
     * Equal to slotId from construction, and neither field has a setter in this class.
     */
    private long originSlotId;
    private int adCacheNum;
    private int gdtAdType;
    private String bxInfo;
    private String adOnlineStatus;

    /**
     * Goes through setSource so that sourceCreate captures the first source. For example, new
     * AdInfo(5, "u", "ssp") followed by setSource("gdt") gives getSource() "gdt" and
     * getSourceCreate() "ssp".
     */
    public AdInfo(long slotId, String unitId, String source) {
        this.slotId = slotId;
        this.unitId = unitId;
        setSource(source);
        this.originSlotId = slotId;
    }

    /** The records of Baidu (ssp) ads loaded for the slot and unit, with the ad's title and app. */
    public static AdInfo create(long slotId, String unitId, NativeResponse ad) {
        return ssp(slotId, unitId, ad.getTitle(), ad.getAppPackage());
    }

    /**
     * Each overload differs only in the ad type it reads the title and package from, and all of
     * them end in ssp().
     */
    public static AdInfo create(long slotId, String unitId, FullScreenVideoAd ad) {
        return ssp(slotId, unitId, ad.getTitle(), ad.getAppPackage());
    }

    public static AdInfo create(long slotId, String unitId, RewardVideoAd ad) {
        return ssp(slotId, unitId, ad.getTitle(), ad.getAppPackage());
    }

    public static AdInfo create(long slotId, String unitId, ExpressInterstitialAd ad) {
        return ssp(slotId, unitId, ad.getTitle(), ad.getAppPackage());
    }

    public static AdInfo create(long slotId, String unitId, SplashAd ad) {
        return ssp(slotId, unitId, ad.getTitle(), ad.getAppPackage());
    }

    /**
     * appDownload follows the package: a null package means the ad is not an app download, and any
     * non-null package means it is.
     */
    private static AdInfo ssp(long slotId, String unitId, String title, String appPackage) {
        AdInfo info = new AdInfo(slotId, unitId, "ssp");
        info.title = title;
        info.packageName = appPackage;
        info.appDownload = appPackage != null;
        return info;
    }

    public long getSlotId() { return slotId; }
    public String getUnitId() { return unitId; }
    public void setUnitId(String unitId) { this.unitId = unitId; }

    public String getSource() { return source; }
    /**
     * Only a null sourceCreate is replaced, so a first call with null leaves it open for the next
     * non-null source.
     */
    public void setSource(String source) {
        if (sourceCreate == null) {
            sourceCreate = source;
        }
        this.source = source;
    }
    public String getSourceCreate() { return sourceCreate; }

    /** cpm in yuan, as text. */
    public String getCpm() { return cpm; }
    /**
     * For example, setCpm("12.5") followed by setPrice("8") gives getCpm() "8" and getCpmCreate()
     * "12.5".
     */
    public void setCpm(String cpm) {
        if (cpmCreate == null) {
            cpmCreate = cpm;
        }
        this.cpm = cpm;
    }
    public String getCpmCreate() { return cpmCreate; }
    /**
     * Price and bid cpm are other names for cpm; setPrice goes through setCpm, so it can also fill
     * cpmCreate.
     */
    public String getPrice() { return cpm; }
    public void setPrice(String price) { setCpm(price); }
    public String getBidCpm() { return cpm; }

    /** The network's own ecpm level (fen), as text. */
    public String getEcpmLevel() { return ecpmLevel; }
    public void setEcpmLevel(String ecpmLevel) { this.ecpmLevel = ecpmLevel; }
    /**
     * Both bid names read the ecpm level text; getEcpm reads a separate int field, not this level.
     */
    public String getBidPrice() { return ecpmLevel; }
    public String getBidEcpm() { return ecpmLevel; }
    public void setEcpmLevelInt(int ecpmLevelInt) { this.ecpmLevelInt = ecpmLevelInt; }
    public int getEcpm() { return ecpm; }

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    /**
     * The download package name and isApp are other names for packageName and appDownload.
     */
    public String getDownloadPkgName() { return packageName; }
    public String getDownloadAppName() { return downloadAppName; }
    public void setDownloadAppName(String downloadAppName) { this.downloadAppName = downloadAppName; }
    public boolean isAppDownload() { return appDownload; }
    public void setAppDownload(boolean appDownload) { this.appDownload = appDownload; }
    public boolean isApp() { return appDownload; }

    public long getBackupSlotId() { return backupSlotId; }
    public void setDspCode(String dspCode) { this.dspCode = dspCode; }
    public String getAppInfo() { return appInfo; }
    public void setAppInfo(String appInfo) { this.appInfo = appInfo; }
    public String getWebInfo() { return webInfo; }
    public void setWebInfo(String webInfo) { this.webInfo = webInfo; }
    public void setTemplate(int template) { this.template = template; }
    public void setExpressWidth(float expressWidth) { this.expressWidth = expressWidth; }
    public void setExpressHeight(float expressHeight) { this.expressHeight = expressHeight; }
    public void setScreenType(int screenType) { this.screenType = screenType; }
    public String getWfSwitch() { return wfSwitch; }
    public void setWfSwitch(String wfSwitch) { this.wfSwitch = wfSwitch; }
    public String getWfSort() { return wfSort; }
    public void setWfSort(String wfSort) { this.wfSort = wfSort; }

    /** Valid time in minutes; it gives the cache timeout. */
    public int getValidTime() { return validTime; }
    public void setValidTime(int validTime) { this.validTime = validTime; }
    /** Cache timeout in ms (0 when no valid time is set). */
    public long getCacheTimeout() { return validTime * 60000L; }

    /** Load latency in ms: written as the fetch cost, read as the response time. */
    public void setFetchCost(long fetchCost) { this.respTime = fetchCost; }
    public long getRespTime() { return respTime; }

    public int getReqCount() { return reqCount; }
    public void setReqCount(int reqCount) { this.reqCount = reqCount; }
    /**
     * Retry count, which is read back under the shorter name getRtyCn.
     */
    public int getRtyCn() { return rtyCount; }
    public void setRtyCount(int rtyCount) { this.rtyCount = rtyCount; }
    /**
     * The getter and the setter use different names for the same flag.
     */
    public boolean getIsForce() { return forceFlag; }
    public void setForceFlag(boolean forceFlag) { this.forceFlag = forceFlag; }

    public int getFlag() { return flag; }
    public void setFlag(int flag) { this.flag = flag; }
    /** The waterfall switch the ad was loaded under: "2" bidding, "3" multi-tier, else waterfall. */
    public String getSourceType() { return wfSwitch; }
    public boolean isBiddingEnded() { return biddingEnded; }
    public void setBiddingEnded(boolean biddingEnded) { this.biddingEnded = biddingEnded; }

    public int getDurationMs() { return durationMs; }
    public void setDurationMs(int durationMs) { this.durationMs = durationMs; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getAdName() { return adName; }
    public void setAdName(String adName) { this.adName = adName; }
    /** Keeps the app icon's address for the download dialog. */
    public void loadIcon(String iconUrl) { this.iconUrl = iconUrl; }
    public String getIconUrl() { return iconUrl; }
    public long getAdId() { return adId; }
    public String getId() { return id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getProType() { return proType; }
    /**
     * Stored text set by the caller, unlike BaseAdImpl.getCacheTime, which computes the wrapper's
     * age.
     */
    public String getCacheTime() { return cacheTime; }
    public void setCacheTime(String cacheTime) { this.cacheTime = cacheTime; }
    public int getScene() { return scene; }
    public void setScene(int scene) { this.scene = scene; }
    public String getIsFs() { return isFs; }
    public void setIsFs(String isFs) { this.isFs = isFs; }
    public String getUuid() { return uuid; }
    public String getOrigin() { return origin; }
    public String getLink() { return link; }
    public double getVideoDuration() { return videoDuration; }
    public String getImg() { return img; }
    public String getVideo() { return video; }
    public int getType() { return type; }
    public String getAppCategoryName() { return appCategoryName; }
    public String getDemoUrl() { return demoUrl; }
    public String getAdCompany() { return adCompany; }
    public String getYmbSource() { return ymbSource; }
    public String getRequestId() { return requestId; }
    public String getTagId() { return tagId; }
    public boolean isHighAd() { return highAd; }
    public long getOriginSlotId() { return originSlotId; }
    public int getAdCacheNum() { return adCacheNum; }
    public int getGdtAdType() { return gdtAdType; }
    public String getBxInfo() { return bxInfo; }
    public String getAdOnlineStatus() { return adOnlineStatus; }
}
