/*
 * Validates each annotated type and writes its async counterpart. It first requires the type to be
 * an interface, then requires it to be assignable to RemoteService. It maps each method declared
 * directly in the interface through MethodMapper, and builds a public interface named after the
 * type's simple name plus Async. That interface carries a Generated annotation naming the
 * processor and copies the type's type parameters. It is then persisted in the same package. A
 * ProcessingException from validation, mapping or writing becomes a compiler error on the
 * offending element, so one bad interface does not stop the others.
 */
package com.github.sn42.gwt.rpcasync.processor;

import com.github.sn42.gwt.rpcasync.GenerateAsync;
import com.github.sn42.gwt.rpcasync.shaded.com.squareup.javapoet.AnnotationSpec;
import com.github.sn42.gwt.rpcasync.shaded.com.squareup.javapoet.MethodSpec;
import com.github.sn42.gwt.rpcasync.shaded.com.squareup.javapoet.TypeSpec;
import com.github.sn42.gwt.rpcasync.shaded.com.squareup.javapoet.TypeVariableName;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Generated;
import javax.annotation.processing.Messager;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.Types;
import javax.tools.Diagnostic;

/**
 * Maps the given {@link TypeElement} by {@link MethodMapper} to a {@link TypeSpec} which is the
 * Java-Poet model to write a Java source file.
 * After validation, the resulting Java interface's name is {@code *Async}.
 *
 */
class TypeElementConsumer implements Consumer<TypeElement> {

    /**
     * Receives the error for each rejected type or failed write.
     */
    private final Messager messager;

    private final Types typeUtils;

    private final TypeElement remoteServiceElement;

    private final TypeSpecPersistence typeSpecPersistence;

    private final MethodMapper asyncMethodCreator;

    public TypeElementConsumer(Messager messager, Types typeUtils, TypeElement remoteServiceElement,
            TypeSpecPersistence typeSpecPersistence, MethodMapper asyncMethodCreator) {
        super();
        this.messager = Objects.requireNonNull(messager);
        this.typeUtils = Objects.requireNonNull(typeUtils);
        this.remoteServiceElement = Objects.requireNonNull(remoteServiceElement);
        this.typeSpecPersistence = Objects.requireNonNull(typeSpecPersistence);
        this.asyncMethodCreator = Objects.requireNonNull(asyncMethodCreator);
    }

    @Override
    public void accept(TypeElement type) {
        try {
            if (type.getKind() != ElementKind.INTERFACE) {
                String message = String.format("@%s annotation only applies to interfaces",
                        GenerateAsync.class.getSimpleName());
                throw new ProcessingException(type, message);
            }

            // An interface passes if it extends RemoteService directly or through another
            // interface. For example, GreetingService extends RemoteService is accepted, while a
            // plain interface is rejected.
            if (!typeUtils.isAssignable(type.asType(), remoteServiceElement.asType())) {
                throw new ProcessingException(type, "Type has to implement " + RpcTypeNames.REMOTE_SERVICE);
            }

            // getEnclosedElements lists only members declared in this interface, so inherited
            // service methods get no async counterpart. Collecting all specs before building means
            // a reserved-name error prevents any file from being written.
            List<MethodSpec> methodSpecs = type.getEnclosedElements().stream()
                    .filter(e -> e.getKind() == ElementKind.METHOD)
                    .map(e -> ExecutableElement.class.cast(e))
                    .map(asyncMethodCreator)
                    .collect(Collectors.toList());

            AnnotationSpec generated = AnnotationSpec.builder(Generated.class)
                    .addMember("value", "$S", GenerateAsyncProcessor.class.getCanonicalName())
                    .build();

            // Only the simple name is used, so GreetingService yields GreetingServiceAsync, and a
            // nested service type produces a top-level interface in its package.
            String asyncSimpleName = type.getSimpleName().toString() + "Async";
            TypeSpec typeSpec = TypeSpec.interfaceBuilder(asyncSimpleName)
                    .addAnnotation(generated)
                    .addModifiers(Modifier.PUBLIC)
                    .addTypeVariables(type.getTypeParameters().stream()
                            .map(TypeVariableName::get)
                            .collect(Collectors.toList()))
                    .addMethods(methodSpecs)
                    .build();

            // A write failure surfaces as a ProcessingException and is reported by the catch
            // below.
            typeSpecPersistence.persist(typeSpec, type);
        } catch (ProcessingException e) {
            // Passing the originating element lets the compiler point the error at that type or
            // parameter in the source.
            messager.printMessage(Diagnostic.Kind.ERROR, e.getMessage(), e.getOriginatingElement());
        }
    }

}
