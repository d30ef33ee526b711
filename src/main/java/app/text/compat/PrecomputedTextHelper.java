/*
 * Calls build on the given PrecomputedText params builder and discards the result.
 */
package app.text.compat;

import android.text.PrecomputedText;

public final class PrecomputedTextHelper {
    public static void buildParams(PrecomputedText.Params.Builder builder) {
        builder.build();
    }
}
