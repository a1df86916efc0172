// Stand-in for Material Dialogs' theme (see MaterialDialog).
package com.afollestad.materialdialogs;

public enum Theme {
    LIGHT, DARK
}
