/*
 * Member-less marker for parameters, methods and fields, retained only to class files by default.
 */
package app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
public @interface Marked {
}
