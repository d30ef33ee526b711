// Stand-in for a minified closeable handle of a bundled SDK (Ic.b_2); only close() is called by the app's merged lambdas.
package Ic;

public interface b_2 {
    void close();
}
