/*
 * Binds a drawer row holder's icon and title from its row view, and reset nulls them. inject
 * throws through findRequiredView if either id is missing, so every layout given to DefaultHolder
 * must contain both.
 */
package ru.evdadex.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

public class DrawerFragment$DrawerAdapter$DefaultHolder$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final ru.evdadex.ui.fragments.DrawerFragment.DrawerAdapter.DefaultHolder target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, ru.evdadex.R.id.icon, "field 'mIcon'");
        target.mIcon = (android.widget.ImageView) view;
        view = finder.findRequiredView(source, ru.evdadex.R.id.title, "field 'mTitle'");
        target.mTitle = (android.widget.TextView) view;
    }

    public static void reset(ru.evdadex.ui.fragments.DrawerFragment.DrawerAdapter.DefaultHolder target)
    {
        target.mIcon = null;
        target.mTitle = null;
    }
}
