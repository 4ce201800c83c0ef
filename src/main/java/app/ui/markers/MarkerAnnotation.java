package app.ui.markers;

import h8.g_2;

import j8.d_2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at run time and allowed only on type declarations, including annotation types.
 */
@g_2
@j3.b_2
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@d_2({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER })
public @interface MarkerAnnotation {
}
