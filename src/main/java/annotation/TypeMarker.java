package annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a library type; it has no effect at run time.
 */
@Target(ElementType.TYPE)
public @interface TypeMarker {
}
