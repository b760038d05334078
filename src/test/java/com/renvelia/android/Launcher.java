package com.renvelia.android;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts a program's launcher activity under Robolectric with the
 * stand-in server up, lets the main looper run, prints the texts on screen and saves a PNG of the
 * window under target/. {@code -Dlauncher.activity=<class>} names the activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("launcher.activity", "com.renvelia.android.activities.MainActivity");
        try (StandInServer server = StandInServer.start()) {
            // A device always has an ANDROID_ID (the earlier program's SDK registers with it); Robolectric leaves it unset.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class))
                    .setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Activity shown = TestScreens.topActivity(activity);
            System.out.println("== " + shown.getClass().getName());
            for (String text : TestScreens.texts(shown.getWindow().getDecorView())) {
                System.out.println(text);
            }
            File png = new File("target/" + shown.getClass().getSimpleName() + ".png");
            TestScreens.savePng(shown, png);
            System.out.println("== saved " + png.getAbsolutePath());
        }
    }
}
