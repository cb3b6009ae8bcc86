// Stand-in for the ad networks' ad servers (Baidu, GDT, TT, KS, vivo, Mintegral), which can't be
// reached here. It decides per placement whether a request fills, at what price and for which app,
// plays an ad's video in looper time, and keeps the win/loss notices the networks are sent.
package adnetwork;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class AdServer {
    /** Error code of a request that gets no ad. */
    public static final int NO_FILL = 40001;
    /** Placements that get no ad; an empty placement never fills. */
    public static final Set<String> noFill = ConcurrentHashMap.newKeySet();
    /** ecpm in fen per placement; any other placement bids {@link #DEFAULT_ECPM}. */
    public static final Map<String, Integer> ecpm = new ConcurrentHashMap<>();
    private static final int DEFAULT_ECPM = 100;
    /** Placements whose ads are app downloads, with the app's package. */
    public static final Map<String, String> apps = new ConcurrentHashMap<>();
    /** Length of every ad video, ms. */
    private static final long VIDEO_MS = 15000;
    /** Notices received, as "network placement win|loss price[ reason winner]". */
    public static final List<String> notices = new CopyOnWriteArrayList<>();

    private static final AtomicLong ids = new AtomicLong();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private AdServer() {
    }

    /** The ad served for one request, or null when the placement doesn't fill. */
    public static Offer fill(String network, String placement) {
        if (placement == null || placement.isEmpty() || noFill.contains(placement)) {
            return null;
        }
        Integer price = ecpm.get(placement);
        return new Offer(network, placement, price != null ? price : DEFAULT_ECPM, apps.get(placement));
    }

    /** The ads served for a request of count ads (at least one); empty when the placement doesn't fill. */
    public static List<Offer> fill(String network, String placement, int count) {
        List<Offer> offers = new ArrayList<>();
        Offer offer;
        while (offers.size() < Math.max(1, count) && (offer = fill(network, placement)) != null) {
            offers.add(offer);
        }
        return offers;
    }

    /** Answers a request on the main thread, as the networks' SDKs do. */
    public static void post(Runnable r) {
        main.post(r);
    }

    public static void notice(String network, String placement, String text) {
        notices.add(network + " " + placement + " " + text);
    }

    /** Runs r once the view is on screen (attached to a window). */
    public static void whenShown(final View v, final Runnable r) {
        if (v.isAttachedToWindow()) {
            post(r);
            return;
        }
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                r.run();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    public static void reset() {
        noFill.clear();
        ecpm.clear();
        apps.clear();
        notices.clear();
    }

    public static final class Offer {
        public final String network;
        public final String placement;
        public final String id;
        public final String title;
        public final String description;
        /** ecpm in fen. */
        public final int ecpm;
        /** The advertised app's package, null for a landing-page ad. */
        public final String appPackage;
        public final long videoMs = VIDEO_MS;

        Offer(String network, String placement, int ecpm, String appPackage) {
            this.network = network;
            this.placement = placement;
            this.id = network + "-" + ids.incrementAndGet();
            this.title = network + " ad " + placement;
            this.description = "served for " + placement;
            this.ecpm = ecpm;
            this.appPackage = appPackage;
        }
    }

    /** A video playing in looper time: a progress tick each second, then completion. */
    public static final class Playback {
        public interface Listener {
            void onStart();

            void onPause();

            void onResume();

            void onProgress(long current, long duration);

            void onComplete();
        }

        private final long duration;
        private final Listener listener;
        private long position;
        private boolean started;
        private boolean playing;
        private boolean done;
        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                position = Math.min(duration, position + 1000);
                listener.onProgress(position, duration);
                if (position >= duration) {
                    playing = false;
                    done = true;
                    listener.onComplete();
                } else {
                    main.postDelayed(this, 1000);
                }
            }
        };

        public Playback(long duration, Listener listener) {
            this.duration = duration;
            this.listener = listener;
        }

        /** Starts, or resumes after a pause; nothing once played to the end. */
        public void play() {
            if (playing || done) {
                return;
            }
            playing = true;
            if (!started) {
                started = true;
                listener.onStart();
            } else {
                listener.onResume();
            }
            main.postDelayed(tick, 1000);
        }

        public void pause() {
            if (playing) {
                playing = false;
                main.removeCallbacks(tick);
                listener.onPause();
            }
        }

        /** Stops for good without completing (skip, close). */
        public void stop() {
            playing = false;
            done = true;
            main.removeCallbacks(tick);
        }

        public boolean isPlaying() {
            return playing;
        }

        public long getPosition() {
            return position;
        }
    }
}
