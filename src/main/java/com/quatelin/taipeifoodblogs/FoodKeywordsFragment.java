/*
 * Fills a list with search keywords: the saved history followed by the restaurant categories,
 * narrowed by the adapter's filter as the user types. Tapping a row or submitting the query goes
 * through the host activity, which must implement FoodKeywordListener, to set the query and show
 * results. The voice button starts the tagging activity from the activity, so its result arrives
 * in the activity's onActivityResult under request 4387.
 */
package com.quatelin.taipeifoodblogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import org.pribeno.citc.m300.tagging.TaggingIntent;

import java.util.List;

/**
 * Food keywords to search for: the user's earlier searches, then the restaurant categories, those
 * with the typed text first. A keyword searches at once; the voice button asks the tagging screen
 * (request 4387).
 */
public class FoodKeywordsFragment extends BaseFragment implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {
    /**
     * Null until onCreateView runs, which is why onQueryTextChange checks it.
     */
    private ArrayAdapter<String> adapter;

    /** The search screen the keywords fill. */
    public interface FoodKeywordListener {
        void setQuery(String query);

        void showResults();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_select_food, container, false);
        List<String> keywords = SearchHistory.getKeywords();
        // The categories are appended after the history, so earlier searches are listed first.
        keywords.addAll(java.util.Arrays.asList(getResources().getStringArray(R.array.restaurant_categories)));
        adapter = new ArrayAdapter<>(getActivity(), R.layout.search_keyword_item, R.id.search_keyword_text, keywords);
        ListView list = (ListView) view.findViewById(R.id.food_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        view.findViewById(R.id.voice_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivityForResult(new Intent(getActivity(), TaggingIntent.class), 4387);
            }
        });
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FoodKeywordListener listener = (FoodKeywordListener) getActivity();
        // getItem reads the filtered rows, so the position matches the row the user sees even
        // while a filter is applied.
        listener.setQuery(adapter.getItem(position));
        listener.showResults();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        ((FoodKeywordListener) getActivity()).showResults();
        // The submitted text is not passed on here; the host is only asked to show results.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        if (adapter != null) {
            adapter.getFilter().filter(text);
        }
        // Returning false leaves the SearchView to handle the change in its usual way.
        return false;
    }
}
