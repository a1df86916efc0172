/*
 * Ad video view that stacks a video surface, a mute toggle and a cover image inside a
 * RelativeLayout, and drives playback from an AdObject. setAd binds the ad and its video and hooks
 * playerListener into the video view. updatePlayback runs either directly or through
 * updatePlaybackLater on the main-thread handler; it starts or restarts playback and reports
 * viewing progress to the ad. Media callbacks update the flags that updatePlayback reads
 * (mediaStarted, mediaPaused, mediaFinished, wasCompleted, startPending, playCount), change
 * control visibility and notify each registered VideoPlayerListener. Mute state and playback
 * position are written back into the ad, and release unbinds it and resets the flags so the view
 * can be bound again.
 */
package com.core.adnsdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.graphics.assets.AssetImages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoPlayer extends RelativeLayout {

    private ImageView coverImage;
    private VideoView2 videoView;
    private ImageView muteButton;
    private AnimationDrawable voiceAnimation;
    private BitmapDrawable voiceOffIcon;
    private StateListDrawable muteIcon;
    private ImageView expandButton;
    private ViewGroup expandContainer;
    private RelativeLayout muteContainer;
    private TextView countDownView;
    /**
     * Gates the three mute click listeners; when false, taps on the video or mute controls do
     * nothing and send no events.
     */
    private boolean clickToMuteEnabled;
    private boolean muted;
    private boolean looping;
    private boolean muteEnabled;
    private boolean countDownEnabled;
    private boolean expandEnabled;
    private boolean muteAnimated;
    /**
     * Checked by updatePlayback as a reason to call play again; it is cleared there and reset to
     * false by resetState.
     */
    private boolean restartPending;
    private boolean startPending;
    private boolean mediaStarted;
    private boolean mediaPaused;
    private boolean mediaFinished;
    /**
     * Set when playback ends with interrupted == true, so the next updatePlayback restarts the
     * video even though mediaStarted is already false.
     */
    private boolean wasCompleted;
    private boolean sizeToScreen = false;
    /**
     * Limit read from SdkEnvironment in resetState; -1 means unlimited, and otherwise
     * updatePlayback stops once playCount reaches it.
     */
    private int maxPlayCount;
    private int playCount;
    private boolean stuckToBorder;
    private AdObject ad;
    private AdVideo video;
    /**
     * Listeners are added without duplicates by addListener and are cleared by resetState, so they
     * must be registered again after release.
     */
    private List<VideoPlayerListener> listeners = new ArrayList<>();
    private int backgroundColor = Color.BLACK;
    /**
     * Captured in createViews before updateViews applies backgroundColor, so release can put the
     * view's original background back.
     */
    private Drawable defaultBackground;
    private Runnable schedulePlayRunnable;
    /**
     * Set from window focus and visibility callbacks; updatePlaybackLater skips playback while it
     * is false.
     */
    private boolean windowVisible;
    /**
     * Bound to the main looper, so the countdown, deferred playback and schedulePlay runnables
     * touch views on the UI thread whatever thread queued them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Toggles mute from a tap on the video when click-to-mute is on, sending EVENT_UNMUTE or
     * EVENT_MUTE before the change.
     */
    private final OnClickListener videoClickListener = new OnClickListener() {
        public void onClick(View v) {
            if(clickToMuteEnabled) {
                if(muted) {
                    AdEventManager.getInstance().sendEvent(ad, new AdEvent(AdEventType.EVENT_UNMUTE));
                    unmute();
                } else {
                    AdEventManager.getInstance().sendEvent(ad, new AdEvent(AdEventType.EVENT_MUTE));
                    mute();
                }
            }

        }
    };
    /**
     * Same toggle as videoClickListener, for the mute icon itself.
     */
    private final OnClickListener muteButtonListener = new OnClickListener() {
        public void onClick(View v) {
            if(clickToMuteEnabled) {
                if(muted) {
                    AdEventManager.getInstance().sendEvent(ad, new AdEvent(AdEventType.EVENT_UNMUTE));
                    unmute();
                } else {
                    AdEventManager.getInstance().sendEvent(ad, new AdEvent(AdEventType.EVENT_MUTE));
                    mute();
                }
            }

        }
    };
    /**
     * Same toggle, attached to the 50dp mute container in updateViews so taps near the icon also
     * count.
     */
    private final OnClickListener muteContainerListener = new OnClickListener() {
        public void onClick(View v) {
            if(clickToMuteEnabled) {
                if(muted) {
                    AdEventManager.getInstance().sendEvent(ad, new AdEvent(AdEventType.EVENT_UNMUTE));
                    unmute();
                } else {
                    AdEventManager.getInstance().sendEvent(ad, new AdEvent(AdEventType.EVENT_MUTE));
                    mute();
                }
            }

        }
    };
    /**
     * Reports a fullscreen event and opens the expanded screen through the event manager with
     * auto-close enabled.
     */
    private final OnClickListener expandClickListener = new OnClickListener() {
        public void onClick(View v) {
            AdEventManager.getInstance().sendEvent(ad, new AdEvent(AdEventType.EVENT_FULLSCREEN));
            expand(false, true);
        }
    };
    /**
     * Refreshes the countdown label once per second; it reposts itself only while an ad is bound,
     * so the loop ends after release clears ad.
     */
    private final Runnable countDownRunnable = new Runnable() {
        public void run() {
            if(countDownView != null) {
                countDownView.setText(getCountDownText());
                if(ad != null) {
                    handler.postDelayed(this, 1000L);
                }
            }

        }
    };
    /**
     * Bridges video view callbacks to the player's flags, controls and listeners; each handler is
     * registered through setAd and removed again in release.
     */
    private MediaPlayerListener playerListener = new MediaPlayerListener() {
        @Override
        public void onMediaPlayerStarted(MediaPlayerHandle handle) {
            // Callbacks arriving after release, when ad is null, are ignored.
            if(ad != null && videoView != null) {
                AdLogger.debug("VideoPlayer", "video status: onMediaPlayerStarted");
                mediaStarted = true;
                startPending = false;
                mediaPaused = false;
                mediaFinished = false;
                if(videoView != null) {
                    videoView.setVisibility(View.VISIBLE);
                }

                if(coverImage != null) {
                    coverImage.setVisibility(View.INVISIBLE);
                }

                if(muteContainer != null) {
                    if(muteEnabled) {
                        muteContainer.setVisibility(View.VISIBLE);
                    } else {
                        muteContainer.setVisibility(View.INVISIBLE);
                    }
                }

                updateMuteIcon();
                if(countDownView != null) {
                    // Reapplies the stored countdown and expand settings because
                    // onMediaPlayerPaused hid both controls.
                    setCountDownEnabled(countDownEnabled);
                    countDownView.setText(getCountDownText());
                }

                setExpandEnabled(expandEnabled);
                for (VideoPlayerListener listener : listeners) {
                    listener.onStarted(VideoPlayer.this, ad);
                }
            }

        }

        @Override
        public void onMediaPlayerPaused(MediaPlayerHandle handle) {
            if(ad != null && videoView != null) {
                mediaPaused = true;
                // Stores the paused position in the ad; updatePlayback passes getPriority() to
                // play so the video resumes from here.
                ad.setPriority(videoView.getCurrentPosition());
                AdLogger.debug("VideoPlayer", "video status: onMediaPlayerPaused");
                // Only closeable ads swap the video back for the cover image; other ads keep the
                // last frame visible.
                if(ad.isCloseable()) {
                    if(coverImage != null) {
                        coverImage.setVisibility(View.VISIBLE);
                    }

                    if(videoView != null) {
                        videoView.setVisibility(View.INVISIBLE);
                    }
                }

                if(muteContainer != null) {
                    muteContainer.setVisibility(View.INVISIBLE);
                }

                if(countDownView != null) {
                    countDownView.setVisibility(View.INVISIBLE);
                }

                if(expandContainer != null) {
                    expandContainer.setVisibility(View.INVISIBLE);
                    expandContainer.setEnabled(false);
                }

                if(expandButton != null) {
                    expandButton.setVisibility(View.INVISIBLE);
                    expandButton.setEnabled(false);
                }

                for (VideoPlayerListener listener : listeners) {
                    listener.onPaused(VideoPlayer.this, ad);
                }
            }

        }

        @Override
        public void onMediaPlayerFinished(MediaPlayerHandle handle, boolean interrupted) {
            if(ad != null && videoView != null) {
                AdLogger.debug("VideoPlayer", "video status: onMediaPlayerFinished");
                startPending = false;
                mediaStarted = false;
                mediaPaused = false;
                if(!interrupted) {
                    // A natural end clears the position held in the ad's priority, marks every
                    // quartile through trackProgress(1.0), marks completion once, and counts as a
                    // play toward maxPlayCount.
                    mediaFinished = true;
                    ++playCount;
                    ad.setPriority(0);
                    // Marks the ad viewed only if the end position reaches the ad duration, e.g. a
                    // 14800 ms position against a 15000 ms duration leaves it unmarked.
                    if(videoView.getCurrentPosition() >= ad.getAdDurationMs() && !ad.isViewed()) {
                        ad.markViewed();
                    }

                    trackProgress(1.0F);
                    if(!ad.isWatchedComplete()) {
                        AdLogger.info("VideoPlayer", "video progression: 100%");
                        ad.markWatchComplete();
                    }
                } else {
                    // An interrupted end still counts toward maxPlayCount but skips progress
                    // tracking and completion marking.
                    if(ad.isCloseable() && coverImage != null) {
                        coverImage.setVisibility(View.VISIBLE);
                    }

                    if(countDownView != null) {
                        countDownView.setVisibility(View.INVISIBLE);
                    }

                    // Makes the next updatePlayback pass its restart check even without
                    // forceRestart.
                    wasCompleted = true;
                    ++playCount;
                }

                if(!interrupted) {
                    for (VideoPlayerListener listener : listeners) {
                        listener.onCompleted(VideoPlayer.this, ad);
                    }
                } else {
                    for (VideoPlayerListener listener : listeners) {
                        listener.onClosed(VideoPlayer.this, ad, null);
                    }
                }

                // Looping restarts at once with forceRestart true, subject to the maxPlayCount
                // limit checked in updatePlayback.
                if(looping) {
                    updatePlayback(looping);
                }
            }

        }

        @Override
        public void onMediaPlayerResumed(MediaPlayerHandle handle) {
            // Resume and stop only refresh the mute icon and notify listeners; they change none of
            // the playback flags.
            updateMuteIcon();
            for (VideoPlayerListener listener : listeners) {
                listener.onResumed(VideoPlayer.this);
            }

        }

        @Override
        public void onMediaPlayerStopped(MediaPlayerHandle handle) {
            updateMuteIcon();
            for (VideoPlayerListener listener : listeners) {
                listener.onStopped(VideoPlayer.this);
            }

        }
    };

    public VideoPlayer(Context context) {
        super(context, null);
        this.initialize(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initialize(context);
    }

    /**
     * Applies a measure spec to a preferred size: EXACTLY returns the spec size, AT_MOST caps at
     * it, and UNSPECIFIED keeps the preferred size.
     */
    private int resolveDimension(int size, int spec) {
        int specMode = MeasureSpec.getMode(spec);
        int specSize = MeasureSpec.getSize(spec);
        switch(specMode) {
            case MeasureSpec.EXACTLY:
                size = specSize;
                break;
            case MeasureSpec.AT_MOST:
                size = Math.min(size, specSize);
        }

        return size;
    }

    protected void onMeasure(int widthSpec, int heightSpec) {
        // Without an ad or with a zero aspect ratio the player measures to 0x0 and so takes no
        // space until setAd binds a sized video.
        if(this.ad != null && this.ad.getAspectRatio() != 0.0F) {
            float ratio = this.ad.getAspectRatio();
            float inverseRatio = 1.0F / ratio;
            int videoWidth;
            int videoHeight;
            // In screen-sizing mode the player takes the screen size and the video view is given
            // the largest box of the video's proportions that fits the screen.
            if(this.sizeToScreen) {
                videoWidth = SdkEnvironment.getInstance().getDeviceInfo().getScreenWidth();
                videoHeight = SdkEnvironment.getInstance().getDeviceInfo().getScreenHeight();
                Point point = SizeCalculator.fitInside(this.ad.getVideoWidth(), this.ad.getVideoHeight(), videoWidth, videoHeight, true);
                widthSpec = MeasureSpec.makeMeasureSpec(videoWidth, MeasureSpec.getMode(widthSpec));
                heightSpec = MeasureSpec.makeMeasureSpec(videoHeight, MeasureSpec.getMode(heightSpec));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.videoView.getLayoutParams();
                layoutParams.width = point.x;
                layoutParams.height = point.y;
                this.videoView.setLayoutParams(layoutParams);
            } else {
                videoWidth = MeasureSpec.getSize(widthSpec);
                videoHeight = MeasureSpec.getSize(heightSpec);
            }

            // Width is derived from the available height, for example ratio 1.7778 and height 900
            // give 1600, which an AT_MOST width spec of 1080 caps to 1080.
            videoWidth = this.resolveDimension((int)(videoHeight * ratio + 0.5F), widthSpec);
            this.getLayoutParams().width = videoWidth;
            // Height follows from the resolved width, so 1080 * 0.5625 + 0.5 gives 608; the +0.5
            // rounds instead of truncating.
            this.getLayoutParams().height = (int)(videoWidth * inverseRatio + 0.5F);
            super.onMeasure(widthSpec, heightSpec);
        } else {
            super.onMeasure(widthSpec, heightSpec);
            // Overrides whatever super measured so the empty player takes no space.
            this.setMeasuredDimension(0, 0);
        }

    }

    /**
     * Remembers the color so updateViews, which runs on every setAd, reapplies it.
     */
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        this.backgroundColor = color;
    }

    public void setCoverImageScaleType(ImageView.ScaleType scaleType) {
        if(this.coverImage != null) {
            this.coverImage.setScaleType(scaleType);
        }

    }

    private void initialize(Context context) {
        this.resetState();
        this.createViews(context);
    }

    private void resetState() {
        this.clickToMuteEnabled = true;
        this.muted = true;
        this.looping = false;
        this.muteEnabled = true;
        this.countDownEnabled = true;
        this.expandEnabled = true;
        this.sizeToScreen = false;
        this.muteAnimated = true;
        this.listeners.clear();
        this.restartPending = false;
        this.startPending = false;
        this.mediaStarted = false;
        this.mediaPaused = false;
        this.mediaFinished = false;
        this.wasCompleted = false;
        this.maxPlayCount = SdkEnvironment.getInstance().getMaxPlayCount();
        this.playCount = 0;
        this.stuckToBorder = false;
    }

    public void setAd(AdObject ad, Bitmap bannerIcon) {
        // Binding a new ad without calling release first only logs a warning; the previous ad's
        // registration and listener are not undone here.
        if(this.ad != null || this.video != null) {
            AdLogger.warn("VideoPlayer", "you need to clean up video player before reuse it, or it may have memory leaks");
        }

        this.ad = ad;
        this.video = null;
        if(this.ad != null) {
            this.video = this.ad.getVideo();
            AdEventManager.getInstance().registerPlayer(this.ad.getPlacementId(), this);
            // The ad's enabled flag carries the mute state: mute and unmute write muted into it
            // through setEnabled, and it is read back here.
            this.muted = this.ad.isEnabled();
            this.looping = this.ad.isReplayable();
        }

        if(bannerIcon != null && this.coverImage != null) {
            // Clears the current drawable before setting the bitmap so a drawable set earlier does
            // not stay in place.
            this.coverImage.setImageDrawable(null);
            this.coverImage.setImageBitmap(bannerIcon);
        }

        if(this.video != null) {
            if(this.videoView != null) {
                this.videoView.setMediaPlayerListener(this.playerListener);
            }

            this.requestLayout();
        }

        this.updateViews();
    }

    private void createViews(Context context) {
        // Children are added as video view, mute container, then cover image, so the cover draws
        // above the video and the mute control.
        this.coverImage = new ImageView(this.getContext());
        this.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.muteContainer = new RelativeLayout(this.getContext());
        this.muteButton = new ImageView(this.getContext());
        this.videoView = new VideoView2(this.getContext());
        this.videoView.setAutoStart(false);
        this.videoView.setId(ViewUtils.generateViewId());
        this.defaultBackground = this.getBackground();
        if(this.videoView != null) {
            // The video view fills the player and stays invisible until onMediaPlayerStarted shows
            // it.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(CENTER_IN_PARENT, TRUE);
            this.addView(this.videoView, params);
            this.videoView.setVisibility(View.INVISIBLE);
        }

        // The icon drawables are built once per instance from bundled assets; the null checks keep
        // them from being rebuilt.
        if(this.muteIcon == null) {
            BitmapDrawable drawableSelected = new BitmapDrawable(context.getResources(), AssetImages.loadBitmap("ic_video_voice_on.png"));
            BitmapDrawable drawableUnselected = new BitmapDrawable(context.getResources(), AssetImages.loadBitmap("ic_video_voice_off_2.png"));
            this.muteIcon = new StateListDrawable();
            // Selected state shows the voice-on image; updateMuteIcon selects the button when not
            // muted.
            this.muteIcon.addState(new int[]{android.R.attr.state_selected}, drawableSelected);
            this.muteIcon.addState(new int[0], drawableUnselected);
        }

        if(this.voiceAnimation == null) {
            BitmapDrawable drawable1 = new BitmapDrawable(context.getResources(), AssetImages.loadBitmap("ic_video_voice_green_1.png"));
            BitmapDrawable drawable2 = new BitmapDrawable(context.getResources(), AssetImages.loadBitmap("ic_video_voice_green_2.png"));
            BitmapDrawable drawable3 = new BitmapDrawable(context.getResources(), AssetImages.loadBitmap("ic_video_voice_green_3.png"));
            this.voiceAnimation = new AnimationDrawable();
            this.voiceAnimation.addFrame(drawable1, 250);
            this.voiceAnimation.addFrame(drawable2, 250);
            this.voiceAnimation.addFrame(drawable3, 250);
            this.voiceAnimation.setVisible(true, false);
        }

        if(this.voiceOffIcon == null) {
            this.voiceOffIcon = new BitmapDrawable(context.getResources(), AssetImages.loadBitmap("ic_video_voice_off_2.png"));
        }

        if(this.muteContainer != null) {
            int iconLeft = 8;
            int iconTop = 8;
            float density = ViewUtils.getDensity(this.getContext());
            // Sizes are in dp converted with screen density, for example density 2 gives a 100 px
            // container, a 44x40 px icon and 16 px top and left icon margins.
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams((int) (50.0F * density), (int) (50.0F * density));
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) (22.0F * density), (int) (20.0F * density));
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            Rect iconRect = new Rect();
            iconRect.set(iconLeft, iconTop, 0, 0);
            iconParams.setMargins((int) (iconRect.left * density), (int) (iconRect.top * density), (int) (iconRect.right * density), (int) (iconRect.bottom * density));
            if(this.muteButton != null) {
                this.muteContainer.addView(this.muteButton, iconParams);
            }

            this.addView(this.muteContainer, containerParams);
            // Hidden until playback starts; onMediaPlayerStarted shows it only when muteEnabled is
            // true.
            this.muteContainer.setVisibility(View.INVISIBLE);
        }

        if(this.coverImage != null) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(CENTER_IN_PARENT, TRUE);
            this.addView(this.coverImage, params);
        }

        this.updateViews();
    }

    public void setMuteEnabled(boolean muteEnabled) {
        this.muteEnabled = muteEnabled;
        if(this.muteContainer != null) {
            this.muteContainer.setVisibility(this.muteEnabled ? View.VISIBLE : View.INVISIBLE);
        }

    }

    public void setMuteMargins(int left, int top, int right, int bottom) {
        Rect rect = new Rect(left, top, right, bottom);
        if(this.muteButton != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.muteButton.getLayoutParams();
            layoutParams.setMargins(rect.left, rect.top, rect.right, rect.bottom);
        }

    }

    public void setMuteAnimated(boolean animated) {
        this.muteAnimated = animated;
    }

    public void setExpandEnabled(boolean expandEnabled) {
        this.expandEnabled = expandEnabled;
        if(this.expandContainer != null) {
            this.expandContainer.setVisibility(this.expandEnabled ? View.VISIBLE : View.INVISIBLE);
            this.expandContainer.setEnabled(expandEnabled);
        }

        if(this.expandButton != null) {
            this.expandButton.setVisibility(this.expandEnabled ? View.VISIBLE : View.INVISIBLE);
            this.expandButton.setEnabled(expandEnabled);
        }

    }

    public void setExpandImageView(ImageView expandButton) {
        this.expandButton = expandButton;
        if(this.expandButton != null) {
            this.expandButton.setImageBitmap(AssetImages.loadBitmap("ic_video_scale_up.png"));
            this.expandButton.setEnabled(false);
            this.expandButton.setVisibility(View.INVISIBLE);
            this.expandButton.setOnClickListener(this.expandClickListener);
        }

    }

    /**
     * Centres a frame inside the player and applies only the resulting left and top as the mute
     * container's margins, for example width 400 and frameWidth 300 give a 50 px left margin;
     * negative gaps are clamped to 0.
     */
    public void setMuteContainerPosition(int width, int height, int frameWidth, int frameHeight) {
        int left = Math.max((width - frameWidth) / 2, 0);
        int top = Math.max((height - frameHeight) / 2, 0);
        int right = Math.max((width - frameWidth) / 2, 0);
        int bottom = Math.max((height - frameHeight) / 2, 0);
        Rect rect = new Rect(left, top, right, bottom);
        if(this.muteContainer != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.muteContainer.getLayoutParams();
            layoutParams.setMargins(rect.left, rect.top, 0, 0);
        }

    }

    public void setCountDownEnabled(boolean countDownEnabled) {
        this.countDownEnabled = countDownEnabled;
        if(this.countDownView != null) {
            this.countDownView.setVisibility(this.countDownEnabled ? View.VISIBLE : View.INVISIBLE);
        }

    }

    public void setCountDownTextView(TextView countDownTextView) {
        this.countDownView = countDownTextView;
        if(this.countDownView != null) {
            this.countDownView.setText(this.getCountDownText());
            // Removing before posting keeps a single countdown loop running when the text view is
            // replaced.
            this.handler.removeCallbacks(this.countDownRunnable);
            // The label stays hidden until onMediaPlayerStarted applies countDownEnabled.
            this.countDownView.setVisibility(View.INVISIBLE);
            this.handler.post(this.countDownRunnable);
        }

    }

    void setStuck2VideoBorder(boolean stuckToBorder) {
        this.stuckToBorder = stuckToBorder;
    }

    private void updateViews() {
        this.setBackgroundColor(this.backgroundColor);
        // The cover image shows when no ad is bound or the ad is closeable; otherwise it is hidden
        // from the start.
        if(this.ad == null || this.ad.isCloseable()) {
            if(this.coverImage != null) {
                this.coverImage.setVisibility(View.VISIBLE);
            }
        } else if(this.coverImage != null) {
            this.coverImage.setVisibility(View.INVISIBLE);
        }

        if(this.muteContainer != null) {
            this.muteContainer.setOnClickListener(this.muteContainerListener);
        }

        this.updateMuteIcon();
    }

    private void updateMuteIcon() {
        if(this.muteButton != null) {
            // Static mode swaps between two images by selection state; animated mode shows a still
            // off icon when muted and a looping three-frame animation when not.
            if(!this.muteAnimated) {
                this.muteButton.setImageDrawable(this.muteIcon);
                this.muteButton.setSelected(!this.muted);
            } else if(this.muted) {
                this.muteButton.setImageDrawable(this.voiceOffIcon);
            } else {
                this.muteButton.setImageDrawable(this.voiceAnimation);
                // Stopping before starting makes the animation restart from its first frame on
                // each refresh.
                this.voiceAnimation.stop();
                this.voiceAnimation.start();
            }
        }

    }

    public void setClickToMute(boolean clickToMuteEnabled) {
        this.clickToMuteEnabled = clickToMuteEnabled;
    }

    void addListener(VideoPlayerListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified at most once per
        // event.
        if(listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

    }

    void removeListener(VideoPlayerListener listener) {
        if(this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }

    }

    /**
     * Records quartile milestones once each on the ad; progression is a fraction, so 0.6 marks
     * start, 25% and 50% but not 75%.
     */
    private void trackProgress(float progression) {
        if(!this.ad.isStarted()) {
            AdLogger.info("VideoPlayer", "video progression: 0%");
            this.ad.markStarted();
        }

        if(progression >= 0.25D && !this.ad.isWatched25()) {
            AdLogger.info("VideoPlayer", "video progression: 25%");
            this.ad.markWatched25();
        }

        if(progression >= 0.5D && !this.ad.isWatched50()) {
            AdLogger.info("VideoPlayer", "video progression: 50%");
            this.ad.markWatched50();
        }

        if(progression >= 0.75D && !this.ad.isWatched75()) {
            AdLogger.info("VideoPlayer", "video progression: 75%");
            this.ad.markWatched75();
        }

    }

    /**
     * Also writes the setting into the ad, which setAd reads back as the looping value for a later
     * binding.
     */
    void setLooping(boolean looping) {
        this.looping = looping;
        if(this.ad != null) {
            this.ad.setReplayable(looping);
        }

    }

    void updatePlaybackLater(final boolean forceRestart) {
        this.handler.post(new Runnable() {
            public void run() {
                // Posted work checks visibility when it runs, so a request made just before the
                // window is hidden is dropped.
                if(windowVisible) {
                    updatePlayback(forceRestart);
                }

            }
        });
    }

    // (Re)starts the video when needed and records the viewing progress.
    private void updatePlayback(boolean forceRestart) {
        // Does nothing, not even progress tracking, once the play limit is hit: with maxPlayCount
        // 2, two finished plays stop all later updates.
        if(this.ad != null && this.videoView != null && (this.maxPlayCount == -1 || this.playCount < this.maxPlayCount)) {
            // Playback is (re)considered when forced, never started, ended by interruption, marked
            // for restart, waiting for a start callback, or started but not yet finished.
            if(forceRestart || !this.ad.isStarted() || this.wasCompleted || this.restartPending || this.startPending && !this.mediaStarted || this.mediaStarted && !this.mediaFinished) {
                if(this.video != null) {
                    this.wasCompleted = false;
                    this.restartPending = false;
                    // Calls play, which receives the ad's mute flag and the position saved through
                    // setPriority, only when the video is not already running prepared and
                    // unpaused, or when looping.
                    if(!this.mediaStarted || this.mediaFinished || this.mediaPaused || this.looping || !this.videoView.isPrepared()) {
                        this.videoView.play(this.video, this.ad.isEnabled(), this.ad.getPriority());
                        if(!this.mediaStarted) {
                            // Marks that play was requested before the start callback arrived, so
                            // a later updatePlayback retries until onMediaPlayerStarted clears it.
                            this.startPending = true;
                        }
                    }
                }
            }

            // Marks the ad viewed once the playing position reaches the ad duration.
            if(this.videoView.isPlaying() && this.videoView.getCurrentPosition() >= this.ad.getAdDurationMs() && !this.ad.isViewed()) {
                this.ad.markViewed();
            }

            this.ad.updatePlaybackPosition((long)this.videoView.getCurrentPosition());
            this.trackProgress(this.videoView.getCurrentPercentage());
        }

    }

    void schedulePlay() {
        // The runnable is created on first use and reused, so handler.removeCallbacks matching
        // stays on one instance.
        if(this.schedulePlayRunnable == null) {
            this.schedulePlayRunnable = new Runnable() {
                public void run() {
                    if(ad != null && videoView != null) {
                        videoView.resume(true);
                    }

                }
            };
        }

        this.handler.post(this.schedulePlayRunnable);
    }

    void mute() {
        // Mute and unmute do nothing until the video view is prepared, leaving both the flag and
        // the ad unchanged.
        if(this.videoView != null && this.videoView.isPrepared()) {
            this.muted = true;
            if(this.ad != null) {
                this.ad.setEnabled(this.muted);
            }

            this.videoView.mute();
        }

    }

    void unmute() {
        if(this.videoView != null && this.videoView.isPrepared()) {
            this.muted = false;
            if(this.ad != null) {
                this.ad.setEnabled(this.muted);
            }

            this.videoView.unmute();
        }

    }

    void expand(boolean landscape, boolean autoClose) {
        this.openExpanded(landscape, SdkEnvironment.getInstance().getDeviceInfo().getScreenOrientation(), autoClose);
    }

    /**
     * When autoOrientation is false the event manager opens the expanded screen; when true a
     * fragment is added to the host Activity, which requires the view's context to be an Activity.
     */
    void openExpanded(boolean autoOrientation, int orientation, boolean autoClose) {
        this.saveProgress();
        if(!autoOrientation) {
            AdEventManager.getInstance().openExpandScreen(this.ad, orientation, autoClose);
        } else {
            FragmentTransaction fragmentTransaction = ((Activity)this.getContext()).getFragmentManager().beginTransaction();
            Fragment dialogFragment = FragmentFactory.createFragment((new ExpandScreenVideoConfig.Builder(this.ad)).requestedOrientation(orientation).autoClose(autoClose).build());
            fragmentTransaction.add(dialogFragment, "expand_screen");
            // commitAllowingStateLoss lets the fragment be added even after the Activity has saved
            // its state.
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

    public boolean isPlaying() {
        return this.videoView != null && this.videoView.isPlaying();
    }

    public int getCurrentPosition() {
        return this.videoView != null?this.videoView.getCurrentPosition():0;
    }

    public int getVideoLength() {
        return this.videoView != null?this.videoView.getVideoLength():0;
    }

    public float getCurrentPercentage() {
        return this.videoView != null?this.videoView.getCurrentPercentage():0.0F;
    }

    void setVolume(float leftVolume, float rightVolume) {
        if(this.videoView != null && this.videoView.isPrepared()) {
            this.videoView.setVolume(leftVolume, rightVolume);
        }

    }

    void saveProgress() {
        if(this.ad != null && this.videoView != null) {
            this.ad.setPriority(this.videoView.getCurrentPosition());
        }

    }

    /**
     * Restores the mute state stored on the ad; it is called when the window regains focus or
     * visibility.
     */
    void applyMuteState() {
        if(this.ad != null) {
            if(this.ad.isEnabled()) {
                this.mute();
            } else {
                this.unmute();
            }
        }

    }

    /**
     * Shows remaining time as mm:ss, clamped at zero, or 00:00 when nothing is bound.
     */
    private String getCountDownText() {
        String duration = "00:00";
        if(this.ad != null && this.videoView != null) {
            int left = this.videoView.getDuration() - this.videoView.getCurrentPosition();
            if(left < 0) {
                left = 0;
            }

            // Integer division drops partial seconds, for example 95500 ms duration at 20000 ms
            // gives 75500 ms left, shown as 01:15.
            int minutesLeft = left / 1000 / 60;
            int secondsLeft = left / 1000 % 60;
            duration = String.format(Locale.US, "%02d:%02d", minutesLeft, secondsLeft);
        }

        return duration;
    }

    void enableScreenSizing() {
        this.sizeToScreen = true;
    }

    public View getVideoView() {
        return this.videoView;
    }

    public View getCoverImgView() {
        return this.coverImage;
    }

    private void cancelCallbacks() {
        this.handler.removeCallbacks(this.countDownRunnable);
        // Passing null removes every pending callback and message on this handler, including
        // deferred playback and schedulePlay posts.
        this.handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        if(this.ad != null) {
            if(this.videoView != null) {
                // A zero position is not written, so a position saved earlier in the ad is not
                // overwritten by an unstarted video.
                if(this.videoView.getCurrentPosition() != 0) {
                    this.ad.setPriority(this.videoView.getCurrentPosition());
                }
            }

            // Keeps the latest mute state on the ad so a later setAd restores it.
            this.ad.setEnabled(this.muted);
        }

        if(this.muteContainer != null) {
            this.muteContainer.setOnClickListener(null);
        }

        if(this.muteButton != null) {
            this.muteButton.setImageDrawable(null);
        }

        if(this.coverImage != null) {
            this.coverImage.setOnClickListener(null);
            this.coverImage.setImageDrawable(null);
            this.coverImage.setVisibility(View.INVISIBLE);
        }

        if(this.videoView != null) {
            this.videoView.setVisibility(View.INVISIBLE);
            this.videoView.setOnClickListener(null);
            this.videoView.setMediaPlayerListener(null);
            this.videoView.release();
        }

        if(DeviceUtils.isJellyBeanOrAbove()) {
            // setBackground exists only from Jelly Bean on; older versions use
            // setBackgroundDrawable.
            this.setBackground(this.defaultBackground);
        } else {
            this.setBackgroundDrawable(this.defaultBackground);
        }

        if(this.ad != null) {
            AdEventManager.getInstance().unregisterPlayer(this.ad.getPlacementId(), this);
        }

        if(this.countDownView != null) {
            this.countDownView.setText("00:00");
        }

        if(this.expandContainer != null) {
            this.expandContainer.setOnClickListener(null);
            this.expandContainer = null;
        }

        if(this.expandButton != null) {
            this.expandButton.setImageDrawable(null);
            this.expandButton.setOnClickListener(null);
            this.expandButton = null;
        }

        // Callbacks are cancelled before ad is cleared so no posted runnable runs against the
        // unbound player.
        this.cancelCallbacks();
        this.ad = null;
        this.video = null;
        // Restores default flags, empties the listener list and rereads maxPlayCount, readying the
        // view for the next setAd.
        this.resetState();
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Focus loss blocks deferred playback, and regaining focus reapplies the ad's mute state.
        if(!hasWindowFocus) {
            this.windowVisible = false;
        } else {
            this.windowVisible = true;
            this.applyMuteState();
        }

    }

    protected void onWindowVisibilityChanged(int visibility) {
        // INVISIBLE and GONE both count as hidden; only VISIBLE reapplies the mute state.
        switch(visibility) {
            case View.INVISIBLE:
            case View.GONE:
                this.windowVisible = false;
                break;
            case View.VISIBLE:
                this.windowVisible = true;
                this.applyMuteState();
        }

    }

    /**
     * Receives playback events from playerListener; onClosed is sent with a null reason when
     * playback ends with interrupted == true, and onCompleted on a natural end.
     */
    interface VideoPlayerListener {
        void onStarted(VideoPlayer player, AdObject data);

        void onPaused(VideoPlayer player, AdObject data);

        void onCompleted(VideoPlayer player, AdObject data);

        void onClosed(VideoPlayer player, AdObject data, String reason);

        void onResumed(VideoPlayer player);

        void onStopped(VideoPlayer player);
    }
}
