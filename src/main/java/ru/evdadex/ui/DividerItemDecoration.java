package ru.evdadex.ui;

import android.content.Context;

/**
 * The theme's list divider between the rows of a list, as the support library draws it.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
