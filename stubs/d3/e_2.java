// Stand-in for an internal class of androidx Room under its minified name (no public Room 2.8 member has
// this shape). The app's merged lambda classes name it only in branches that Room's own objects reach.
package d3;

public final class e_2 {
    private e_2() {
    }
}
