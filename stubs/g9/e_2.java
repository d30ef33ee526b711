// Stand-in for an internal class of the Material Components library (the clear-text end icon delegate,
// package-private there) under its minified name; restore.AnimationUpdateListener names it only in its scale
// branch, which objects of that library reach. No such object exists here.
package g9;

public final class e_2 {
    public android.view.View d;
}
