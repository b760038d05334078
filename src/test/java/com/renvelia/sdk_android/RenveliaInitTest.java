package com.renvelia.sdk_android;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** A start of the SDK without secret or without SDK token fails with the SDK's message. */
public class RenveliaInitTest extends SdkTestBase {

    @Test
    public void initNeedsApiSecretAndSdkToken() throws Exception {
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
