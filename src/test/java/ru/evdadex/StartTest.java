/*
 * Checks what MainActivity shows on a signed-out start: startMain() brings the activity up and
 * screen() gives the shown fragment, which must be the login form with its two fields and two
 * sign-in buttons, while the drawer lists Sign in, Support and About.
 */
package ru.evdadex;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;

import ru.evdadex.ui.activities.MainActivity;
import ru.evdadex.ui.fragments.LoginFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void signedOutStartShowsLoginScreenAndSignedOutDrawer() {
        MainActivity activity = startMain().get();

        assertTrue(screen(activity) instanceof LoginFragment);
        assertTrue(activity.findViewById(R.id.email).isShown());
        assertTrue(activity.findViewById(R.id.password).isShown());
        assertTrue(activity.findViewById(R.id.login_button).isShown());
        assertTrue(activity.findViewById(R.id.login_vk_button).isShown());

        RecyclerView drawer = activity.findViewById(R.id.drawer).findViewById(R.id.list);
        assertEquals(Arrays.asList("Sign in", "Support", "About"), texts(drawer));
        // The adapter count is checked apart from the titles texts() collects, so a change in
        // drawer rows that carry none of these titles still fails here.
        assertEquals(4, drawer.getAdapter().getItemCount());
    }
}
