// Stand-in for ML Kit's code scanner, which runs in Google Play services with the camera, neither
// of which is on this host: the scanner's options; the stand-in camera reads text, so they change
// nothing.
package com.google.mlkit.vision.codescanner;

public class GmsBarcodeScannerOptions {
    public static class Builder {
        public Builder setBarcodeFormats(int format, int... moreFormats) {
            return this;
        }

        public Builder enableAutoZoom() {
            return this;
        }

        public GmsBarcodeScannerOptions build() {
            return new GmsBarcodeScannerOptions();
        }
    }
}
