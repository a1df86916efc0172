/*
 * Holds one ad's creative data and its own playback and tracking state, and turns each state
 * change into an event sent through the shared AdEventManager. The response constructor copies the
 * ad fields and attaches the click URL and session id to each image and video resource. It then
 * sets the impression view duration from the ad's timing and builds a VAST 2.0 XML string of
 * tracker URLs, which is kept for later calls. Copies are made by a Parcel round trip, so the
 * write and read orders must match field for field. Asset loading works in two stages: lifecycle
 * listeners wait for the resource cache to report every resource ready, then RendererCallback has
 * the renderer scale and decode the images, and the bitmaps reach an AdAssetsListener on the main
 * thread, tracked per Context.
 */
package com.core.adnsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The fields split into ad data fixed at construction, mutable playback and tracking flags, and
 * per-Context listener maps; the maps are not parceled, so a copy starts with them empty.
 */
public class AdObject implements Parcelable {

    // --- Immutable properties ---

    private String adId = null; // Local id to distinguish different AdObject instance with same ad's data.
    private String placementId = null;

    private String campaignId = null;
    private String adKey = null;
    private boolean skippable = false;
    private String clickUrl = null;
    private String appLink = null;
    private String sourceUrl = null;
    private String title = null;
    private String description = null;
    private String advertiser = null;
    private String category = null;
    private double rating = -1;
    private AdImage mainImage = null;
    private AdImage iconImage = null;
    private AdVideo video = null;
    private AdImage companionImage = null;
    private Trigger trigger = null;
    private String contentType = null;
    /**
     * Replaced by the response's list in the response constructor and by a freshly read list in
     * the Parcel constructor, so this initial empty list only shows through if neither runs.
     */
    private List<Tracker> impressionTrackers = new ArrayList<Tracker>();

    // --- Mutable properties ---
    private boolean actionFired = false;
    private boolean watchedComplete = false;
    private boolean clicked = false;
    private boolean impressed = false;
    private boolean viewed = false;

    // Flag to indicate if the ad has started playing
    private boolean started = false;

    // Flags to indicate if the ad has been watched 25, 50, and 75% thresholds
    private boolean watched25 = false;
    private boolean watched50 = false;
    private boolean watched75 = false;
    private boolean replayable = true; // Flag to indicate if the ad can be replayed
    private boolean closeable = true; // flag to indicate if the ad player can be closed
    private boolean enabled = true; // Flag to indicate if the ad can be shown
    private int priority = 0;
    // Start time (in milliseconds) of the current viewing period.  -1 if this tracking has not started.
    private long viewStartMs = -1;
    /**
     * Grows only through accumulateWatchTime, which caps it at one hour (3,600,000 ms).
     */
    private long watchedMs = 0; // Number of milliseconds the video has been watched
    /**
     * Defaults to 5000 ms; apart from this getter, it is written only when the value is restored
     * from a Parcel.
     */
    private long watchThresholdMs = 5 * 1000; // Watch time threshold in milliseconds

    /**
     * Taken from the response, then its view duration is overwritten by applyImpressionTiming in
     * both constructors.
     */
    private ImpressionCondition impressionCondition = null;
    private AdTimes adTimes;
    private List<Tracker> clickTrackers = null;
    private List<Tracker> errorTrackers = null;

    // tracking event properties
    private HashMap<Integer, Boolean> progressSent;

    /**
     * Cache for buildVast: once set, buildVast returns it without rebuilding, and it is parceled,
     * so a copy reuses the same XML.
     */
    private String vastXml = null;
    private String markup = null;

    // Resource caching
    private boolean lifecycleRegistered = false;
    /**
     * Non-null only between the first successful registerLifecycleListener and either an
     * unregister or a batch result; it is the object handed to the resource cache, so the same
     * instance must be passed when unregistering.
     */
    private ResourceBatchListener batchCallback = null;
    /**
     * One listener per Context: registering again with the same Context replaces the earlier
     * listener, and the whole map is emptied when the cache reports success or failure.
     */
    private HashMap<Context, AdLifecycleListener> lifecycleListeners = new HashMap<Context, AdObject.AdLifecycleListener>();

    // Rendering
    private com.media.render.AssetRenderer renderer;
    /**
     * Filled by initDisplay from device info and used by fitToBounds to keep scaled images within
     * the screen.
     */
    private Point screenSize;
    private float scale = 0;
    /**
     * An entry means a render is active for that Context; deliverAssets only calls the listener
     * while the entry is still present, so cancelLoad removing it suppresses delivery.
     */
    private HashMap<Context, RendererCallback> loadCallbacks = new HashMap<Context, AdObject.RendererCallback>();

    /**
     * Construct AdObject from an ad response.
     */
    AdObject(String placementId, AdResponse data) {
        // A new random adId is drawn on every response construction, but the Parcel constructor
        // reads the stored one, so copies share the adId of their source.
        AdLogger.debug("AdObject", "AdObject init(" + this + ")");

        // ---Immutable properties---

        this.adId = UUID.randomUUID().toString();
        this.placementId = placementId;
        // A mismatch is only logged; the caller's placementId is kept, not the one in the
        // response.
        if (!this.placementId.equals(data.getPlacementId())) {
            AdLogger.warn("AdObject", "placementId is not the same");
        }
        this.campaignId = data.getCampaignId();
        this.adKey = data.getAdKey();
        this.skippable = data.isSkippable();
        this.clickUrl = data.getClickUrl();
        this.sourceUrl = data.getSourceUrl();
        this.appLink = data.getAppLink();
        this.contentType = data.getContentType();
        this.trigger = data.getTrigger();
        this.title = data.getTitle();
        this.description = data.getDescription();
        this.advertiser = data.getAdvertiser();
        this.category = data.getCategory();
        this.rating = data.getRating();

        this.mainImage = data.getMainImage();
        this.iconImage = data.getIconImage();
        this.video = data.getVideo();
        this.companionImage = data.getCompanionImage();

        // Each resource gets the same click URL paired with the session id that is current at
        // construction time.
        String sessionId = AdEventManager.getInstance().getSessionId();
        // Assign click url to all resources
        if (this.mainImage != null) {
            this.mainImage.attachClickUrl(getClickUrl(), sessionId);
        }

        if (this.iconImage != null) {
            this.iconImage.attachClickUrl(getClickUrl(), sessionId);
        }

        if (this.video != null) {
            this.video.attachClickUrl(getClickUrl(), sessionId);
        }

        if (this.companionImage != null) {
            this.companionImage.attachClickUrl(getClickUrl(), sessionId);
        }

        // The order matters: impressionCondition and adTimes must both be set before
        // applyImpressionTiming runs, and buildVast at the end reads adTimes, the video, the
        // trigger and the trackers.
        this.impressionCondition = data.getImpressionCondition();
        // Trackers
        this.impressionTrackers = data.getImpressionTrackers();
        this.clickTrackers = data.getClickTrackers();
        this.errorTrackers = data.getErrorTrackers();

        // --- Mutable properties---

        this.progressSent = new HashMap<Integer, Boolean>(); // Progress seconds that have already been reported

        // adTimes supplies the impression timings used here and in buildVast, plus the viewed time
        // returned by getAdDurationMs.
        this.adTimes = data.getAdTimes();

        this.markup = data.getMarkup();

        // Rendering state is not parceled, so both constructors rebuild it from the shared manager
        // and device info; the last step, buildVast, stores its result in vastXml.
        initDisplay();
        applyImpressionTiming();

        // VAST tracking events
        buildVast();
    }

