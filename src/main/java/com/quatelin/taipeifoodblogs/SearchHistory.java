/*
 * Keeps recent search keywords in the default SharedPreferences as one string joined by newlines.
 * getKeywords splits it back into a mutable list. addKeyword moves the keyword to the front, drops
 * anything past ten entries and saves.
 */
package com.quatelin.taipeifoodblogs;

import com.quatelin.taipeifoodblogs.utils.SpHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The food keywords the user searched, newest first, kept on the device (ten at most).
 */
public class SearchHistory {
    private static final int MAX_KEYWORDS = 10;

    public static List<String> getKeywords() {
        String saved = SpHelper.getDefaultSp().getString(SpHelper.SERCH_KEY_WRODS, "");
        // An empty saved string yields an empty list, rather than the single empty keyword that
        // split would give.
        return saved.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(saved.split("\n")));
    }

    public static void addKeyword(String keyword) {
        List<String> keywords = getKeywords();
        keywords.remove(keyword);
        // Newlines become spaces because newline is the separator; "beef\nnoodle" is stored as
        // "beef noodle".
        keywords.add(0, keyword.replace('\n', ' '));
        // Example: ten saved keywords plus a new one make eleven, and subList(0, 10) drops the
        // oldest.
        SpHelper.getDefaultSp().edit().putString(SpHelper.SERCH_KEY_WRODS,
                android.text.TextUtils.join("\n", keywords.subList(0, Math.min(keywords.size(), MAX_KEYWORDS)))).apply();
    }
}
