/*
 * Opens DetailsActivity for the known-bad Flashlight app after the SDK's first run. It checks the
 * facts shown, the requested permissions ordered and coloured by protection level, that clicking
 * the hash copies it, and that the button sends an uninstall intent. The expected hash comes from
 * the SDK's stored rows, so it matches whatever the SDK computed for the installed package.
 */
package com.renvelia.android.presentation;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvelia.android.R;
import com.renvelia.android.presentation.features.details.DetailsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The details of an app: its facts, its permissions by protection level, copying the hash, uninstalling. */
public class DetailsTest extends EarlierProgramTest {

    @Test
    public void showsTheAppCopiesItsHashAndUninstallsIt() throws Exception {
        // Each permission is registered with the package manager so the activity can look up its
        // label and protection level: CAMERA as dangerous, INTERNET as normal.
        permission("android.permission.CAMERA", "take pictures", PermissionInfo.PROTECTION_DANGEROUS);
        permission("android.permission.INTERNET", "have full network access", PermissionInfo.PROTECTION_NORMAL);
        firstRunWithOneInfection();
        // INTERNET is requested first, yet the expected list below shows CAMERA first, so the
        // order comes from the protection level and not from the request order.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.flashlight").requestedPermissions =
                new String[]{"android.permission.INTERNET", "android.permission.CAMERA"};
        String sha256 = rows().get("com.example.flashlight").get("sha256");

        // The activity takes the package name from the extra called "extra".
        DetailsActivity details = start(DetailsActivity.class, new Intent().putExtra("extra", "com.example.flashlight"));
        runUntil(() -> text(details, R.id.tv_sha256).length() > 0);

        assertEquals("Flashlight", text(details, R.id.tv_name));
        // Index 2 is the right-hand compound drawable, which must be set on the name for this app.
        assertNotNull(((TextView) details.findViewById(R.id.tv_name)).getCompoundDrawables()[2]);
        assertEquals("com.example.flashlight", text(details, R.id.tv_package_name));
        assertEquals(sha256, text(details, R.id.tv_sha256));
        // Date and size are checked only loosely, as containing a year and ending in "KB".
        assertTrue(text(details, R.id.tv_last_update).contains("2023"));
        assertTrue(text(details, R.id.tv_size).endsWith("KB"));
        RecyclerView permissions = details.findViewById(R.id.rv_permissions);
        assertEquals(2, permissions.getAdapter().getItemCount());
        TextView first = (TextView) bound(permissions, 0);
        TextView second = (TextView) bound(permissions, 1);
        // The label is registered as "take pictures" and shown with a capital first letter.
        assertEquals("Take pictures", first.getText().toString());
        // The dangerous permission uses the infected colour and the normal one below uses the
        // normal colour.
        assertEquals(details.getColor(R.color.infected_permission), first.getCurrentTextColor());
        assertEquals("Have full network access", second.getText().toString());
        assertEquals(details.getColor(R.color.normal_permission), second.getCurrentTextColor());

        details.findViewById(R.id.tv_sha256).performClick();
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(sha256, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        View uninstall = details.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, uninstall.getVisibility());
        uninstall.performClick();
        Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, intent.getAction());
        assertEquals("package:com.example.flashlight", intent.getDataString());
    }

    /**
     * nonLocalizedLabel gives the permission a label without resources, and the "android" package
     * marks it as a platform permission.
     */
    private void permission(String name, String label, int protectionLevel) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.packageName = "android";
        info.nonLocalizedLabel = label;
        info.protectionLevel = protectionLevel;
        shadowOf(app.getPackageManager()).addPermissionInfo(info);
    }
}
