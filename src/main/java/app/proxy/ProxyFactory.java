/*
 * Creates JDK dynamic proxies for a single interface. DelegatingInvocationHandler forwards each
 * proxied call to a ProxyTarget by reflection. It looks up the method's declaring class again
 * through ProxyTarget's class loader and then invokes the matching declared method on the target.
 */
package app.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import bridge.ProxyTarget;

public final class ProxyFactory {

    public static final class DelegatingInvocationHandler implements InvocationHandler {
        public final ProxyTarget target;

        public DelegatingInvocationHandler(ProxyTarget target) {
            this.target = target;
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            ProxyTarget proxyTarget = this.target;

            try {
                ClassLoader classLoader = ProxyTarget.class.getClassLoader();
                // The lookup uses the method name and parameter types on the class as loaded by
                // ProxyTarget's loader, so the Method invoked comes from that loader's copy of the
                // class.
                Method targetMethod = Class.forName(method.getDeclaringClass().getName(), true, classLoader)
                        .getDeclaredMethod(method.getName(), method.getParameterTypes());
                return targetMethod.invoke(proxyTarget, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so that the caller of the proxy sees the
                // exception the target threw.
                throw e.getTargetException();
            } catch (ReflectiveOperationException e) {
                // A failed lookup or a failed access is reported as a RuntimeException that names
                // the method.
                throw new RuntimeException("Reflection failed for method " + method, e);
            }
        }
    }

    public static <T> T newProxy(Class<T> interfaceClass, InvocationHandler handler) {
        Object proxy;
        // A null handler yields null. Casting null always succeeds, so the method returns null
        // without creating a proxy.
        if (handler == null) {
            proxy = null;
        } else {
            proxy = Proxy.newProxyInstance(ProxyFactory.class.getClassLoader(),
                    new Class[]{interfaceClass}, handler);
        }
        return interfaceClass.cast(proxy);
    }
}
