// Stand-in for an internal class of the Moloco SDK, which is not served here. The app's merged lambda
// classes name it only in branches that objects of the SDK reach; no such object exists here.
package Sd;

public abstract class u_2<T> {
    public abstract void l(Object item);
}
