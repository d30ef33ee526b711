package app.sync10

/** The step of a document's push at which it failed (see [DocResult.DocFailed]). */
enum class DocStage
