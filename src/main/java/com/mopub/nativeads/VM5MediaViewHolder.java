/*
 * Holds the views that a VM5MediaViewBinder's ids point to inside one inflated ad layout, so a
 * renderer can refill a recycled layout without looking its views up again. create does every
 * lookup once and returns a filled holder, or the shared EMPTY_HOLDER if any found view is not of
 * its expected type.
 */
package com.mopub.nativeads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mopub.common.VisibleForTesting;
import com.mopub.common.logging.MoPubLog;

/**
 * <p>A simple container class that tracks the location of every view specified in a {@link VM5MediaViewBinder}</p>
 * <p/>
 * <p>This is used to easily swap out views from recycled convertView objects.</p>
 */
public class VM5MediaViewHolder {
    View rootView;
    TextView titleView;
    TextView textView;
    TextView ctaView;
    ImageView iconView;
    ImageView privacyInformationIconView;

    MediaLayout mediaLayout;

    /**
     * One instance serves every failed create call, and all its fields are null, rootView
     * included, so users of a holder must skip null views rather than fill them.
     */
    @VisibleForTesting
    static final VM5MediaViewHolder EMPTY_HOLDER = new VM5MediaViewHolder();

    private VM5MediaViewHolder() {}

    static VM5MediaViewHolder create(View adView, VM5MediaViewBinder binder) {
        VM5MediaViewHolder viewHolder = new VM5MediaViewHolder();
        viewHolder.rootView = adView;

        try {
            // findViewById returns null for an id that is absent from the layout, which just
            // leaves that field null; only a view of the wrong type reaches the catch below.
            viewHolder.titleView = (TextView) adView.findViewById(binder.titleId);
            viewHolder.textView = (TextView) adView.findViewById(binder.textId);
            viewHolder.ctaView = (TextView) adView.findViewById(binder.callToActionId);
            viewHolder.mediaLayout = (MediaLayout) adView.findViewById(binder.mediaLayoutId);
            viewHolder.iconView = (ImageView) adView.findViewById(binder.iconImageId);
            viewHolder.privacyInformationIconView = (ImageView) adView.findViewById(binder.privacyInformationIconImageId);
        } catch (ClassCastException exception) {
            MoPubLog.w("Could not cast from id in MediaViewBinder to expected View type", exception);
            return EMPTY_HOLDER;
        }

        return viewHolder;
    }
}
