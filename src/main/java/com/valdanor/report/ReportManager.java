/*
 * Sends ad tracking reports over HTTP on the I/O executor: impression, win and expose links as
 * single requests, and render events as a query-string body posted to the report endpoint. Each
 * report is first saved as a ReportRecord in ReportStore and deleted only after an HTTP 200, so a
 * failed one stays stored for flushStoredReports to resend. Record types are 0 expose, 2 win, 3
 * render event and 4 impression. init must run first: every public method and both post methods
 * return at once while initialized is false. The two post methods retry a failed send on a Timer
 * thread until the fourth attempt, then report false.
 */
package com.valdanor.report;

import android.content.Context;

import com.valdanor.config.ReportConfig;
import com.valdanor.config.ReportConstants;
import com.valdanor.core.AdInfo;
import com.valdanor.core.Callback;
import com.valdanor.exception.ExceptionHandler;
import com.valdanor.exception.TrackException;
import com.valdanor.executor.AsyncExecutors;
import com.valdanor.http.HttpResponse;
import com.valdanor.model.ReportRecord;
import com.valdanor.model.TrackUrls;
import com.valdanor.storage.ReportStore;
import com.valdanor.track.TrackClient;
import com.valdanor.util.AppUtils;
import com.valdanor.util.ErrorReporter;
import com.valdanor.util.NetworkUtils;
import com.valdanor.util.WinPriceEncoder;

import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 上报管理器
 */
public class ReportManager {

    private static final String TAG = "ReportManager";

    /**
     * Created lazily by getInstance; every caller shares this one object and its init state.
     */
    private static ReportManager instance;
    private Context appContext;

    /**
     * Passed to TrackClient.create and sent as app_id in render-event reports.
     */
    String appId;

    /**
     * 曝光，曝光时间，点击 打底上报client
     */
    TrackClient trackClient;
    /**
     * 用于存储未上报成功的信息
     */
    ReportStore store;

    /**
     * Set only by init and never reset, so once true every later call goes ahead.
     */
    boolean initialized = false;


    private ReportManager() {
    }

