/*
 * Method-only marker carrying one int; RUNTIME retention lets code read it through reflection
 * while running.
 */
package com.wu.main.model.data.talk.single.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnMPermissionDenied {
    int value();
}
