/*
 * Stand-in for the commons library's state annotation: InstanceStateManager keeps the marked field
 * in the saved instance state Bundle as Gson JSON, for objects that are neither Serializable nor
 * Parcelable.
 */
package com.alexvasilkov.android.commons.state;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InstanceStateGson {
}
