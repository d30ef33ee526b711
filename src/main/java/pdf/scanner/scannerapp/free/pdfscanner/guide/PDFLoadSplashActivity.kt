package pdf.scanner.scannerapp.free.pdfscanner.guide

/**
 * PDF 加载开屏页面
 */
class PDFLoadSplashActivity : SplashActivity()
