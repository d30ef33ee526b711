// Stand-in for ML Kit's com.google.mlkit.vision.text.TextRecognition (not served): the recognizer it
// returns hands the bitmap on to Tesseract (Debian libtesseract) through tess4j.
package com.google.mlkit.vision.text;

public class TextRecognition {
    private TextRecognition() {}

    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        return new TesseractTextRecognizer(options.getTesseractLanguages());
    }

    /** Whether the Tesseract data replacing the ML Kit model is installed (used by the ModuleInstall stand-in). */
    public static boolean isModelInstalled() {
        return TesseractTextRecognizer.findTessdata() != null;
    }
}
