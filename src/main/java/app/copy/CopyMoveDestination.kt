package app.copy

import app.ads2.BaseStatusBarActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAdapter
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAiDocumentAdapter

/**
 * Copy-flow subclass of [MoveAiDocumentAdapter]; it adds no behaviour of its own.
 */
class CopyMoveDestination(
    context: BaseStatusBarActivity,
    listener: MoveAdapter.FolderSelectListener
) : MoveAiDocumentAdapter(context, listener)
