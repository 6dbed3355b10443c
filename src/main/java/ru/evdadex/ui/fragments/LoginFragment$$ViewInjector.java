/*
 * Wires LoginFragment to its layout: it binds the email and password fields, and it forwards
 * clicks on the VK button to buttonClickVk and on the login button to buttonClick. Each lookup
 * uses findRequiredView, which throws when the id is missing. The click handlers are debouncing
 * listeners that ignore a click arriving right after another, so a double tap does not start two
 * requests.
 */
package ru.evdadex.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

public class LoginFragment$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final LoginFragment target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, ru.evdadex.R.id.email, "field 'mEmail'");
        target.mEmail = (android.widget.EditText) view;
        view = finder.findRequiredView(source, ru.evdadex.R.id.password, "field 'mPassword'");
        target.mPassword = (android.widget.EditText) view;
        view = finder.findRequiredView(source, ru.evdadex.R.id.login_vk_button, "method 'buttonClickVk'");
        view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener()
            {
                @Override
                public void doClick(
                    android.view.View p0
                )
                {
                    target.buttonClickVk(p0);
                }
            }
        );
        view = finder.findRequiredView(source, ru.evdadex.R.id.login_button, "method 'buttonClick'");
        view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener()
            {
                @Override
                public void doClick(
                    android.view.View p0
                )
                {
                    target.buttonClick(p0);
                }
            }
        );
    }

    /**
     * Only the two fields are cleared; the click listeners stay on the buttons' views.
     */
    public static void reset(LoginFragment target)
    {
        target.mEmail = null;
        target.mPassword = null;
    }
}
