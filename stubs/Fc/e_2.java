// Stand-in for an internal class of the Moloco SDK, which is not served here. The app's merged lambda
// classes name it only in branches that objects of the SDK reach; no such object exists here.
package Fc;

public final class e_2 implements kotlin.jvm.functions.Function0<Object> {
    public final int kind;

    public e_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        throw new UnsupportedOperationException("Moloco SDK internal");
    }
}