    /**
     * Skippable ads take the cover timing and the others take the inline timing; buildVast makes
     * the same choice for its impression offset, so the two stay consistent.
     */
    private void applyImpressionTiming() {
        if (this.skippable) {
            this.impressionCondition.setViewDurationMs(adTimes.getCoverImplTime());
        } else {
            this.impressionCondition.setViewDurationMs(adTimes.getInlineImplTime());
        }
    }

    /**
     * Reads the shared renderer, the screen size in pixels and the scale factor; both constructors
     * call it, so copies pick up current device values, not the source's.
     */
    private void initDisplay() {
        renderer = AdEventManager.getInstance().getRenderer();

        // Get screen size
        int screenWidth = SdkEnvironment.getInstance().getDeviceInfo().getScreenWidth();
        int screenHeight = SdkEnvironment.getInstance().getDeviceInfo().getScreenHeight();
        screenSize = new Point();
        screenSize.x = screenWidth;
        screenSize.y = screenHeight;

        // Stored for this object; the shown methods do not read it again.
        scale = AdEventManager.getInstance().getScale();
    }

    // --- Public getters ---
    public String getAdId() { return this.adId; }
    public String getPlacementId() { return this.placementId; }
    public String getCampaignId() { return this.campaignId; }
    public String getAdKey() { return this.adKey; }
    public String getClickUrl() {
        return this.clickUrl;
    }
    public String getSourceUrl() { return this.sourceUrl; }
    public String getAppLink() { return this.appLink; }
    public String getTitle() { return this.title; }
    public String getAdvertiser() { return this.advertiser; }
    public String getCategory() { return this.category; }
    public Trigger getTrigger() {
        return this.trigger;
    }
    /**
     * Order is icon, main, video, companion, skipping nulls; an ad with no resources yields an
     * empty list, which areResourcesCached treats as ready.
     */
    ArrayList<AdResource> getResources() {
        ArrayList<AdResource> resources = new ArrayList<AdResource>();
        if (iconImage != null) {
            resources.add(iconImage);
        }
        if (mainImage != null) {
            resources.add(mainImage);
        }
        if (video != null) {
            resources.add(video);
        }
        if (companionImage != null) {
            resources.add(companionImage);
        }

        return resources;
    }

    ImpressionCondition getImpressionCondition() { return this.impressionCondition; }

    List<Tracker> getImpressionTrackers() {
        return this.impressionTrackers;
    }

    List<Tracker> getClickTrackers() {
        return this.clickTrackers;
    }

    List<Tracker> getErrorTrackers() {
        return this.errorTrackers;
    }

    public String getMainImageUrl() {
        return (mainImage != null) ? mainImage.getUrl() : null;
    }

    public String getIconImageUrl() {
        return (iconImage != null) ? iconImage.getUrl() : null;
    }

    public int getVideoWidth() {
        return (video != null) ? video.getWidth() : 0;
    }

    public int getVideoHeight() {
        return (video != null) ? video.getHeight() : 0;
    }

    /**
     * Width divided by height as floats, for example 1280x720 gives about 1.778; returns 0 when
     * there is no video.
     */
    public float getAspectRatio() {
        return (video != null) ? (((float) video.getWidth()) / video.getHeight()) : 0;
    }

    /**
     * Multiplies the video's getVolume() value by 1000 and truncates, for example 12.5 becomes
     * 12500 ms; 0 without a video, which makes the progress loops emit only the 0-second mark.
     */
    public long getVideoDurationMs() {
        return (video != null) ? ((long) (video.getVolume() * 1000.0F)) : 0;
    }

    public String getVideoUrl() {
        return (video != null) ? video.getUrl() : null;
    }

    public AdImage getMainImage() { return this.mainImage; }
    public AdImage getIconImage() { return this.iconImage; }
    public AdVideo getVideo() { return this.video; }
    public AdImage getCompanionImage() { return this.companionImage; }

    public boolean isImpressed() {
        return impressed;
    }

    /**
     * Not guarded by the flag, so each call sends another impression event; markClicked only calls
     * it when the ad is not yet impressed.
     */
    void markImpressed() {
        this.impressed = true;

        AdEventManager.getInstance().sendEvent(this, new AdEvent(AdEventType.EVENT_IMPRESSION));
    }

    public boolean isActionFired() {
        return actionFired;
    }

    /**
     * Like markImpressed, every call sends an action event whether or not the flag was already
     * set.
     */
    void markActionFired() {
        this.actionFired = true;

        AdEventManager.getInstance().sendEvent(this, new AdEvent(AdEventType.EVENT_ACTION));
    }

    public boolean isClicked() {
        return clicked;
    }

    /**
     * Every call sends a click event; a click also implies an impression and a start, so those are
     * sent in that order afterwards if they have not happened yet.
     */
    void markClicked() {
        this.clicked = true;
        AdEventManager.getInstance().sendEvent(this, new AdEvent(AdEventType.EVENT_CLICK));
        if(!this.isImpressed()) {
            this.markImpressed();
        }
        if(!this.isStarted()) {
            this.markStarted();
        }
    }

    public boolean isWatchedComplete() {
        return watchedComplete;
    }

    /**
     * Sends all pending 3-second progress marks and the final second before the completion event.
     * For 10000 ms the loop tracks 0, 3, 6 and 9, then 10; for 9000 ms the final call repeats 9
     * and is skipped by progressSent.
     */
    void markWatchComplete() {
        if (!watchedComplete) {
            watchedComplete = true;
            // Integer division sets the last mark: 10000/3000 is 3, so i runs 0 to 3.
            for(int i = 0 ; i <= (getVideoDurationMs()/3000) ; i++) {
                this.trackProgress(i*3);
            }
            // Covers the tail after the last multiple of 3 seconds, which the loop above would
            // miss.
            this.trackProgress((int) (this.getVideoDurationMs() / 1000));
            AdEventManager.getInstance().sendEvent(this, new AdEvent(AdEventType.EVENT_WATCH_100));
        }
    }

    public boolean isViewed() {
        return this.viewed;
    }

    /**
     * Guarded so the view event goes out at most once per flag state; copyStateFrom or a Parcel
     * copy can carry the flag over and so suppress it.
     */
    void markViewed() {
        if (!viewed) {
            viewed = true;

            AdEventManager.getInstance().sendEvent(this, new AdEvent(AdEventType.EVENT_VIEW));
        }
    }

    void setReplayable(boolean replayable) { this.replayable = replayable; }

    public boolean isReplayable() { return replayable; }

