/*
 * Lists posts for a search. newInstance adds the query, place, sort and range index to the
 * arguments of BlogListFragment's TYPE_SEARCH setup, and searchArgs adds them to the parent's
 * request parameters. onCreateView updates the hosting activity through
 * SearchResultActionListener. For the CURRENT place type it also registers for
 * "location_action_changed" and asks the host to start locating, so each location broadcast
 * triggers refresh. The menu's filter dialog doesn't reload this list itself; it broadcasts
 * "search_filter_result" with the chosen spinner positions.
 */
package com.quatelin.taipeifoodblogs;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quatelin.models.SearchPlaceModel;

import java.util.Map;

/**
 * Posts found for a food query around a place, in the order (sort) and within the distance (range)
 * chosen; the filter asks for both anew (search_filter_result). Around the current location, the
 * search waits for a fix.
 */
public class SearchResultFragment extends BlogListFragment {
    private static final String ARG_PLACE = "arg_place";
    private static final String ARG_SORT = "arg_sort";
    private static final String ARG_RANGE = "arg_range";

    /** The search screen around the results. */
    public interface SearchResultActionListener {
        void setSearchState(int state);

        void setResultQuery(String query);

        void startLocating();

        void clearAllFocus();
    }

    /**
     * The intent's contents are ignored; refresh re-runs the search with whatever searchArgs
     * builds at that moment.
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public static SearchResultFragment newInstance(String query, SearchPlaceModel place, int sort, int rangeIndex) {
        // The extra keys are added to the same Bundle that withArguments set up, so getArguments
        // must return it non-null here.
        SearchResultFragment fragment = withArguments(new SearchResultFragment(), TYPE_SEARCH, -1, null);
        Bundle args = fragment.getArguments();
        args.putString(ARG_QUERY, query);
        args.putParcelable(ARG_PLACE, place);
        args.putInt(ARG_SORT, sort);
        args.putInt(ARG_RANGE, rangeIndex);
        return fragment;
    }

    /** The search's place, sort and range, for the list and the map alike. */
    static void addPlace(Map<String, String> args, SearchPlaceModel place) {
        if (place == null || place.getType() == null) {
            return;
        }
        switch (place.getType()) {
            case CITY:
                args.put("city", place.getName());
                break;
            case MAP_SEARCH:
                args.put("latlng", place.getLatlng());
                break;
            case KEYWORD_SEARCH:
            case SEARCH_RESULT:
                // The incoming args may already carry coordinates; a named place replaces them, so
                // both aren't sent together.
                args.remove("latlng");
                args.put("place", place.getName());
                break;
            default:
                break;
        }
    }

    @Override
    protected Map<String, String> searchArgs() {
        Map<String, String> args = super.searchArgs();
        addPlace(args, (SearchPlaceModel) getArguments().getParcelable(ARG_PLACE));
        // A negative stored sort is sent as 0; for example, -1 becomes "sort"="0".
        args.put("sort", Integer.toString(Math.max(getArguments().getInt(ARG_SORT), 0)));
        int range = getArguments().getInt(ARG_RANGE);
        // A negative range index leaves "range" out of the request. Otherwise the index picks an
        // entry of query_distance_values, so index 2 sends the third entry; the index must be
        // smaller than that array's length.
        if (range >= 0) {
            args.put("range", getResources().getStringArray(R.array.query_distance_values)[range]);
        }
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        // The activity must implement SearchResultActionListener, or this cast throws.
        SearchResultActionListener listener = (SearchResultActionListener) getActivity();
        listener.setSearchState(1);
        listener.setResultQuery(getArguments().getString(ARG_QUERY));
        listener.clearAllFocus();
        SearchPlaceModel place = getArguments().getParcelable(ARG_PLACE);
        // Only the current-location place registers the receiver and starts locating.
        if (place != null && place.getType() == SearchPlaceModel.ItemType.CURRENT) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationReceiver, new IntentFilter("location_action_changed"));
            listener.startLocating();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so no refresh reaches the fragment after
        // its view is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationReceiver);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_search) {
            return super.onOptionsItemSelected(item);
        }
        final View filter = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_search_filter, null);
        final Spinner sort = (Spinner) filter.findViewById(R.id.sort_spinner);
        final Spinner range = (Spinner) filter.findViewById(R.id.distance_spinner);
        // The spinners start at the stored values clamped to 0, so a range of -1 shows the first
        // entry.
        sort.setSelection(Math.max(getArguments().getInt(ARG_SORT), 0));
        range.setSelection(Math.max(getArguments().getInt(ARG_RANGE), 0));
        new AlertDialog.Builder(getActivity()).setTitle(R.string.search_filter_title).setView(filter)
                .setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends spinner positions, not distance values; this fragment's own
                        // arguments stay unchanged.
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("search_filter_result")
                                .putExtra("query_sort", sort.getSelectedItemPosition())
                                .putExtra("query_range_index", range.getSelectedItemPosition()));
                    }
                })
                .setNegativeButton(R.string.action_cancel, null).show();
        // Returning true marks the search item as handled.
        return true;
    }
}
