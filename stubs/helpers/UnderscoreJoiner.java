// Stand-in for a library internal under the name the app's merged lambda classes use; the renamed class is not
// served and no object of it exists here.
package helpers;

public final class UnderscoreJoiner {
    public final Object value;

    public UnderscoreJoiner(Object value) {
        this.value = value;
    }
}