    public boolean isCloseable() { return closeable; }

    /**
     * Sends the 0% watch event once; markClicked also calls it, so a click before playback counts
     * as a start.
     */
    void markStarted() {
        if (!started) {
            started = true;
            AdEventManager.getInstance().sendEvent(this, new AdEvent(AdEventType.EVENT_WATCH_0));
        }
    }

    public boolean isStarted() { return started; }

    /**
     * The 25, 50 and 75 percent markers all follow the same pattern: the first call sets the flag
     * and sends its quartile event, and later calls do nothing.
     */
    void markWatched25() {
        if (!watched25) {
            watched25 = true;

            AdEventManager.getInstance().sendEvent(this, new AdEvent(AdEventType.EVENT_WATCH_25));
        }
    }

    public boolean isWatched25() { return watched25; }

    void markWatched50() {
        if (!watched50) {
            watched50 = true;

            AdEventManager.getInstance().sendEvent(this, new AdEvent(AdEventType.EVENT_WATCH_50));
        }
    }

    public boolean isWatched50() { return watched50; }

    void markWatched75() {
        if (!watched75) {
            watched75 = true;

            AdEventManager.getInstance().sendEvent(this, new AdEvent(AdEventType.EVENT_WATCH_75));
        }
    }

    public boolean isWatched75() { return watched75; }

    /**
     * Sends one progress event per second value. A key that is missing or stored as false counts
     * as not yet sent, and it is marked true after sending, so repeated calls for the same second
     * are ignored.
     */
    void trackProgress(int progressSeconds) {

        // A false value can come in through copyStateFrom or a Parcel; it is treated like a
        // missing key and sent.
        if(progressSent.get(progressSeconds) == null || progressSent.get(progressSeconds) == false) {
            // track event
            AdEvent evt = new AdEvent(AdEventType.EVENT_WATCH_PROGRESS);
            evt.setProgress(progressSeconds);
            AdEventManager.getInstance().sendEvent(this, evt);

            progressSent.put(progressSeconds, true);
        }

    }

    /**
     * Reports every 3-second mark up to the given position, not just the newest one, so marks
     * skipped between calls are caught up. For 7500 ms it tracks 0, 3 and 6.
     */
    void trackWatchProgress(long watchProgress/* in millis */) {
        // A position past the video duration is ignored entirely, which also means a position
        // beyond a zero-length video sends nothing.
        if(watchProgress <= this.getVideoDurationMs()) {
            for(int i = 0 ; i <= (watchProgress/3000) ; i++) {
                this.trackProgress(i * 3);
            }
        }
    }

     /**
      * Returns the live map, not a copy; copyStateFrom only reads from it.
      */
     Map<Integer, Boolean> getProgressSent() {
        return progressSent;
    }

