/*
 * Type annotation kept at runtime. Through TypeQualifierDefault, it makes fields, methods and
 * parameters inside an annotated type default to @Nonnull.
 */
package app.ui.markers;

import javax.annotation.Nonnull;

import javax.annotation.meta.TypeQualifierDefault;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Nonnull
@com.google.android.gms.common.annotation.KeepForSdk
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@TypeQualifierDefault({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER })
public @interface MarkerAnnotation {
}
