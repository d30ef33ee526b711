/*
 * A function type that picks its behaviour by kind. Kind 0 tests whether a String is not blank.
 * Kind 1 returns a Throwable's cause. Kind 2 turns a RemotePage into a list of its blob file ids.
 * Any other kind passes an f3_2 to X3_2.a.
 */
package app.data

import app.collections.TaskUtils
import app.collections.TaskWrapper
import app.sync.manifest.RemotePage
import app.text.StringUtils
import com.inmobi.media.X3_2
import com.inmobi.media.f3_2

class DispatchLambda(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> return !StringUtils.isBlank(p1 as String)
            1 -> return (p1 as Throwable).cause
            2 -> {
                val page = p1 as RemotePage
                // The array holds the file blob's id and then the thumb blob's id. Each one is
                // null when its blob or id is null, before TaskWrapper.listOfNotNull and
                // TaskUtils.toList build the result.
                return TaskUtils.toList(
                    TaskWrapper.listOfNotNull(
                        arrayOf<String?>(
                            page.fileBlob?.fileId,
                            page.thumbBlob?.fileId
                        )
                    )
                )
            }

            else -> return X3_2.a(p1 as f3_2)
        }
    }
}
