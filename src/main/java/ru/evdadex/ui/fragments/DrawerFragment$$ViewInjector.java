/*
 * Binds DrawerFragment's four view fields from an inflated drawer layout and clears them again.
 * inject looks up each id under source with findRequiredView, which throws when the view is
 * absent, and casts it to the field's type. reset nulls the same four fields so the fragment holds
 * no views.
 */
package ru.evdadex.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

public class DrawerFragment$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final DrawerFragment target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, ru.evdadex.R.id.list, "field 'mList'");
        target.mList = (android.support.v7.widget.RecyclerView) view;
        view = finder.findRequiredView(source, ru.evdadex.R.id.user_info, "field 'mUserInfo'");
        // mUserInfo is kept as a plain View, so no cast is needed.
        target.mUserInfo = view;
        view = finder.findRequiredView(source, ru.evdadex.R.id.user_info_name, "field 'mUserInfoName'");
        target.mUserInfoName = (android.widget.TextView) view;
        view = finder.findRequiredView(source, ru.evdadex.R.id.user_info_email, "field 'mUserInfoEmail'");
        target.mUserInfoEmail = (android.widget.TextView) view;
    }

    public static void reset(DrawerFragment target)
    {
        target.mList = null;
        target.mUserInfo = null;
        target.mUserInfoName = null;
        target.mUserInfoEmail = null;
    }
}
