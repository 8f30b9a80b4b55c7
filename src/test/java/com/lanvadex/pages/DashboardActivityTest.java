/*
 * Checks the dashboard through AppHost. Launching lands on DashboardActivity and asks for the
 * camera, and a refused camera brings a toast. Scan opens ScanActivity after logging a sample
 * permit encrypted and then decrypted, and Crash test throws. Each test launches the app afresh.
 */
package com.lanvadex.pages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.lanvadex.utils.AESEncryption;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Test
    public void opensOnTheDashboardAndAsksForTheCamera() throws Exception {
        Activity dashboard = AppHost.launch(true);
        assertTrue(dashboard instanceof DashboardActivity);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(dashboard).getLastRequestedPermission().requestedPermissions);
        // No toast means the granted answer from launch(true) was not treated as a refusal.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void refusedCameraShowsWhyItIsNeeded() throws Exception {
        AppHost.launch(false);
        assertEquals("Camera permission is required to use the camera", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanLogsTheSamplePermitsRoundTripAndOpensTheScanScreen() throws Exception {
        Activity dashboard = AppHost.launch(true);
        AppHost.tap(dashboard, "Scan");
        assertEquals(ScanActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // Each of these log messages starts with " :: ", which substring drops; get(0) takes the
        // first message under the tag.
        String encrypted = ShadowLog.getLogsForTag("encCodeCode").get(0).msg.substring(" :: ".length());
        String decrypted = ShadowLog.getLogsForTag("decryptQrCode").get(0).msg.substring(" :: ".length());
        // Decrypting the logged ciphertext must give the logged plaintext, so the two logs form
        // one round trip with the same key.
        assertEquals(decrypted, AESEncryption.decrypt(encrypted, "YOUR_SECRET_KEY"));
        assertEquals("00000001", new JSONObject(decrypted).getJSONObject("dt").getString("aplnid"));
    }

    @Test
    public void crashTestThrows() throws Exception {
        Activity dashboard = AppHost.launch(true);
        Throwable thrown = assertThrows(RuntimeException.class, () -> AppHost.tap(dashboard, "Crash test"));
        // The click's exception may arrive wrapped, so the chain is followed to its root before
        // the message is checked.
        while (thrown.getCause() != null) {
            thrown = thrown.getCause();
        }
        assertEquals("Crash Test", thrown.getMessage());
    }
}
