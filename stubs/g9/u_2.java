// Stand-in for an internal class of the Material Components library (the password-toggle end icon
// delegate, package-private there) under its minified name; the app's merged lambda classes name it only
// in a branch that objects of that library reach. No such object exists here.
package g9;

public final class u_2 {
    public android.widget.EditText f;

    private u_2() {
    }

    public void q() {
    }
}
