/*
 * Dialog listing a post's restaurant details. onCreateView reads the BlogPostModel parceled under
 * "blog_obj" in the fragment arguments, takes its RestaurantModel and fills five text views.
 * Callers must set that argument before showing the dialog.
 */
package com.quatelin.taipeifoodblogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quatelin.models.BlogPostModel;
import com.quatelin.models.RestaurantModel;

/**
 * The restaurant of a post ("blog_obj"): its name, address, opening hours, price and visits.
 */
public class RestaurantDialogFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.restaurant_dialog, container, false);
        // The restaurant must be non-null, since every view below reads from it. visit_cnt is
        // passed twice: once to pick the plural form and once as the format argument, so a count
        // of 1 selects the singular text and shows "1".
        RestaurantModel restaurant = ((BlogPostModel) getArguments().getParcelable("blog_obj")).getRestaurant();
        ((TextView) view.findViewById(R.id.restaurant_name)).setText(restaurant.name);
        ((TextView) view.findViewById(R.id.restaurant_address)).setText(restaurant.address);
        ((TextView) view.findViewById(R.id.restaurant_info)).setText(restaurant.opening_hours);
        ((TextView) view.findViewById(R.id.restaurant_price)).setText(getString(R.string.restaurant_info_price, restaurant.avg_price));
        ((TextView) view.findViewById(R.id.restaurant_visit_count)).setText(
                getResources().getQuantityString(R.plurals.restaurant_visit, restaurant.visit_cnt, restaurant.visit_cnt));
        return view;
    }
}
