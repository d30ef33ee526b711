// Stand-in for ML Kit's com.google.mlkit.vision.text.TextRecognizerOptionsInterface (not served).
package com.google.mlkit.vision.text;

public interface TextRecognizerOptionsInterface {
    /** Tesseract language(s) used for this recognizer, e.g. "eng". */
    String getTesseractLanguages();
}
