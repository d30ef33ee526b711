// Stand-in for Google Play services' com.google.android.gms.common.moduleinstall.ModuleInstall (not served).
// There are no downloadable modules here: the text recognizer is "available" when the Tesseract data that
// replaces the ML Kit model is installed on this machine.
package com.google.android.gms.common.moduleinstall;

import android.content.Context;
import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;

public final class ModuleInstall {
    private ModuleInstall() {}

    public static ModuleInstallClient getClient(Context context) {
        return apis -> {
            boolean available = true;
            for (OptionalModuleApi api : apis) {
                if (!(api instanceof TextRecognizer) || !TextRecognition.isModelInstalled()) {
                    available = false;
                }
            }
            TaskCompletionSource<ModuleAvailabilityResponse> source = new TaskCompletionSource<>();
            // 0 = STATUS_ALREADY_AVAILABLE, 2 = STATUS_UNKNOWN_MODULE
            source.setResult(new ModuleAvailabilityResponse(available, available ? 0 : 2));
            return source.getTask();
        };
    }
}
