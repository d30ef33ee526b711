// Stand-in for kotlinx.coroutines' ScopeCoroutine (minified Vd.v_2), a job that belongs to a scope builder.
package Vd;

public abstract class v_2<T> implements Qd.y0_2 {
}
