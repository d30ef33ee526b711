package ocr

/** What the filter screen hands on to OCR: the page's path. */
class RecognizeConfig(val path: String)
