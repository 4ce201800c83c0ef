/*
 * Nickname for @Nonnull(when = UNKNOWN) on fields, methods and parameters. It marks their nullness
 * as unknown, which can override a non-null default such as MarkerAnnotation's.
 */
package app.ui.markers;

import javax.annotation.Nonnull;

import javax.annotation.meta.TypeQualifierNickname;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.meta.When;

@Nonnull(when = When.UNKNOWN)
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER })
@com.google.android.gms.common.annotation.KeepForSdk
@TypeQualifierNickname
public @interface UnknownNullness {
}
