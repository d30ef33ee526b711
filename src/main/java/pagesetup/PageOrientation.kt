package pagesetup

/** Orientation of PDF pages: AUTO follows each image (wider than tall gives landscape). */
enum class PageOrientation {
    AUTO,
    PORTRAIT,
    LANDSCAPE
}
