// Stand-in for ML Kit's code scanner, which runs in Google Play services with the camera, neither
// of which is on this host: the scanner. What the camera sees is the text of the file that the
// system property lanvadex.camera names; with no such file the user cancels the scan, and a camera
// that can't be read (a folder, say) fails it.
package com.google.mlkit.vision.codescanner;

import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class GmsBarcodeScanner implements OptionalModuleApi {
    public Task<Barcode> startScan() {
        String camera = System.getProperty("lanvadex.camera");
        if (camera == null || !new File(camera).exists()) {
            return Tasks.forCanceled();
        }
        try {
            // The text is trimmed here, while ML Kit gives a code's raw value untrimmed.
            return Tasks.forResult(new Barcode(new String(Files.readAllBytes(new File(camera).toPath()), StandardCharsets.UTF_8).trim()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
