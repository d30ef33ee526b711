package document

/**
 * Paper and card sizes in millimetres (AppSettings paper size, stored by name; PageSizes), and the
 * office formats a document converts to (labelForFormat), which have no size.
 */
enum class DocumentGroup(val width: Float, val height: Float) {
    A3(297f, 420f),
    A4(210f, 297f),
    A5(148f, 210f),
    B4(250f, 353f),
    B5(176f, 250f),
    ID_CARD(86f, 54f),
    PASSPORT(125f, 88f),
    Word(0f, 0f),
    Excel(0f, 0f),
    PowerPoint(0f, 0f),
    Txt(0f, 0f),
    Csv(0f, 0f)
}
