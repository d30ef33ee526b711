// Part of the ML Kit text-recognition stand-in: recognition by Tesseract (libtesseract via tess4j/JNA).
// Data files are looked up in -Docr.tessdata, $TESSDATA_PREFIX, then Debian's tesseract-ocr folders.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;
import com.sun.jna.Pointer;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI;

final class TesseractTextRecognizer implements TextRecognizer {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "tesseract-ocr");
        t.setDaemon(true);
        return t;
    });

    private final String languages;

    TesseractTextRecognizer(String languages) {
        this.languages = languages;
    }

    @Override
    public Task<Text> process(InputImage image) {
        TaskCompletionSource<Text> source = new TaskCompletionSource<>();
        // The rotation given to InputImage.fromBitmap is not applied, so the bitmap is read as it
        // stands; ML Kit turns the image by that rotation before recognition.
        Bitmap bitmap = image.getBitmapInternal();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        EXECUTOR.execute(() -> {
            try {
                source.setResult(recognize(pixels, width, height));
            } catch (Throwable e) {
                System.err.println("Tesseract recognition failed: " + e);
                source.setException(e instanceof Exception ? (Exception) e : new RuntimeException(e));
            }
        });
        return source.getTask();
    }

    /**
     * Nothing is held between calls and process still works after close; ML Kit's recognizer
     * releases its model here and fails any later process call.
     */
    @Override
    public void close() {}

    /** Folder holding the .traineddata files, or null when none is found. */
    static String findTessdata() {
        List<String> candidates = new ArrayList<>();
        String prop = System.getProperty("ocr.tessdata");
        if (prop != null) candidates.add(prop);
        String env = System.getenv("TESSDATA_PREFIX");
        if (env != null) {
            candidates.add(env);
            candidates.add(env + "/tessdata");
        }
        candidates.add("/usr/share/tesseract-ocr/5/tessdata");
        candidates.add("/usr/share/tesseract-ocr/4.00/tessdata");
        candidates.add("/usr/share/tessdata");
        for (String c : candidates) {
            File dir = new File(c);
            File[] data = dir.listFiles((d, name) -> name.endsWith(".traineddata"));
            if (data != null && data.length > 0) return dir.getAbsolutePath();
        }
        return null;
    }

    private Text recognize(int[] pixels, int width, int height) {
        String tessdata = findTessdata();
        if (tessdata == null) throw new IllegalStateException("no tessdata folder");
        // 8-bit grey pixels, one byte each, with alpha composed over white
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height);
        for (int p : pixels) {
            int a = (p >>> 24) & 0xff;
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            int grey = (r * 299 + g * 587 + b * 114) / 1000;
            grey = (grey * a + 255 * (255 - a)) / 255;
            buffer.put((byte) grey);
        }
        buffer.flip();
        // The interface mapping looks each function up when first called, so a libtesseract older than
        // tess4j's own version (Debian's 5.3) serves the calls made here.
        TessAPI tess = TessAPI.INSTANCE;
        ITessAPI.TessBaseAPI api = tess.TessBaseAPICreate();
        try {
            if (tess.TessBaseAPIInit3(api, tessdata, languages) != 0) {
                throw new IllegalStateException("tesseract init failed for " + languages);
            }
            tess.TessBaseAPISetImage(api, buffer, width, height, 1, width);
            tess.TessBaseAPISetSourceResolution(api, 300);
            Pointer textPointer = tess.TessBaseAPIGetUTF8Text(api);
            String raw = textPointer == null ? "" : textPointer.getString(0, "UTF-8");
            if (textPointer != null) tess.TessDeleteText(textPointer);
            return toText(raw, languageCode(languages));
        } finally {
            tess.TessBaseAPIEnd(api);
            tess.TessBaseAPIDelete(api);
        }
    }

    /** "eng" gives "en"; several languages ("eng+deu") give "und", as the block language is not known. */
    static String languageCode(String languages) {
        if (languages.contains("+")) return "und";
        java.util.Locale locale = new java.util.Locale(languages);
        for (java.util.Locale l : java.util.Locale.getAvailableLocales()) {
            try {
                if (l.getISO3Language().equals(languages)) return l.getLanguage();
            } catch (java.util.MissingResourceException ignored) {
            }
        }
        return locale.getLanguage().length() == 2 ? locale.getLanguage() : "und";
    }

    /** Blocks are the paragraphs Tesseract separates by blank lines. */
    static Text toText(String raw, String language) {
        List<Text.TextBlock> blocks = new ArrayList<>();
        List<String> blockTexts = new ArrayList<>();
        for (String paragraph : raw.split("\\n\\s*\\n")) {
            List<Text.Line> lines = new ArrayList<>();
            List<String> lineTexts = new ArrayList<>();
            for (String line : paragraph.split("\\n")) {
                String trimmed = line.trim();
                if (trimmed.isEmpty()) continue;
                lines.add(new Text.Line(trimmed, language));
                lineTexts.add(trimmed);
            }
            if (lines.isEmpty()) continue;
            String blockText = String.join("\n", lineTexts);
            blocks.add(new Text.TextBlock(blockText, language, lines));
            blockTexts.add(blockText);
        }
        return new Text(String.join("\n", blockTexts), blocks);
    }
}
