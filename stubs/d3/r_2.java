// Stand-in for an internal class of androidx Room under its minified name (no public Room 2.8 member has
// this shape). The app's merged lambda classes name it only in branches that Room's own objects reach.
package d3;

public final class r_2 {
    public l3.b_2 h;

    private r_2() {
    }
}
