// Stand-in for kotlinx.coroutines' ChildHandle (minified Qd.q_2): the link from a job to its parent.
package Qd;

public interface q_2 {
    y0_2 getParent();
}
