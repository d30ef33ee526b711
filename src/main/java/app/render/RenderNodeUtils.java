/*
 * Puts a render node back at zero horizontal translation.
 */
package app.render;

import android.graphics.RenderNode;

public final class RenderNodeUtils {
    public static void resetTranslationX(RenderNode renderNode) {
        renderNode.setTranslationX(0.0f);
    }
}
