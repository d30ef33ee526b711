/*
 * Names four interpolation curves, indexed 0 to 3 in listed order.
 */
package app.anim;

public final class Interpolators {
    public static final String[] INTERPOLATOR_NAMES = {"standard", "accelerate", "decelerate", "linear"};
}
