/*
 * Carries a toolbar title and, optionally, a list of Filter items together with a menu click
 * listener. The one-argument constructor leaves the filters and the listener null, so receivers
 * must check for null before using them. The three-argument form chains to it to set the title.
 */
package ru.evdadex.events;

import android.support.v7.widget.Toolbar;

import java.util.List;

import ru.evdadex.models.Filter;

public class ChangeTitleEvent {

    private String mTitle;
    private List<Filter> mFilters;
    private Toolbar.OnMenuItemClickListener mMenuListener;

    public ChangeTitleEvent(String title) {
        mTitle = title;
    }

    public ChangeTitleEvent(String title, List<Filter> filters, Toolbar.OnMenuItemClickListener menuListener) {
        this(title);

        this.mFilters = filters;
        this.mMenuListener = menuListener;
    }

    public String getTitle() {
        return mTitle;
    }

    public List<Filter> getFilters() {
        return mFilters;
    }

    public Toolbar.OnMenuItemClickListener getMenuListener() {
        return mMenuListener;
    }
}
