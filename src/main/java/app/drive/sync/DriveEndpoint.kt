package app.drive.sync

import android.content.Context
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * Where the Drive client sends its requests: the "server_url" setting (preferences "drive_server"),
 * else the drive_server_url resource. It names the Drive replacement server (stubs/driveserver).
 */
internal object DriveEndpoint {
    fun rootUrl(context: Context): String {
        val url = context.getSharedPreferences("drive_server", Context.MODE_PRIVATE).getString("server_url", null)
            ?: context.getString(R.string.drive_server_url)
        return if (url.endsWith("/")) url else "$url/"
    }
}
