package document

/**
 * Paper and card sizes in millimetres (AppSettings paper size, stored by name; PageSizes), and the
 * office formats a document converts to (labelForFormat), which have no size.
 */
enum class DocumentGroup(val width: Int, val height: Int) {
    A3(297, 420),
    A4(210, 297),
    A5(148, 210),
    B4(250, 353),
    B5(176, 250),
    ID_CARD(86, 54),
    PASSPORT(125, 88),
    Word(0, 0),
    Excel(0, 0),
    PowerPoint(0, 0),
    Txt(0, 0),
    Csv(0, 0)
}
