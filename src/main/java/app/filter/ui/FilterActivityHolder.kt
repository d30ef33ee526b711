package app.filter.ui

import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity

// Holds a reference to the FilterActivity instance.
class FilterActivityHolder(@JvmField val activity: FilterActivity)
