package ui.render

import android.graphics.RenderNode
import compat.RenderNodeCompat
import graphics.GraphicsEffect

/**
 * Helper for applying effects to RenderNode
 */
object RenderNodeHelper {
    
    /**
     * Passes the render node to the platform helper; the effect argument is not used.
     */
    fun prepareRenderNode(
        renderNode: RenderNode,
        effects: GraphicsEffect?
    ) {
        // Only the node is passed on, so any choice of effect rests with RenderNodeCompat.
        RenderNodeCompat.applyRenderEffect(renderNode)
    }
}
