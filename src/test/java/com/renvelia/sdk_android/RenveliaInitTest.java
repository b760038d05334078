package com.renvelia.sdk_android;

import android.preference.PreferenceManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The application starts the SDK with its settings; a start without secret or SDK token fails. */
public class RenveliaInitTest extends SdkTestBase {

    @Test
    public void initNeedsApiSecretAndSdkToken() throws Exception {
        assertEquals(app.getString(R.string.sdk_token),
                PreferenceManager.getDefaultSharedPreferences(app).getString("sdk_token", null));

        forgetBuilder();
        try {
            Renvelia.Builder.with(app).init();
            fail();
        } catch (NullPointerException e) {
            assertEquals(app.getString(R.string.error_null_apisecret), e.getMessage());
        }
        try {
            Renvelia.Builder.with(app).setApiSecret(new ApiSecret(null, "user")).init();
            fail();
        } catch (NullPointerException e) {
            assertEquals(app.getString(R.string.error_null_sdktoken), e.getMessage());
        }
    }
}
