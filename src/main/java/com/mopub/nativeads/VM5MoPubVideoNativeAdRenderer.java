/*
 * Renders video native ads into layouts inflated from the binder's layout id. renderAdView finds
 * or builds the VM5MediaViewHolder for the given view and caches it per view. It then fills text,
 * images and the privacy icon, makes the root and the optional parts visible, and hides the title,
 * call to action and icon when the ad has no value for them. Last, it passes the MediaLayout to
 * the ad's render.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.core.adnsdk.n;
import com.mopub.common.Preconditions;
import com.mopub.common.VisibleForTesting;

import java.util.WeakHashMap;

/**
 * <p>The VideoNativeAd's renderer.</p>
 * <p>Handles the creation and binding of video ad views.</p>
 */
public class VM5MoPubVideoNativeAdRenderer implements MoPubAdRenderer<VideoNativeAd> {

    private final VM5MediaViewBinder binder;

    @VisibleForTesting
    final WeakHashMap<View, VM5MediaViewHolder> viewHolders;

    /**
     * <p>Constructs a {@code VM5MoPubVideoNativeAdRenderer} using a user defined {@link VM5MediaViewBinder}.</p>
     *
     * @param binder A user populated ad view binder.
     */
    public VM5MoPubVideoNativeAdRenderer(final VM5MediaViewBinder binder) {
        this.binder = binder;
        viewHolders = new WeakHashMap<View, VM5MediaViewHolder>();
    }

    @Override
    public View createAdView(final Context context, final ViewGroup parent) {
        return LayoutInflater.from(context).inflate(binder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(final View view, final VideoNativeAd videoNativeAd) {
        // Only a String extra named uniqueID is passed, together with the view, to n.a().a; a
        // missing value or any other type skips that call.
        Object uniqueID = videoNativeAd.getExtra("uniqueID");
        if (uniqueID != null && uniqueID instanceof String) {
            n.a().a((String) uniqueID,view);
        }

        VM5MediaViewHolder viewHolder = viewHolders.get(view);
        if (viewHolder == null) {
            viewHolder = VM5MediaViewHolder.create(view, binder);
            viewHolders.put(view, viewHolder);
        }

        addContent(viewHolder, videoNativeAd);
        NativeRendererHelper.updateExtras(viewHolder.rootView, binder.extras,
                videoNativeAd.getExtras());
        // Every part is reset to VISIBLE before the checks below. For example, a view that was
        // first used for an ad with no title and is then reused for one with an empty call to
        // action ends with ctaView GONE and titleView shown again.
        setViewVisibility(viewHolder, View.VISIBLE);

        // Null and the empty string both count as missing.
        if (viewHolder.iconView != null && (videoNativeAd.getIconImageUrl() == null || videoNativeAd.getIconImageUrl().equals("")) ){
            viewHolder.iconView.setVisibility(View.GONE);
        }

        if (viewHolder.ctaView != null && (videoNativeAd.getCallToAction() == null || videoNativeAd.getCallToAction().equals(""))) {
            viewHolder.ctaView.setVisibility(View.GONE);

        }

        if(viewHolder.titleView != null && (videoNativeAd.getTitle() == null || videoNativeAd.getTitle().equals(""))){
            viewHolder.titleView.setVisibility(View.GONE);

        }

        //render媒體至 MediaLayout
        videoNativeAd.render((MediaLayout)view.findViewById(binder.mediaLayoutId));
    }
    @Override
    public boolean supports(final BaseNativeAd nativeAd) {
        // A null ad throws here instead of being reported as unsupported.
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof VideoNativeAd;
    }

    private void addContent(final VM5MediaViewHolder viewHolder, final VideoNativeAd videoNativeAd) {
        NativeRendererHelper.addTextView(viewHolder.titleView, videoNativeAd.getTitle());
        NativeRendererHelper.addTextView(viewHolder.textView, videoNativeAd.getText());
        NativeRendererHelper.addCtaButton(viewHolder.ctaView, viewHolder.rootView,
                videoNativeAd.getCallToAction());

        // The main image is loaded only when the layout has a MediaLayout to hold it.
        if (viewHolder.mediaLayout != null) {
            NativeImageHelper.loadImageView(videoNativeAd.getMainImageUrl(),
                    viewHolder.mediaLayout.getMainImageView());
        }
        NativeImageHelper.loadImageView(videoNativeAd.getIconImageUrl(), viewHolder.iconView);
        NativeRendererHelper.addPrivacyInformationIcon(viewHolder.privacyInformationIconView,
                videoNativeAd.getPrivacyInformationIconImageUrl(), videoNativeAd.getPrivacyInformationIconClickThroughUrl());

    }

    private void setViewVisibility(final VM5MediaViewHolder viewHolder, final int visibility) {
        if (viewHolder.rootView != null) {
            viewHolder.rootView.setVisibility(visibility);
        }
        // A recycled view shows again the parts that an earlier ad hid.
        for (View part : new View[] {viewHolder.iconView, viewHolder.ctaView, viewHolder.titleView}) {
            if (part != null) {
                part.setVisibility(visibility);
            }
        }
    }

}
