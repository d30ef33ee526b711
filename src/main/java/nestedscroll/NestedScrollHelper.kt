package nestedscroll

/** The nested-scroll axes a parent has accepted, kept apart for touch and non-touch scrolls. */
class NestedScrollHelper {
    var touchAxes: Int = 0
    var nonTouchAxes: Int = 0
}
