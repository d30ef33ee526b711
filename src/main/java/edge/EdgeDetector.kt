package edge

import android.content.Context
import com.lib.detect.edge.MNNDetectEdgeNativeHelper
import java.io.File

/** Holds the edge-detection model session; release it with MNNDetectEdgeNativeHelper.releaseSession. */
class EdgeDetector(context: Context) {
    val modelHandle: Long =
        MNNDetectEdgeNativeHelper.createSession(File(context.filesDir, "edge.mnn").absolutePath)
}
