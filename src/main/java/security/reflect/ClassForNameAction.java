/*
 * Wraps Class.forName in a PrivilegedAction, returning the loaded, initialized Class or null on
 * any Exception.
 */
package security.reflect;

import java.security.PrivilegedAction;

public final class ClassForNameAction implements PrivilegedAction {
    public final String className;

    public ClassForNameAction(String className) {
        this.className = className;
    }

    @Override
    public final Object run() {
        try {
            // Errors such as ExceptionInInitializerError are not Exceptions and still propagate.
            return Class.forName(this.className);
        } catch (Exception e) {
            return null;
        }
    }
}