    void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }

    void setPriority(int priority) { this.priority = priority; }

    public int getPriority() {return priority; }

    /**
     * viewStartMs uses -1 for "not timing"; accumulateWatchTime adds nothing while it is -1.
     */
    long getViewStartMs() { return viewStartMs; }

    void setViewStartMs(long t) { this.viewStartMs = t; }

    void clearViewStart() { this.viewStartMs = -1; }

    /**
     * Adds the time since viewStartMs to watchedMs but leaves the start in place, so callers must
     * reset or clear it between calls to avoid counting the same interval twice. A current time
     * earlier than the start is ignored.
     */
    void accumulateWatchTime(long currentMs) {
        // For example, a start of 1000 and a current time of 4500 add 3500 ms, and the total is
        // then capped at one hour.
        if (viewStartMs != -1 && currentMs >= viewStartMs) {
            this.watchedMs += (currentMs - viewStartMs);

            // Only allow the watched time to be at most 1 hour
            if (this.watchedMs > (1000 * 60 * 60)) {
                this.watchedMs = (1000 * 60 * 60);
            }
        }
    }

    long getWatchedMs() {
        return this.watchedMs;
    }

    long getWatchThresholdMs() { return watchThresholdMs; }

    /**
     * Comes from adTimes' viewed time; it is separate from getVideoDurationMs, which is derived
     * from the video resource.
     */
    long getAdDurationMs() { return this.adTimes.getViewedTime(); }

    /**
     * Copies the tracking and playback flags, the progress map, the replay and enabled flags and
     * the priority from another instance, so events it already sent are not sent again.
     */
    void copyStateFrom(AdObject src) {
        this.impressed = src.isImpressed();

        this.viewed = src.isViewed();

        // The existing map is emptied and refilled entry by entry instead of replaced, so this
        // object keeps its own map instance.
        this.progressSent.clear();
        Map<Integer, Boolean> sendState = src.getProgressSent();
        for (Integer key : sendState.keySet()) {
            Boolean value = sendState.get(key);
            this.progressSent.put(key, value);
        }

        this.started = src.isStarted();
        this.watched25 = src.isWatched25();
        this.watched50 = src.isWatched50();
        this.watched75 = src.isWatched75();
        this.watchedComplete = src.isWatchedComplete();

        this.actionFired = src.isActionFired();
        this.clicked = src.isClicked();

        this.replayable = src.isReplayable();

        this.enabled = src.isEnabled();
        this.priority = src.getPriority();
    }


    /**
     * Create a copy of this AdObject through a Parcel round trip.
     * @return A copy of the current AdObject
     */
    AdObject copy() {
        // writeValue records the class, so readValue can find CREATOR through the given class
        // loader and call the Parcel constructor.
        Parcel p = Parcel.obtain();
        p.writeValue(this);
        // The read must start from the beginning of what was just written.
        p.setDataPosition(0);
        // The result has the same adId and VAST XML, fresh listener and load maps, and display
        // values re-read by initDisplay.
        AdObject ret = (AdObject)p.readValue(AdObject.class.getClassLoader());
        // The Parcel goes back to the pool only after the copy has been fully read.
        p.recycle();

        return ret;
    }


    // --- Parcelable ---

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in AdObject(Parcel) exactly; adding, removing
     * or moving a field on one side alone shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adId);
        dest.writeString(placementId);
        dest.writeString(campaignId);
        dest.writeString(adKey);
        // skippable is written as a byte, while the later flags are written as ints, and the
        // reader follows the same pattern.
        dest.writeByte((byte) (skippable ? 1 : 0));
        dest.writeString(clickUrl);
        dest.writeString(sourceUrl);
        dest.writeString(appLink);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(advertiser);
        dest.writeString(category);
        dest.writeDouble(rating);
        dest.writeParcelable(mainImage, flags);
        dest.writeParcelable(iconImage, flags);
        dest.writeParcelable(video, flags);
        dest.writeParcelable(companionImage, flags);
        dest.writeParcelable(trigger, flags);
        dest.writeString(contentType);
        dest.writeParcelable(impressionCondition, flags);
        dest.writeTypedList(impressionTrackers);
        dest.writeTypedList(clickTrackers);
        dest.writeTypedList(errorTrackers);
        // Each boolean is written as 1 or 0; the reader treats only 1 as true.
        dest.writeInt(actionFired ? 1 : 0);

        dest.writeInt(clicked ? 1 : 0);
        dest.writeInt(impressed ? 1 : 0);
        dest.writeInt(watchedComplete ? 1 : 0);
        dest.writeInt(viewed ? 1 : 0);
        dest.writeInt(started ? 1 : 0);
        dest.writeInt(watched25 ? 1 : 0);
        dest.writeInt(watched50 ? 1 : 0);
        dest.writeInt(watched75 ? 1 : 0);

        // The map is written as a count followed by one key and value pair per entry, which the
        // reader uses to size its loop.
        Set<Map.Entry<Integer, Boolean>> progressSentSet = progressSent.entrySet();
        dest.writeInt(progressSentSet.size());
        for (Map.Entry<Integer, Boolean> progressEntry : progressSentSet) {
            dest.writeInt(progressEntry.getKey());
            dest.writeInt(progressEntry.getValue() ? 1 : 0);
        }

        dest.writeInt(replayable ? 1 : 0);
        dest.writeInt(closeable ? 1 : 0);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(priority);
        dest.writeLong(viewStartMs);
        dest.writeLong(watchedMs);
        dest.writeLong(watchThresholdMs);

        // adTimes comes after the timing longs; applyImpressionTiming and buildVast need it after
        // a copy.
        dest.writeParcelable(this.adTimes, flags);

        // vastXml is carried along so the copy does not rebuild the XML; markup is the last field.
        dest.writeString(vastXml);
        dest.writeString(markup);
    }

    /**
     * Used by Parcel.readValue in copy() and by any other unparceling to rebuild an instance
     * through the Parcel constructor.
     */
    public static final Creator<AdObject> CREATOR = new Creator<AdObject>() {
        @Override
        public AdObject createFromParcel(Parcel in) {
            return new AdObject(in);
        }

        @Override
        public AdObject[] newArray(int size) {
            return new AdObject[size];
        }
    };

    /**
     * Restores every parceled field in write order, then rebuilds the rendering state and
     * reapplies the impression timing; it does not call buildVast, because vastXml is read back
     * directly.
     */
    public AdObject(Parcel in) {
        adId = in.readString();
        placementId = in.readString();
        campaignId = in.readString();
        adKey = in.readString();
        // Any non-zero byte counts as true.
        skippable = in.readByte() != 0;
        clickUrl = in.readString();
        sourceUrl = in.readString();
        appLink = in.readString();
        title = in.readString();
        description = in.readString();
        advertiser = in.readString();
        category = in.readString();
        rating = in.readDouble();
        mainImage = (AdImage)in.readParcelable(AdImage.class.getClassLoader());
        iconImage = (AdImage)in.readParcelable(AdImage.class.getClassLoader());
        video = (AdVideo)in.readParcelable(AdVideo.class.getClassLoader());
        companionImage = (AdImage)in.readParcelable(AdImage.class.getClassLoader());
        trigger = (Trigger)in.readParcelable(Trigger.class.getClassLoader());
        contentType = in.readString();
        impressionCondition = (ImpressionCondition)in.readParcelable(ImpressionCondition.class.getClassLoader());
        // Fresh lists are created for each tracker list before reading, so a list written as null
        // comes back empty.
        impressionTrackers = new ArrayList<Tracker>();
        in.readTypedList(impressionTrackers, Tracker.CREATOR);
        clickTrackers = new ArrayList<Tracker>();
        in.readTypedList(clickTrackers, Tracker.CREATOR);
        errorTrackers = new ArrayList<Tracker>();
        in.readTypedList(errorTrackers, Tracker.CREATOR);
        actionFired = in.readInt() == 1;

        clicked = in.readInt() == 1;
        impressed = in.readInt() == 1;
        watchedComplete = in.readInt() == 1;
        viewed = in.readInt() == 1;
        started = in.readInt() == 1;
        watched25 = in.readInt() == 1;
        watched50 = in.readInt() == 1;
        watched75 = in.readInt() == 1;

        // A new map is filled from the stored count, keeping false values as false, so
        // trackProgress would still send those seconds.
        progressSent = new HashMap<Integer, Boolean>();
        int numProgressEntries = in.readInt();
        for (int i = 0; i < numProgressEntries; i++) {
            int key = in.readInt();
            boolean value = in.readInt() == 1;
            progressSent.put(key, value);
        }

        replayable = in.readInt() == 1;
        closeable = in.readInt() == 1;
        enabled = in.readInt() == 1;
        priority = in.readInt();
        viewStartMs = in.readLong();
        watchedMs = in.readLong();
        watchThresholdMs = in.readLong();

        // Must be read before applyImpressionTiming below, which needs it.
        this.adTimes = (AdTimes) in.readParcelable(AdTimes.class.getClassLoader());

        vastXml = in.readString();
        markup = in.readString();

        // lifecycleListeners and loadCallbacks are not in the Parcel; they keep their empty
        // initial maps.
        initDisplay();
        applyImpressionTiming();
    }

    // Build VAST tracking events

    String formatDuration(long videoDurationMs) {
        // Converts to whole seconds and splits them into hours, minutes and seconds, dropping
        // milliseconds. For example, 3725000 ms is 3725 s, giving "01:02:05".
        int hours = (int) ((videoDurationMs / 1000) / 3600);
        int mins = (int) (((videoDurationMs / 1000) % 3600) / 60);
        int secs = (int) ((videoDurationMs / 1000) % 3600) % 60;

        return String.format(Locale.US, "%02d:%02d:%02d", hours, mins, secs);
    }

    /**
     * Like formatDuration but keeps the millisecond part: 3725250 ms gives "01:02:05.250".
     */
    private String formatTimeMillis(long videoDurationMs) {
        int millis = (int) (videoDurationMs % 1000);
        int hours = (int) ((videoDurationMs / 1000) / 3600);
        int mins = (int) (((videoDurationMs / 1000) % 3600) / 60);
        int secs = (int) ((videoDurationMs / 1000) % 3600) % 60;

        return String.format(Locale.US, "%02d:%02d:%02d.%03d", hours, mins, secs, millis);
    }

    // Build List of progress tracking events
    private List<TrackingEvent> buildProgressTrackers(TrackerProvider provider) {
        // Builds one VAST "progress" event for every 3-second mark of the video, each with its
        // tracker URL from the provider, plus an extra one for the final second when it is not a
        // multiple of 3.
        List<TrackingEvent> list = new ArrayList<TrackingEvent>();

        // For 10000 ms the loop emits marks 0, 3, 6 and 9; the check after it adds 10, because 10
        // is not 3*3. For 9000 ms, 9 equals 3*3, so nothing is added.
        for (int i = 0; i <= (getVideoDurationMs() / 3000); i++) {
            int progress = i * 3; // in seconds
            AdEvent evt = new AdEvent(AdEventType.EVENT_WATCH_PROGRESS);
            evt.setProgress(progress);

            String progressTime = formatTimeMillis(progress * 1000);
            list.add(new TrackingEvent("progress", progressTime, provider.getTrackerUrl(this.placementId,this.campaignId,this.adKey, this, evt)) );
        }

        // Add progress tracker for last second of video
        if (((int)(getVideoDurationMs() / 1000)) != ((int)((getVideoDurationMs() / 3000)) * 3)) {
            // Uses the same whole-second truncation as markWatchComplete, so the last VAST offset
            // matches the final progress event that method sends.
            int progress = (int) (getVideoDurationMs() / 1000);
            AdEvent evt = new AdEvent(AdEventType.EVENT_WATCH_PROGRESS);
            evt.setProgress(progress);

            String progressTime = formatTimeMillis(progress * 1000);
            list.add(new TrackingEvent("progress", progressTime, provider.getTrackerUrl(this.placementId,this.campaignId,this.adKey, this, evt)) );
        }

        return list;
    }

    // Build VAST document
    public String buildVast() {
        // Returns the cached XML if present, so the build below happens only once per instance,
        // including across Parcel copies.
        if (this.vastXml != null) {
            return this.vastXml;
        }

        VastDocument vastDoc = new VastDocument();
        vastDoc.setVersion("2.0");
        vastDoc.setAdId(this.adKey);
        vastDoc.setAdSystem("SampleMediaExchange");
        vastDoc.setAdTitle(this.getTitle());
        vastDoc.setAdvertiser(this.getAdvertiser());

        VastCreative creative = new VastCreative();
        creative.setDuration(formatDuration(this.getVideoDurationMs()));
        creative.setAdId(this.adKey);

        // The provider is looked up by adKey; when none exists the creative gets no tracking
        // events, but it still gets its click-through and media file.
        TrackerProvider provider = AdEventManager.getInstance().getTrackerProvider(adKey);
        // The impression and viewable-impression events are expressed as progress offsets: the
        // impression time (cover or inline, as in applyImpressionTiming) and the viewed time from
        // adTimes.
        if (provider != null) {
            String viewableImpression = formatDuration(adTimes.getViewedTime());
            String implementation;
            // Same skippable choice as applyImpressionTiming, so the VAST offset matches the
            // impression duration set on impressionCondition.
            if (this.skippable == true) {
                implementation = formatDuration(this.adTimes.getCoverImplTime());
            } else {
                implementation = formatDuration(this.adTimes.getInlineImplTime());
            }
            {
                // impression progress
                String eName = "progress";
                String offset = implementation;
                // Each standard event asks the provider for one URL, built from the placement,
                // campaign, adKey, this ad and the event type.
                creative.addTrackingEvent(new TrackingEvent(eName, offset, provider.getTrackerUrl(this.placementId, campaignId, adKey, this, new AdEvent(AdEventType.EVENT_IMPRESSION))));
            }
            {
                // viewable impression progress
                String eName = "progress";
                String offset = viewableImpression;
                creative.addTrackingEvent(new TrackingEvent(eName, offset, provider.getTrackerUrl(this.placementId, campaignId, adKey, this, new AdEvent(AdEventType.EVENT_VIEW))));
            }
            {
                // click
                String eName = "clickEvent";
                String offset = "";
                creative.addTrackingEvent(new TrackingEvent(eName, offset, provider.getTrackerUrl(this.placementId, campaignId, adKey, this, new AdEvent(AdEventType.EVENT_CLICK))));
            }
            {
                // start
                String eName = "start";
                String offset = "";
                creative.addTrackingEvent(new TrackingEvent(eName, offset, provider.getTrackerUrl(this.placementId, campaignId, adKey, this, new AdEvent(AdEventType.EVENT_WATCH_0))));
            }
            {
                // 25% playback
                String eName = "firstQuartile";
                String offset = "";
                creative.addTrackingEvent(new TrackingEvent(eName, offset, provider.getTrackerUrl(this.placementId, campaignId, adKey, this, new AdEvent(AdEventType.EVENT_WATCH_25))));
            }
            {
                // 50% playback
                String eName = "midpoint";
                String offset = "";
                creative.addTrackingEvent(new TrackingEvent(eName, offset, provider.getTrackerUrl(this.placementId, campaignId, adKey, this, new AdEvent(AdEventType.EVENT_WATCH_50))));
            }
            {
                // 75% playback
                String eName = "thirdQuartile";
                String offset = "";
                creative.addTrackingEvent(new TrackingEvent(eName, offset, provider.getTrackerUrl(this.placementId, campaignId, adKey, this, new AdEvent(AdEventType.EVENT_WATCH_75))));
            }
            {
                // complete
                String eName = "complete";
                String offset = "";
                creative.addTrackingEvent(new TrackingEvent(eName, offset, provider.getTrackerUrl(this.placementId, campaignId, adKey, this, new AdEvent(AdEventType.EVENT_WATCH_100))));
            }

            // Mute, unmute, replay and fullscreen events are added only for a
            // VideoTrackerProvider; other providers get just the standard playback events.
            if (provider instanceof VideoTrackerProvider) {
                {
                    String eName = "mute";
                    String offset = "";
                    creative.addTrackingEvent(new TrackingEvent(eName, offset, provider.getTrackerUrl(this.placementId, campaignId, adKey, this, new AdEvent(AdEventType.EVENT_MUTE))));
                }
                {
                    String eName = "unmute";
                    String offset = "";
                    creative.addTrackingEvent(new TrackingEvent(eName, offset, provider.getTrackerUrl(this.placementId, campaignId, adKey, this, new AdEvent(AdEventType.EVENT_UNMUTE))));
                }
                {
                    String eName = "replay";
                    String offset = "";
                    creative.addTrackingEvent(new TrackingEvent(eName, offset, provider.getTrackerUrl(this.placementId, campaignId, adKey, this, new AdEvent(AdEventType.EVENT_REPLAY))));
                }
                {
                    String eName = "fullscreen";
                    String offset = "";
                    creative.addTrackingEvent(new TrackingEvent(eName, offset, provider.getTrackerUrl(this.placementId, campaignId, adKey, this, new AdEvent(AdEventType.EVENT_FULLSCREEN))));
                }
                {
                    String eName = "collapse";
                    String offset = "";
                    creative.addTrackingEvent(new TrackingEvent(eName, offset, provider.getTrackerUrl(this.placementId, campaignId, adKey, this, new AdEvent(AdEventType.EVENT_LEAVE_FULLSCREEN))));
                }
            }
            // Progress trackers
            List<TrackingEvent> progressTrackers = buildProgressTrackers(provider);
            // Progress events are appended after the named events, in ascending order of time.
            for (int i = 0; i < progressTrackers.size(); i++) {
                creative.addTrackingEvent(progressTrackers.get(i));
            }

            // custom
            {
                // Extra impression URLs from the provider reuse the impression offset, so each one
                // becomes another progress event at the same time.
                List<String> viewableImpressionTracker = provider.getCustomTrackerUrls(this.placementId, campaignId, this, new AdEvent(AdEventType.EVENT_IMPRESSION));
                for (String tracker : viewableImpressionTracker) {
                    creative.addTrackingEvent(new TrackingEvent("progress", implementation, tracker));
                }
            }
            {
                // custom events
                List<Pair<String,AdEvent>> list = new ArrayList<Pair<String,AdEvent>>(Arrays.asList(
                        new Pair<String,AdEvent>("start", new AdEvent(AdEventType.EVENT_WATCH_0)),
                        new Pair<String,AdEvent>("firstQuartile", new AdEvent(AdEventType.EVENT_WATCH_25)), /* 25% */
                        new Pair<String,AdEvent>("midpoint", new AdEvent(AdEventType.EVENT_WATCH_50)), /* 50% */
                        new Pair<String,AdEvent>("thirdQuartile", new AdEvent(AdEventType.EVENT_WATCH_75)), /* 75% */
                        new Pair<String,AdEvent>("complete", new AdEvent(AdEventType.EVENT_WATCH_100)), /* 100% */
                        new Pair<String,AdEvent>("mute", new AdEvent(AdEventType.EVENT_MUTE)), /* Mute */
                        new Pair<String,AdEvent>("unmute", new AdEvent(AdEventType.EVENT_UNMUTE)), /* Unmute */
                        new Pair<String,AdEvent>("rewind", new AdEvent(AdEventType.EVENT_REPLAY)), /* Replay */
                        new Pair<String,AdEvent>("fullscreen", new AdEvent(AdEventType.EVENT_FULLSCREEN)), /* Fullscreen */
                        new Pair<String,AdEvent>("exitfullscreen", new AdEvent(AdEventType.EVENT_LEAVE_FULLSCREEN)) /* Exit Fullscreen */
                ));

                // For each listed event, any custom URLs become tracking events with an empty
                // offset. Replay is listed under the name "rewind" here, while the standard block
                // above uses "replay".
                for (Pair<String,AdEvent> pairs : list) {
                    String eventName = pairs.first;
                    AdEvent eventToService = pairs.second;

                    // The provider may return several URLs per event; each becomes its own
                    // tracking event.
                    List<String> trackerUrls = provider.getCustomTrackerUrls(this.placementId, campaignId, this, eventToService);
                    for (String trackerUrl : trackerUrls) {
                        creative.addTrackingEvent(new TrackingEvent(eventName, "", trackerUrl));
                    }
                }
            }

        }

        // The creative is attached before its clicks and media file are set, and filled in
        // afterwards through the same reference.
        vastDoc.addCreative(creative);

        {
            // The click-through comes from the trigger's URL, not from clickUrl; when a provider
            // exists, the click tracker and any custom click URLs are added as click tracking.
            VastClicks clicks = new VastClicks();
            // getTrigger() is dereferenced here with no null check, so construction requires the
            // response to carry a trigger.
            clicks.setClickThrough(this.getTrigger().getUrl());
            if (provider != null) {
                clicks.addClickTracking(provider.getTrackerUrl(this.placementId,this.campaignId, adKey, this, new AdEvent(AdEventType.EVENT_CLICK)));

                List<String> list = provider.getCustomTrackerUrls(this.placementId, campaignId, this, new AdEvent(AdEventType.EVENT_CLICK));
                for (String link : list) {
                    clicks.addClickTracking(link);
                }
            }

            creative.setVideoClicks(clicks);
        }


        // The single media file is always declared as progressive MP4 with id "1"; width, height
        // and URL come from the video, giving 0 and null when there is none.
        VastMediaFile file = new VastMediaFile();
        file.setId("1");
        file.setDelivery("progressive");
        file.setType("video/mp4");
        file.setWidth(String.format(Locale.US,"%d",this.getVideoWidth()));
        file.setHeight(String.format(Locale.US,"%d",this.getVideoHeight()));
        file.setUrl(this.getVideoUrl());
        creative.addMediaFile(file);

        // The XML is stored before returning, so later calls and Parcel copies return this same
        // string.
        this.vastXml = vastDoc.toXml(0);
        return this.vastXml;
    }

    public String getMarkup() { return this.markup; }

    /**
     * Checks every resource against the shared cache. isCached is called before the && so the
     * check is not skipped after the first miss; an ad with no resources reports true.
     */
    public boolean areResourcesCached() {
        ResourceCache cache = AdEventManager.getInstance().getResourceCache();
        boolean ready = true;

        ArrayList<AdResource> resources = getResources();
        for (AdResource r : resources) {
            ready = cache.isCached(r.getLocalPath(), r.getCacheKey()) && ready;
        }

        return ready;
    }

    /**
     * Adds the listener for this Context. Only the first registration since the last reset
     * registers a batch callback with the resource cache and returns true; later calls just store
     * the listener and return false. A null context or callback is ignored and returns false.
     */
    public boolean registerLifecycleListener(Context context, AdLifecycleListener callback) {
        boolean result = false;

        if (context != null && callback != null) {
            // The listener is stored before the cache registration, so it is in the map by the
            // time the cache can report.
            this.lifecycleListeners.put(context, callback);

            if (!lifecycleRegistered) {
                ResourceCache cache = AdEventManager.getInstance().getResourceCache();

                lifecycleRegistered = true;

                // The batch callback holds the application context, not the caller's context, so
                // it stays valid beyond the registering Activity; the application context is never
                // an Activity, so its results are posted through a main-looper Handler.
                Context appContext = context.getApplicationContext();
                batchCallback = new ResourceBatchListener(appContext);
                cache.register(this, batchCallback);
                result = true;
            }
        }

        return result;
    }

    /**
     * Both callbacks run on the main thread, after the listener map has been cleared, so each
     * registration gets at most one call.
     */
    public interface AdLifecycleListener {
        /**
         * When all ad resources are ready.
         */
        void onReady(AdObject ad);
        /**
         * When any resource has failed.
         * @param ad The same AdObject that registered for the lifecycle callback
         */
        void onError(AdObject ad);
    }

    /**
     * Drops this Context's listener, then unregisters the single batch callback from the cache and
     * clears the flag even if other contexts are still registered; a later
     * registerLifecycleListener then makes a new cache registration.
     */
    public void unregisterLifecycleListener(Context context) {
        AdLifecycleListener callback = this.lifecycleListeners.get(context);
        this.lifecycleListeners.remove(context);

        // The same batchCallback instance created in registerLifecycleListener must be passed for
        // the cache to match it.
        AdEventManager.getInstance().getResourceCache().unregister(this, batchCallback);

        batchCallback = null;
        lifecycleRegistered = false;
    }

    /**
     * Goes through cancelLoad, so each registered Context also loses any render in progress, not
     * just its lifecycle listener.
     */
    void releaseAllLifecycles() {
        // Iterate over a copy, cancelLoad removes entries from the map
        for (Context context : new ArrayList<Context>(lifecycleListeners.keySet())) {
            this.cancelLoad(context);
        }
    }

    /**
     * Receives the resource cache's batch result and forwards it to every lifecycle listener on
     * the main thread; the ads list passed in is not used, since the callbacks always report this
     * AdObject.
     */
    class ResourceBatchListener implements BatchLoader.BatchLoadCallback {
        private Context context;

        ResourceBatchListener(Context context) {
            this.context = context;
        }

        @Override
        public void onLoaded(final List<AdObject> ads) {
            // The work is posted to the main thread, so the listener map is read and cleared
            // there.
            runOnMainThread(this.context, new Runnable() {
                @Override
                public void run() {
                    // Take snapshot of listeners from HashMap
                    List<AdLifecycleListener> callbacks = new ArrayList<AdLifecycleListener>();
                    // The listeners are copied and the map cleared before any callback runs, so a
                    // callback that registers again starts a new registration instead of changing
                    // the map while it is being iterated.
                    for (Context c : lifecycleListeners.keySet()) {
                        callbacks.add(lifecycleListeners.get(c));
                    }

                    // Clear current listeners
                    lifecycleListeners.clear();

                    // Reset before notifying so a listener registering from inside onReady
                    // triggers a fresh cache registration.
                    lifecycleRegistered = false;

                    for (AdLifecycleListener callback : callbacks) {
                        callback.onReady(AdObject.this);
                    }
                }
            });
        }

        @Override
        public void onFailed(final List<AdObject> ads) {
            // Same snapshot, clear and reset steps as onLoaded, but each listener gets onError.
            runOnMainThread(this.context, new Runnable() {
                @Override
                public void run() {
                    // Take snapshot of listeners from HashMap
                    List<AdLifecycleListener> callbacks = new ArrayList<AdLifecycleListener>();
                    for (Context c : lifecycleListeners.keySet()) {
                        callbacks.add(lifecycleListeners.get(c));
                    }

                    // Clear current listeners
                    lifecycleListeners.clear();

                    lifecycleRegistered = false;

                    for (AdLifecycleListener callback : callbacks) {
                        callback.onError(AdObject.this);
                    }
                }
            });
        }
    }

    /**
     * Runs the same task on both ready and error; loadAssets uses it, so a render is attempted
     * even when a resource fails to cache.
     */
    class RunnableLifecycleListener implements AdLifecycleListener {
        private Runnable task;

        RunnableLifecycleListener(Runnable task) {
            this.task = task;
        }

        @Override
        public void onReady(AdObject ad) {
            this.task.run();
        }

        @Override
        public void onError(AdObject ad) {
            this.task.run();
        }
    }

    /**
     * Bitmaps are keyed by "main", "icon" and "video", and only images present on the ad appear.
     */
    public interface AdAssetsListener {
        /**
         * When all ad resources has done to scale, and decode
         * @param ad the same AdObject that registered for resource callback
         * @param assets decoded bitmaps by asset key
         */
        void onAssetsReady(AdObject ad, HashMap<String, Bitmap> assets);
    }

    // AbstractAdListener can be provided to loadAssets function
    public static abstract class AbstractAdListener implements AdAssetsListener {
        /**
         * Volatile so a value set on another thread is seen when deliverAssets checks it on the
         * main thread; only the getter is shown here.
         */
        private volatile boolean done = false;

        public boolean isDone() {
            return done;
        }

        /**
         * Called instead of onAssetsReady when isDone() is true at delivery time; it does nothing
         * by default.
         */
        public void onSkipped(AdObject ad) { }
    }

    /**
     * Starts one render per Context and ignores a Context that already has one active. When
     * resources are cached, the render starts at once and the renderer's result is returned;
     * otherwise the render waits on a lifecycle listener and this returns false even though it is
     * scheduled.
     */
    public boolean loadAssets(final Context context, final AdAssetsListener listener) {
        boolean queued = false;

        if (context != null && listener != null) {

            // Only checks for active renders; in the uncached path the entry is added only when
            // the lifecycle callback fires, so a second call before then registers another waiting
            // listener for the same Context.
            if (!loadCallbacks.containsKey(context)) {
                // This check runs on the caller's thread; if caching finishes right after it, the
                // lifecycle registration still receives the cache's result.
                if (!areResourcesCached()) {
                    // If resources are not loaded yet, then wait until they are before calling the renderer
                    registerLifecycleListener(context, new RunnableLifecycleListener(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread from ResourceBatchListener, after the cache
                            // reports either ready or failed.
                            AdObject.RendererCallback callback = new AdObject.RendererCallback(context, listener);

                            loadCallbacks.put(context, callback);
                            // The return value is dropped here, because loadAssets has already
                            // returned by the time this runs.
                            renderer.render(context, callback);
                        }
                    }));
                } else {
                    // The callback is stored before rendering so deliverAssets finds the entry
                    // when the render reports back.
                    AdObject.RendererCallback callback = new AdObject.RendererCallback(context, listener);

                    loadCallbacks.put(context, callback);
                    // Call renderer directly
                    queued = renderer.render(context, callback);
                }
            }

        }

        return queued;
    }

    /**
     * Stops everything tied to this Context: it removes the load entry so deliverAssets skips the
     * listener, unregisters the lifecycle registration, and cancels the renderer's job if one was
     * started.
     */
    public void cancelLoad(Context context) {
        RendererCallback callback = loadCallbacks.get(context);
        loadCallbacks.remove(context);

        // This also unregisters the shared batch callback from the cache, which affects other
        // contexts still waiting on resources.
        unregisterLifecycleListener(context);

        // A Context that was only waiting for resources has no callback yet, so there is nothing
        // for the renderer to cancel.
        if (callback != null) {
            this.renderer.cancel(callback);
        }
    }

    /**
     * Walks the keys of loadCallbacks, unlike releaseAllLifecycles, which walks the keys of
     * lifecycleListeners.
     */
    void cancelAllLoads() {
        // Iterate over a copy, cancelLoad removes entries from the map
        for (Context context : new ArrayList<Context>(loadCallbacks.keySet())) {
            this.cancelLoad(context);
        }
    }

    // Convinient functions for the use of renderer
    private Point fitToBounds(Point originalSize, Point boundingBox,
                                  boolean allowUpscale, boolean fitToScreen,
                                  boolean limitToOriginal) {

        // Copy of the bounding box
        Point boundedDimension = new Point(boundingBox.x, boundingBox.y);
        // Fits the original size into the bounding box with SizeCalculator, then narrows the
        // result by the screen and by the original size, in that order, as the flags allow.
        Point newSize = SizeCalculator.fit(originalSize.x, originalSize.y,
                boundedDimension.x, boundedDimension.y, allowUpscale);

        // Don't go over screen bounds
        if (fitToScreen && (screenSize.x < newSize.x || screenSize.y < newSize.y)) {
            // Runs only when the fitted size exceeds the screen in either dimension; this second
            // fit always allows upscaling.
            newSize = SizeCalculator.fit( newSize.x, newSize.y,
                    screenSize.x, screenSize.y, true);
        }

        // Don't exceed original dimensions
        if (limitToOriginal && (originalSize.x < newSize.x || originalSize.y < newSize.y)) {
            // If either dimension is larger than the original, both are reset to the original
            // size. For example, a 300x200 image fitted to 600x400 ends up 300x200.
            newSize.x = originalSize.x;
            newSize.y = originalSize.y;
        }

        return newSize;
    }

    /**
     * Adapts the renderer's callback interface to this AdObject: the request and scaling steps
     * read this ad's images and resource spec, and the result is handed to deliverAssets with the
     * stored Context and listener.
     */
    private class RendererCallback implements com.media.render.AssetRenderer.Callback {
        // Render context stores information about the current rendering operation
        private Context context = null;
        private AdAssetsListener listener = null;

        RendererCallback(Context context, AdAssetsListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public com.media.render.AssetRenderer.AssetRequest createRequest() {
            // Built fresh on each call from the current image resources.
            return buildAssetRequest();
        }

        @Override
        public com.media.render.AssetRenderer.ScaledAssets scale(com.media.render.AssetRenderer.AssetRequest assets) {
            return buildRenderedAssets(assets);
        }

        @Override
        public void onRendered(com.media.render.AssetRenderer.RenderedAssets assets) {
            // deliverAssets decides whether the listener still gets called, based on whether this
            // Context's load is still active.
            deliverAssets(this.context, this.listener, assets);
        }
    }

    /**
     * Maps each present image to its local cache path under a fixed key; the actual video resource
     * is not requested.
     */
    private com.media.render.AssetRenderer.AssetRequest buildAssetRequest() {
        com.media.render.AssetRenderer.AssetRequest assets = renderer.newRequest();

        if (this.getMainImage() != null) {
            assets.put("main", this.getMainImage().getLocalPath());
        }
        if (this.getIconImage() != null) {
            assets.put("icon", this.getIconImage().getLocalPath());
        }
        if (this.getCompanionImage() != null) {
            // The "video" key holds the companion image's path, and buildRenderedAssets scales it
            // with the video size from the spec.
            assets.put("video", this.getCompanionImage().getLocalPath());
        }

        return assets;
    }

    /**
     * Gives each requested image its target size from the placement's resource spec; a null
     * request gives a null result.
     */
    private com.media.render.AssetRenderer.ScaledAssets buildRenderedAssets(com.media.render.AssetRenderer.AssetRequest assets) {
        if (assets == null) {
            return null;
        }

        com.media.render.AssetRenderer.ScaledAssets scaledAssets = renderer.newScaledAssets();

        // Falls back to the default spec with a warning when the placement has none, so the target
        // sizes below always come from some spec.
        AdResourceSpec resourceSpec = AdEventManager.getInstance().getResourceSpec(this.getPlacementId());
        if (resourceSpec == null) {
            AdLogger.warn("AdObject", "No ad resource spec, try to use default ad resource spec");
            resourceSpec = AdEventManager.getInstance().getDefaultResourceSpec();
        }

        // Scale images
        if (assets.get("main") != null) {
            Point mainOrigSize = SizeCalculator.getImageSize(this.getMainImage().getLocalPath());
            Point mainNewSize = new Point(resourceSpec.getMainSize().getWidth(), resourceSpec.getMainSize().getHeight());
            // Main and icon images may be upscaled to their spec box, but they are still limited
            // to the screen and to their original size.
            Point cropSize = fitToBounds(mainOrigSize, mainNewSize, true, true, true);
            com.media.render.ScaledAsset scaledMain = com.media.render.ScaledAsset.create(this.getMainImage().getLocalPath(), cropSize.x, cropSize.y);
            scaledAssets.put("main", scaledMain);
        }

        if (assets.get("icon") != null) {
            Point iconOrigSize = SizeCalculator.getImageSize(this.getIconImage().getLocalPath());
            Point iconNewSize = new Point(resourceSpec.getIconSize().getWidth(), resourceSpec.getIconSize().getHeight());
            Point cropSize = fitToBounds(iconOrigSize, iconNewSize, true, true, true);
            com.media.render.ScaledAsset scaledIcon = com.media.render.ScaledAsset.create(this.getIconImage().getLocalPath(), cropSize.x, cropSize.y);
            scaledAssets.put("icon", scaledIcon);
        }

        // Scale the "video" asset, taken from the companion image
        if (assets.get("video") != null) {
            Point videoOrigSize = SizeCalculator.getImageSize(this.getCompanionImage().getLocalPath());
            Point videoNewSize = new Point(resourceSpec.getVideoSize().getWidth(), resourceSpec.getVideoSize().getHeight());
            // The companion image is not upscaled: it can only shrink to fit the video box or the
            // screen.
            Point cropSize = fitToBounds(videoOrigSize, videoNewSize, false, true, true);
            com.media.render.ScaledAsset scaledVideo = com.media.render.ScaledAsset.create(this.getCompanionImage().getLocalPath(), cropSize.x, cropSize.y);
            scaledAssets.put("video", scaledVideo);
        }

        return scaledAssets;
    }

    // --- Utility ---
    /**
     * Run a callback in the context of an activity, if possible, otherwise on the main looper
     */
    private void runOnMainThread(Context context, final Runnable task) {
        // Activity contexts use runOnUiThread, which runs the task immediately when already on the
        // UI thread; other contexts always post to the main looper, so the task runs later. A null
        // task is ignored.
        if (task != null) {

            // ResourceBatchListener always passes the application context, so its callbacks always
            // take the Handler branch.
            if (context instanceof Activity) {
                Activity activity = (Activity)context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        task.run();
                    }
                });
            } else {
                // A new Handler is created per call; it only posts to the existing main looper.
                Looper mainLooper = context.getMainLooper();
                Handler h = new Handler(mainLooper);
                h.post(task);
            }

        }
    }

    /**
     * Copies each rendered bitmap into a new map on the calling thread, then calls the listener on
     * the main thread, but only if this Context's load is still active and the listener is
     * non-null.
     */
    private void deliverAssets(Context context, final AdAssetsListener listener, final com.media.render.AssetRenderer.RenderedAssets assets) {
        // A missing entry means cancelLoad ran first, so nothing is delivered; null assets still
        // deliver, with an empty map.
        if (loadCallbacks.containsKey(context) && listener != null) {
            final HashMap<String, Bitmap> resources = new HashMap<String, Bitmap>();

            if (assets != null) {
                // The map is filled before posting, so the listener gets the bitmaps even if the
                // assets object changes after this returns.
                for (String key : assets.keys()) {
                    resources.put(key, assets.getBitmap(key));
                }
            }

            runOnMainThread(context, new Runnable() {
                @Override
                public void run() {
                    // The done check happens when the posted task runs, not when the render
                    // finished.
                    if (listener instanceof AbstractAdListener && ((AbstractAdListener) listener).isDone()) {
                        // Skip callback if AbstractAdListener is called done
                        ((AbstractAdListener) listener).onSkipped(AdObject.this);
                    } else {
                        listener.onAssetsReady(AdObject.this, resources);
                    }
                }
            });
        }

        // Removed unconditionally, so this Context can start a new loadAssets once delivery is
        // queued or skipped.
        loadCallbacks.remove(context);
    }
}
