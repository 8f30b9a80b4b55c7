// Stand-in for ML Kit's code scanner, which runs in Google Play services with the camera, neither
// of which is on this host: the entry to the scanner.
package com.google.mlkit.vision.codescanner;

import android.content.Context;

public final class GmsBarcodeScanning {
    private GmsBarcodeScanning() {}

    public static GmsBarcodeScanner getClient(Context context) {
        return new GmsBarcodeScanner();
    }

    /**
     * The options argument is ignored, so this gives the same client as the one-argument form,
     * unlike ML Kit, which builds the client with those options.
     */
    public static GmsBarcodeScanner getClient(Context context, GmsBarcodeScannerOptions options) {
        return new GmsBarcodeScanner();
    }
}
