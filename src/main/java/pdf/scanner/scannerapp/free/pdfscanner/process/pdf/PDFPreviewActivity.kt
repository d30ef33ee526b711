package pdf.scanner.scannerapp.free.pdfscanner.process.pdf

import androidx.appcompat.app.AppCompatActivity

/**
 * Preview of a document as PDF pages, with sign and watermark.
 */
class PDFPreviewActivity : AppCompatActivity()
