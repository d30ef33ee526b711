package pdf.scanner.scannerapp.free.pdfscanner.process.result

import androidx.appcompat.app.AppCompatActivity

/**
 * Result screen shown after the filter screen's Done: share, watermark, sign and batch edit of the
 * saved document (extra "ad_rd" = document id).
 */
class ResultActivity : AppCompatActivity()
