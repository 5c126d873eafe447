/*
 * Runtime annotation holding the view id that injectViews assigns to a View field.
 */
package com.renberia.app.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME) public @interface BindView {
    int id();
}
