/*
 * Marks a package or type so that its fields, method return values and parameters are treated as
 * non-null by default by tools that read these annotations.
 */
package app.meta;

import javax.annotation.Nonnull;

import javax.annotation.meta.TypeQualifierDefault;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Nonnull
@TypeQualifierDefault({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface MemberTarget {
}
