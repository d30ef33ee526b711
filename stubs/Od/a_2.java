// Stand-in for an internal class of the Moloco SDK, which is not served here. The app's merged lambda
// classes name it only in branches that objects of the SDK reach; no such object exists here.
package Od;

public final class a_2 {
    public final Object value;

    public a_2(Object value) {
        this.value = value;
    }
}
