// Stand-in for ML Kit's Latin-script recognizer options (com.google.mlkit:text-recognition, not served).
// The Latin model is replaced by Tesseract's "eng" data, or the languages named by -Docr.tesseract.lang.
package com.google.mlkit.vision.text.latin;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

public class TextRecognizerOptions implements TextRecognizerOptionsInterface {
    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();

    @Override
    public String getTesseractLanguages() {
        return System.getProperty("ocr.tesseract.lang", "eng");
    }
}
