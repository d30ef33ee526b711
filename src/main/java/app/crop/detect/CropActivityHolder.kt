/*
 * Wraps a single CropActivity reference in a read-only property.
 */
package app.crop.detect

import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity

class CropActivityHolder(val activity: CropActivity)
