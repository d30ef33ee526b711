/*
 * Delays one call until invoke. Kind 0 passes the byte array to InMobiBanner.a; any other kind
 * downloads a Drive file's content by its id.
 */
package app.drive

import com.google.api.services.drive.Drive
import com.inmobi.ads.InMobiBanner
import app.ui.callbacks2.NoArgFunction
import java.io.Serializable

class LazyInvoker(
    val receiver: Any,
    val argument: Serializable,
    val kind: Int
) : NoArgFunction {
    override fun invoke(): Any {
        return when (kind) {
            0 -> InMobiBanner.a(receiver as InMobiBanner, argument as ByteArray)
            else -> (receiver as Drive).files().get(argument as String).executeMedia()
        }
    }
}
