// Stand-in for the Material Dialogs library (com.afollestad.material-dialogs), whose 0.8 versions are
// not on Maven Central and are built on the support library, not AndroidX: a plain AlertDialog with
// the title, content and buttons given, in their colours, calling the callback's methods.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

/**
 * This class only wraps an AlertDialog and offers no dismiss, cancel or other dialog methods,
 * unlike the library's MaterialDialog, which is itself an Android Dialog.
 */
public class MaterialDialog {
    private final AlertDialog mDialog;

    private MaterialDialog(Builder builder) {
        // Theme.DARK and Theme.LIGHT only pick the platform's material alert themes here, while
        // the library lays out and styles its own dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(builder.mContext, builder.mTheme == Theme.DARK
                ? android.R.style.Theme_Material_Dialog_Alert : android.R.style.Theme_Material_Light_Dialog_Alert);
        alert.setTitle(colored(builder.mTitle, builder.mTitleColor)).setMessage(builder.mContent).setView(builder.mCustomView);
        if (builder.mItems != null) {
            // The list callback always gets null for itemView in this stub, where the library
            // passes the view of the row that was tapped.
            alert.setItems(builder.mItems, (d, which) -> builder.mListCallback.onSelection(this, null, which, builder.mItems[which]));
        }
        if (builder.mPositiveText != null) {
            alert.setPositiveButton(colored(builder.mPositiveText, builder.mPositiveColor), (d, which) -> {
                if (builder.mCallback != null) {
                    builder.mCallback.onPositive(this);
                }
            });
        }
        if (builder.mNegativeText != null) {
            alert.setNegativeButton(colored(builder.mNegativeText, builder.mNegativeColor), (d, which) -> {
                if (builder.mCallback != null) {
                    builder.mCallback.onNegative(this);
                }
            });
        }
        mDialog = alert.create();
    }

    private static CharSequence colored(CharSequence text, Integer color) {
        if (text == null || color == null) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), 0, text.length(), 0);
        return span;
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mContent;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private Integer mTitleColor;
        private Integer mPositiveColor;
        private Integer mNegativeColor;
        private Theme mTheme = Theme.LIGHT;
        private ButtonCallback mCallback;
        private View mCustomView;
        private CharSequence[] mItems;
        private ListCallback mListCallback;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder title(int title) {
            mTitle = mContext.getText(title);
            return this;
        }

        public Builder title(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder content(CharSequence content) {
            mContent = content;
            return this;
        }

        /**
         * wrapInScrollView is ignored here; the library puts the custom view inside a ScrollView
         * when it is true.
         */
        public Builder customView(View view, boolean wrapInScrollView) {
            mCustomView = view;
            return this;
        }

        public Builder items(CharSequence[] items) {
            mItems = items;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            mListCallback = callback;
            return this;
        }

        public Builder titleColor(int color) {
            mTitleColor = color;
            return this;
        }

        public Builder content(int content) {
            mContent = mContext.getText(content);
            return this;
        }

        public Builder theme(Theme theme) {
            mTheme = theme;
            return this;
        }

        public Builder positiveText(int text) {
            mPositiveText = mContext.getText(text);
            return this;
        }

        public Builder negativeText(int text) {
            mNegativeText = mContext.getText(text);
            return this;
        }

        public Builder positiveColor(int color) {
            mPositiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            mNegativeColor = color;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            mCallback = callback;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.mDialog.show();
            return dialog;
        }
    }
}
