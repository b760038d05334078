/*
 * Follows an app installed later through the SDK's package receiver and ChangeInAppService. With
 * the notification setting off, a known-bad install posts nothing. With it on, it posts one
 * "Warning" notice whose content intent opens DetailsActivity for that package. The second test
 * checks that an app checked while the server rejects the device's token stays unchecked in the
 * SDK's rows, and that a broadcast for a package that is not installed goes through without
 * failing.
 */
package com.renvelia.android.presentation;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.renvelia.android.R;
import com.renvelia.android.StandInServer;
import com.renvelia.android.presentation.features.details.DetailsActivity;
import com.renvelia.sdk_android.Renvelia;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An infected app installed later: the SDK's detection broadcast becomes the detection notice. */
public class DetectionNoticeTest extends EarlierProgramTest {

    @Test
    public void detectionPostsTheNoticeThatOpensTheDetails() throws Exception {
        firstRunWithOneInfection();
        // install returns the app's hash, and listing it after the first run still takes effect
        // because the server rereads the file on each request.
        StandInServer.markKnownBad(install("com.example.game", "Game", "a game with adware"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notice(false);
        added("com.example.game");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // The same package is announced again with the setting on; the single notice asserted
        // below shows the first announcement posted nothing.
        notice(true);
        added("com.example.game");
        runUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());

        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notice = posted.get(0);
        assertEquals("Warning", shadowOf(notice).getContentTitle().toString());
        assertEquals(app.getString(R.string.subtitle_notification_positive_detected, "Game"), shadowOf(notice).getContentText().toString());

        // Sending the content intent acts as a tap, and the activity it starts is recorded on the
        // application.
        notice.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.example.game", opened.getStringExtra("extra"));
    }

    @Test
    public void anAppCheckedWithoutTheServersAnswerIsNotMarkedChecked() throws Exception {
        install("com.example.notes", "Notes", "a notes app");
        // The first run finishes before the token is replaced, so only the later check uses the
        // rejected token.
        runUntil(() -> received(Renvelia.FINISHED_UPDATE_RENVELIA));
        install("com.example.game", "Game", "a game");
        // The server no longer knows the device's token and answers nothing on the app.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("token", "Token 0000").commit();
        added("com.example.game");

        // The flag is stored as the string "0", not as a number.
        assertEquals("0", rows().get("com.example.game").get("checked_against_renvelia"));
        // An app removed again before its check has no verdict, which the service passes over.
        added("com.example.gone");
    }

    private void notice(boolean shown) {
        // apply updates the in-memory preferences at once, so the next added call already sees the
        // new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_new_message_notifications), shown).apply();
    }

    /** The system tells the SDK that the app was installed; the SDK's service checks it and broadcasts. */
    private void added(String packageName) throws Exception {
        packageChanged(Intent.ACTION_PACKAGE_ADDED, packageName);
        // A second idle runs any main-thread work the service posted while handling the intent.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
