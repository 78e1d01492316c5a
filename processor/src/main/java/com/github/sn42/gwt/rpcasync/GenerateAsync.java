package com.github.sn42.gwt.rpcasync;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Instructs this library to generate an {@code *Async}
 * interface for the annotated {@code *Service} interface compatible to the GWT RPC framework.
 * 
 * <p>This is a {@link Target#TYPE type-level} annotation and has
 * {@link RetentionPolicy#CLASS class retention}.
 * </p>
 */
@Target(ElementType.TYPE) // only interfaces
@Retention(RetentionPolicy.CLASS)
public @interface GenerateAsync {
}
