// Stand-in for ML Kit's com.google.mlkit.vision.text.Text (not served): the recognized text, split into
// blocks (paragraphs) and lines as Tesseract returns them.
package com.google.mlkit.vision.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Text {
    private final String text;
    private final List<TextBlock> textBlocks;

    public Text(String text, List<TextBlock> textBlocks) {
        this.text = text;
        this.textBlocks = Collections.unmodifiableList(new ArrayList<>(textBlocks));
    }

    public String getText() { return text; }

    public List<TextBlock> getTextBlocks() { return textBlocks; }

    /**
     * Unlike ML Kit's TextBlock, this stub carries no bounding box or corner points.
     */
    public static class TextBlock {
        private final String text;
        private final String recognizedLanguage;
        private final List<Line> lines;

        public TextBlock(String text, String recognizedLanguage, List<Line> lines) {
            this.text = text;
            this.recognizedLanguage = recognizedLanguage;
            this.lines = Collections.unmodifiableList(new ArrayList<>(lines));
        }

        public String getText() { return text; }

        /** BCP-47 code of the block's language; "und" when undetermined. */
        public String getRecognizedLanguage() { return recognizedLanguage; }

        public List<Line> getLines() { return lines; }
    }

    /**
     * Unlike ML Kit's Line, this stub has no elements or bounding box, only text and language.
     */
    public static class Line {
        private final String text;
        private final String recognizedLanguage;

        public Line(String text, String recognizedLanguage) {
            this.text = text;
            this.recognizedLanguage = recognizedLanguage;
        }

        public String getText() { return text; }

        public String getRecognizedLanguage() { return recognizedLanguage; }
    }
}
