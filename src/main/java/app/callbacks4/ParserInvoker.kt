package app.callbacks4

import com.inmobi.media.Rn
import org.xmlpull.v1.XmlPullParser

/**
 * Function that calls [Rn.a] with the captured parser and arguments.
 */
internal class ParserInvoker(
    private val parser: XmlPullParser,

    private val sink: Rn,

    private val first: kotlin.jvm.internal.A_2,

    private val second: kotlin.jvm.internal.A_2,
) : () -> Any? {

    /**
     * The call passes first before sink, which is not the constructor's order.
     */
    override fun invoke(): Any? = Rn.a(parser, first, sink, second)

}