    /**
     * Returns the shared instance, creating it on the first call; it sends nothing until init has
     * run.
     */
    public static ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    /**
     * 打底上报
     */
    public void trackImpressionUrls(AdInfo adInfo, int adWidth, int adHeight, String adId) {
        // Impression links are saved under record type 4 before sending; flushStoredReports only
        // resends types 0 to 3, so a type 4 record left behind is deleted there without being
        // resent.
        if (!initialized) {
            ErrorReporter.log(TAG, "is not Init, just return");
            return;
        }
        // Per-ad timeout from ReportConfig, used as the connect timeout of every attempt for these
        // links.
        int timeout = ReportConfig.getInstance().getTimeout(adId);
        TrackUrls trackUrls = adInfo.getTrackUrls();
        // A null list returns here, while an empty list skips the loop, so nothing is stored in
        // either case.
        if (trackUrls == null || trackUrls.getImpressionUrls() == null) {
            return;
        }
        String impId = adInfo.getImp().getImpId();

        for (int i = 0; i < trackUrls.getImpressionUrls().size(); i++) {
            final int index = i;
            // Width and height get the real ad size; the four touch placeholders are always filled
            // with -999. For example, "w=__WIDTH__&h=__HEIGHT__" with 320 and 50 becomes
            // "w=320&h=50".
            final String url = trackUrls.getImpressionUrls().get(i).replace("__WIDTH__", String.valueOf(adWidth))
                    .replace("__HEIGHT__", String.valueOf(adHeight))
                    .replace("__DOWN_X__", String.valueOf(-999))
                    .replace("__DOWN_Y__", String.valueOf(-999))
                    .replace("__UP_X__", String.valueOf(-999))
                    .replace("__UP_Y__", String.valueOf(-999));

            // Saved before the send is queued, so a send that never succeeds still leaves a record
            // in the store.
            final ReportRecord report = ReportRecord.create(impId, url, 4);
            store.save(report);

            // Each link gets its own I/O task, so the links are sent and retried independently of
            // one another.
            AsyncExecutors.getIoRunner().execute(new Runnable() {
                @Override
                public void run() {
                    // Starting at attempt 1 allows up to four sends, 2000 ms apart, before the
                    // result is false.
                    postWithRetry(url, 1, 2000, timeout, new Callback<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            if (result != null && result) {
                                store.delete(report.getId());
                                // index is captured per iteration so that success is logged once
                                // per impression, for the first link only.
                                if (index == 0) {
                                    ErrorReporter.log(TAG, "impId is: " + impId + " track shake success");
                                }
                            }
                        }

                        // postWithRetry reports only through onResult, so this is never called.
                        @Override
                        public void onError(Exception exception) {

                        }
                    });
                }
            });
        }
    }

    /**
     * win url 上报
     */
    public void trackWinUrls(AdInfo adInfo, String adId) {
        if (!initialized) {
            ErrorReporter.log(TAG, "is not Init, just return");
            return;
        }
        int timeout = ReportConfig.getInstance().getTimeout(adId);
        String impId = adInfo.getImp().getImpId();
        // The flag is set before the link checks, so an ad with no win links is also marked and
        // later calls return here.
        if(adInfo.isWinReported()) {
            return;
        }
        adInfo.setWinReported(true);
        TrackUrls trackUrls = adInfo.getTrackUrls();
        if (trackUrls == null) {
            return;
        }
        if (trackUrls.getWinUrls() == null || trackUrls.getWinUrls().isEmpty()) {
            return;
        }

        // A price of 0 leaves __WIN_PRICE__ in the link unchanged; any other price is replaced by
        // its encoded form.
        int originPrice = adInfo.getPrice();
        for (int i = 0; i < trackUrls.getWinUrls().size(); i++) {
            String url = trackUrls.getWinUrls().get(i);
            if (originPrice != 0) {
                url = url.replace("__WIN_PRICE__", encodeWinPrice(originPrice));
            }
            final String finalUrl = url;
            // Type 2 records are resent by flushStoredReports as links.
            final ReportRecord report = ReportRecord.create(impId, finalUrl, 2);
            store.save(report);

            AsyncExecutors.getIoRunner().execute(new Runnable() {
                @Override
                public void run() {
                    postWithRetry(finalUrl, 1, 2000, timeout, new Callback<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            if (result != null && result) {
                                store.delete(report.getId());
                            }
                        }

                        @Override
                        public void onError(Exception exception) {

                        }
                    });
                }
            });

        }
    }

    /**
     * 曝光链接上报
     */
    public void trackExposeUrls(AdInfo adInfo, String adId) {
        if (!initialized) {
            ErrorReporter.log(TAG, "is not Init, just return");
            return;
        }
        int timeout = ReportConfig.getInstance().getTimeout(adId);
        TrackUrls trackUrls = adInfo.getTrackUrls();
        if (trackUrls == null) {
            return;
        }
        if (trackUrls.getExposeUrls() == null || trackUrls.getExposeUrls().isEmpty()) {
            return;
        }

        int originPrice = adInfo.getPrice();
        String impId = adInfo.getImp().getImpId();

        // Unlike trackWinUrls, nothing here marks the ad as reported, so each call sends and
        // stores its links again.
        for (int i = 0; i < trackUrls.getExposeUrls().size(); i++) {
            String url = trackUrls.getExposeUrls().get(i);
            if (originPrice != 0) {
                url = url.replace("__WIN_PRICE__", encodeWinPrice(originPrice));
            }
            final String finalUrl = url;
            // Type 0 records are resent by flushStoredReports as links.
            final ReportRecord report = ReportRecord.create(impId, finalUrl, 0);
            store.save(report);
            AsyncExecutors.getIoRunner().execute(new Runnable() {
                @Override
                public void run() {
                    postWithRetry(finalUrl, 1, 2000, timeout, new Callback<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            if (result != null && result) {
                                store.delete(report.getId());
                            }
                        }

                        @Override
                        public void onError(Exception exception) {

                        }
                    });
                }
            });

        }
    }

    /**
     * 渲染、落地页、deeplink 等事件上报
     */
    public void reportRenderEvent(String adId, String impId, RenderReportInfo reportInfo) {
        if (!initialized) {
            ErrorReporter.log(TAG, "is not Init, just return");
            return;
        }

        // Offline, the event is dropped before it is saved, so flushStoredReports cannot resend it
        // later.
        if (!NetworkUtils.isConnected(appContext)) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("sdk_version=3.4.0");
        // request_id and report_time come from separate clock reads, so they can differ by a
        // millisecond.
        sb.append("&request_id=").append(System.currentTimeMillis());
        sb.append("&imp_id=").append(impId);
        sb.append("&report_time=").append(System.currentTimeMillis());
        sb.append("&app_id=").append(appId);
        sb.append("&app_bundle_id=").append(appContext.getPackageName());
        sb.append("&app_version=").append(AppUtils.getVersionName(appContext));
        sb.append("&os=android");
        sb.append("&os_version=").append(android.os.Build.VERSION.RELEASE);
        sb.append("&model=").append(android.os.Build.MODEL);

        // Fields still at -1 are left out, so only the values the caller set appear in the body.
        if (reportInfo.getIsRender() != -1) {
            sb.append("&is_render=").append(reportInfo.getIsRender());
        }
        if (reportInfo.getRenderTime() != -1) {
            sb.append("&render_time=").append(reportInfo.getRenderTime());
        }
        if (reportInfo.getIsLandingPageLoad() != -1) {
            sb.append("&is_landing_page_load=").append(reportInfo.getIsLandingPageLoad());
        }
        if (reportInfo.getLandingPageLoadTime() != -1) {
            sb.append("&landing_page_load_time=").append(reportInfo.getLandingPageLoadTime());
        }

        if (reportInfo.getIsDeeplinkLoad() != -1) {
            sb.append("&is_deeplink_load=").append(reportInfo.getIsDeeplinkLoad());
        }

        // Type 3 stores the query string itself, not a link, because flushStoredReports posts it
        // to the report endpoint (ReportConfig.getReportUrl()) again as the body.
        final ReportRecord report = ReportRecord.create(impId, sb.toString(), 3);
        store.save(report);
        // getBytes without an argument uses the platform default charset.
        final byte[] bytes = sb.toString().getBytes();

        AsyncExecutors.getIoRunner().execute(new Runnable() {
            @Override
            public void run() {
                // The report endpoint and timeout are read when the task runs, not when the event
                // was queued.
                postBytesWithRetry(ReportConfig.getInstance().getReportUrl(), bytes, 1, 2000, ReportConfig.getInstance().getTimeout(adId), new Callback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        if (result != null && result) {
                            store.delete(report.getId());
                        }
                    }

                    @Override
                    public void onError(Exception exception) {

                    }
                });

            }
        });
    }

    /**
     * 对于未上报成功的记录，尝试重新进行上报
     */
    public void flushStoredReports() {
        if (!initialized) {
            ErrorReporter.log(TAG, "is not Init, just return");
            return;
        }
        // The whole store is resent from one I/O task; retries of each record then run on their
        // own Timer threads.
        AsyncExecutors.getIoRunner().execute(new Runnable() {
            @Override
            public void run() {
                for (final ReportRecord report : store.getAll()) {
                    if (report != null) {
                        // 类型 0、1、2 按链接重发，类型 3 按事件内容重发，其余跳过
                        switch (report.getType()) {
                            case 0:
                            case 1:
                            case 2:
                                // A stored record keeps only impId, content and type, not the ad
                                // id, so resends use DEFAULT_TIMEOUT rather than a per-ad timeout.
                                postWithRetry(report.getContent(), 1, 2000, ReportConstants.DEFAULT_TIMEOUT, new Callback<Boolean>() {
                                    @Override
                                    public void onResult(Boolean result) {
                                        if (result != null && result) {
                                            store.delete(report.getId());
                                        }
                                    }

                                    @Override
                                    public void onError(Exception exception) {

                                    }
                                });
                                break;
                            case 3:
                                // The stored query string is posted again as the body, in the same
                                // form reportRenderEvent sent it.
                                postBytesWithRetry(ReportConfig.getInstance().getReportUrl(), report.getContent().getBytes(), 1, 2000,
                                        ReportConstants.DEFAULT_TIMEOUT, new Callback<Boolean>() {
                                    @Override
                                    public void onResult(Boolean result) {
                                        if (result != null && result) {
                                            store.delete(report.getId());
                                        }
                                    }

                                    @Override
                                    public void onError(Exception exception) {

                                    }
                                });
                                break;
                            default:
                                store.delete(report.getId());
                                break;
                        }
                    }
                }
                // Resent records are deleted by id once sent; one still failing stays stored for the
                // next flush, and records saved meanwhile are kept.
            }
        });

    }

    /**
     * retry is the number of the current attempt. A non-200 status or any exception schedules
     * attempt retry + 1 after 2000 ms on a new Timer. Started at 1, this sends at attempts 1 to 4;
     * attempt 5 sends nothing and reports false. That is about 8000 ms plus request times after
     * the first failure. A success reports true at once.
     */
    final void postWithRetry(final String url, final int retry, final int retryInterval, final int connectTimeout, final Callback<Boolean> callback) {
        if (!initialized) {
            ErrorReporter.log(TAG, "is not Init, just return");
            return;
        }
        try {
            // The attempt past the fourth only reports false, and the caller then keeps its stored
            // record.
            if (retry > 4) {
                callback.onResult(false);
                return;
            }

            HttpResponse result =  trackClient.track(url, connectTimeout);
            // Only status 200 counts as success; any other code, 204 included, is turned into an
            // exception so it takes the retry path.
            if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
                callback.onResult(true);
            } else {
                throw new TrackException("trace exception status:" + result.getStatusCode());
            }
        } catch (Exception e) {
            // Only the last sending attempt goes to ExceptionHandler, so a failing chain is
            // reported there once rather than four times.
            if (retry == 4) {
                ExceptionHandler.getInstance().handle(e);
            }


            // A new Timer, and with it a new thread, is created for each retry and ends after it.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling inside the task ends this Timer's thread after its one run,
                    // before the next attempt creates its own Timer.
                    timer.cancel();
                    postWithRetry(url, retry + 1, retryInterval, connectTimeout, callback);
                }
            }, 2000L);

            e.printStackTrace();
        }
    }

    /**
     * Follows the same attempt count, 2000 ms delay and 200-only success rule as postWithRetry,
     * but posts bytes as the body through trackClient.post.
     */
    final void postBytesWithRetry(final String url, final byte[] bytes, final int retry, final int retryInterval, final int connectTimeout, final Callback<Boolean> callback) {
        if (!initialized) {
            ErrorReporter.log(TAG, "is not Init, just return");
            return;
        }
        try {
            if (retry > 4) {
                callback.onResult(false);
                return;
            }

            HttpResponse result =  trackClient.post(url, bytes, connectTimeout);
            if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
                callback.onResult(true);
            } else {
                // A non-200 status is thrown so it is handled by the same catch block as a network
                // error.
                throw new TrackException("trace exception status:" + result.getStatusCode());
            }
        } catch (Exception e) {
            if (retry == 4) {
                ExceptionHandler.getInstance().handle(e);
            }


            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    postBytesWithRetry(url, bytes, retry + 1, retryInterval, connectTimeout, callback);
                }
            }, 2000L);

            e.printStackTrace();
        }
    }

    /**
     * Must run before any report is sent. A later call replaces the client, store, context and app
     * id used by the next sends.
     */
    public void init(Context context, String appId, String mediaConfigData) {
        trackClient = TrackClient.create(appId);
        store = ReportStore.getInstance(context);
        appContext = context;
        this.appId = appId;
        initialized = true;
    }

    /**
     * Produces the encode key, then "!", then the encoded decimal price; for example, a price of
     * 150 gives the key, "!", and encode("150").
     */
    private String encodeWinPrice(int price) {
        String winPriceEncodeKey = WinPriceEncoder.getInstance().getEncodeKey();

        return winPriceEncodeKey + "!" + WinPriceEncoder.getInstance().encode(String.valueOf(price));
    }
}
