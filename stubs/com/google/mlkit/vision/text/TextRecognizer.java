// Stand-in for ML Kit's com.google.mlkit.vision.text.TextRecognizer (not served).
package com.google.mlkit.vision.text;

import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

/**
 * Not Closeable here, unlike ML Kit's interface.
 */
public interface TextRecognizer extends OptionalModuleApi {
    Task<Text> process(InputImage image);

    void close();
}
