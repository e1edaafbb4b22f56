package com.mellanex.popstar.ui;

import android.content.Context;

/**
 * Looks up the app's own resources by name, as PrivacyDialogBuilder spells them.
 */
public class IdentifierGetter {

    public static int getStyleIdentifier(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getLayoutIdentifier(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
