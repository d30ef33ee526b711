package app.mapper

import Nd.v_2
import Y3.m_2
import android.net.Uri
import c4.i_2
import java.io.File
import rd.u_2

public class FileUriMapper : Mapper<Uri, Any> {
    override fun map(data: Uri, record: m_2): Any? {
        return if (i_2.d(data) ||
            (data.scheme != null && data.scheme != "file") ||
            !v_2.M(data.path.orEmpty()) ||
            u_2.G(data.pathSegments) == null
        ) {
            null
        } else {
            // Only a missing or "file" scheme reaches this point. A "file" Uri has its scheme dropped
            // and is decoded; a Uri without a scheme is a literal path and is kept as it is.
            File(if (data.scheme != null) Uri.decode(data.buildUpon().scheme(null).build().toString()) else data.toString())
        }
    }
}
