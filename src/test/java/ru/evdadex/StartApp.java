package ru.evdadex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.io.OutputStream;

import ru.evdadex.ui.activities.MainActivity;

/**
 * Not a test: the README's start command. Starts the API stand-in and the app as the launcher
 * does, signs in first when -Dstart.email and -Dstart.password are given, then prints the
 * screen's texts and saves it to target/start-screen.png (drawn with -Drobolectric.graphicsMode=NATIVE).
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Intent launcher = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        String email = System.getProperty("start.email");
        if (email != null) {
            ((android.widget.EditText) activity.findViewById(R.id.email)).setText(email);
            ((android.widget.EditText) activity.findViewById(R.id.password)).setText(System.getProperty("start.password", ""));
            activity.findViewById(R.id.login_button).performClick();
            waitFor(() -> PreferencesHelper.isLoggedIn(mApp) || popupMessage(activity) != null);
            Thread.sleep(1000);
            idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + screen(activity).getClass().getSimpleName());
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
        if (popupMessage(activity) != null) {
            System.out.println("Popup: " + popupMessage(activity));
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
