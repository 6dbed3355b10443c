/*
 * Binds the support screen's views to the fields of a SupportFragment and sends clicks on three
 * buttons to its handler methods. inject must run on the inflated layout before any handler runs,
 * and reset drops the view references again.
 */
package ru.evdadex.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import ru.evdadex.R;

public class SupportFragment$$ViewInjector
{
    /**
     * Each id is looked up inside source through finder. The quoted text names the field or method
     * that needed the view, for the error finder raises when that id is missing. target is final
     * because the anonymous listeners capture it.
     */
    public static void inject(ButterKnife.Finder finder, final SupportFragment target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, R.id.message, "field 'mMessage'");
        target.mMessage = (EditText)view;
        view = finder.findRequiredView(source, R.id.button_delete, "field 'mDeleteButton' and method 'deleteScreenShot'");
        target.mDeleteButton = (Button)view;
        // DebouncingOnClickListener passes a click on to doClick only when no click was just
        // handled, so a quick double tap calls deleteScreenShot once.
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener()
                {
                    @Override public void doClick(
                            android.view.View p0
                    )
                    {
                        target.deleteScreenShot(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.button_screenshot, "field 'mChooseButton' and method 'showScreenShotChooser'");
        target.mChooseButton = (Button)view;
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener()
                {
                    @Override public void doClick(
                            android.view.View p0
                    )
                    {
                        target.showScreenShotChooser(p0);
                    }
                });
        target.mScreenShot = (ImageView)finder.findRequiredView(source, R.id.screenshot, "field 'mScreenShot'");
        // The send button gets only a listener and no field, so reset has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.button_send, "method 'send'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener()
                {
                    @Override public void doClick(
                            android.view.View p0
                    )
                    {
                        target.send(p0);
                    }
                });
    }

    /**
     * Only the four fields are nulled; the click listeners stay attached to their views.
     */
    public static void reset(SupportFragment target)
    {
        target.mMessage = null;
        target.mDeleteButton = null;
        target.mChooseButton = null;
        target.mScreenShot = null;
    }
}
