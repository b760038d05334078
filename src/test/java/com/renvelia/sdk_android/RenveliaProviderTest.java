/*
 * Fills the SDK's content provider by installing a user app and a system-flagged app and waiting
 * for the first finished update, then queries it through each URI form the contract offers: the
 * whole table filtered by a LIKE pattern, by app type, by package name and by hash.
 */
package com.renvelia.sdk_android;

import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;

import com.renvelia.sdk_android.bd.RenveliaContract.RenveliaEntry;
import com.renvelia.sdk_android.domain.models.TypeApp;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The content provider answers by all, type, package and hash once the first run has filled it. */
public class RenveliaProviderTest extends SdkTestBase {

    @Test
    public void providerAnswersByAllTypePackageAndHash() throws Exception {
        String notes = install("com.example.notes", "Notes", "a notes app, provider");
        install("com.example.dialer", "Dialer", "the system dialer", ApplicationInfo.FLAG_SYSTEM);
        runUntil(() -> received(Renvelia.FINISHED_UPDATE_RENVELIA));

        // The com.example.% pattern leaves out any other rows the provider holds, and sorting by
        // package_apk fixes the order.
        assertEquals(List.of("com.example.dialer", "com.example.notes"),
                packages(RenveliaEntry.CONTENT_URI, "package_apk LIKE ?", "com.example.%"));
        // Only the app installed with FLAG_SYSTEM counts as a system app.
        assertEquals(List.of("com.example.dialer"), packages(RenveliaEntry.contentUriWithType(TypeApp.SYSTEM_APP.name()), null));
        assertEquals(List.of("com.example.notes"), packages(RenveliaEntry.contentUriWithPackage("com.example.notes"), null));
        // The hash from install, the sha256 of the APK file, finds the notes app alone.
        assertEquals(List.of("com.example.notes"), packages(RenveliaEntry.contentUriWithHash(notes), null));
    }

    private List<String> packages(Uri uri, String selection, String... args) {
        List<String> packages = new ArrayList<>();
        // Every query is sorted by package_apk, and try-with-resources closes the cursor after
        // reading.
        try (Cursor cursor = app.getContentResolver().query(uri, null, selection, args, "package_apk")) {
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(cursor.getColumnIndexOrThrow("package_apk")));
            }
        }
        return packages;
    }
}
