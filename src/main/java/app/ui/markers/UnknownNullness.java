package app.ui.markers;

import h8.g_2;

import j8.e_2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.meta.When;

/**
 * Kept at run time; applies to fields, methods and parameters, with When.UNKNOWN passed on.
 */
@g_2(when = When.UNKNOWN)
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER })
@j3.b_2
@e_2
public @interface UnknownNullness {
}
