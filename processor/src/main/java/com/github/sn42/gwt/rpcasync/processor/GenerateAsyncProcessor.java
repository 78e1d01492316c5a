/*
 * Generates GWT async interfaces at compile time for interfaces annotated with GenerateAsync. In
 * each round it first looks up GWT's RemoteService and AsyncCallback types, and if either is
 * unknown it reports a compiler error and returns without touching any annotated element.
 * Otherwise it wires a TypeSpecPersistence, a MethodMapper and a TypeElementConsumer together, and
 * feeds every annotated element of the round to that consumer. The consumer validates each element
 * and writes its async interface. The processor returns false, so the annotation is left unclaimed
 * for other processors.
 */
package com.github.sn42.gwt.rpcasync.processor;

import com.github.sn42.gwt.rpcasync.GenerateAsync;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;

/**
 * Third party annotation processor that generates {@code *Async} interfaces compatible to the GWT RPC framework.
 */
public class GenerateAsyncProcessor extends AbstractProcessor {

    /**
     * Template whose %s receives the canonical name of whichever GWT type could not be resolved.
     */
    private static final String GWT_TYPE_NOT_FOUND_MESSAGE = "Type '%s' could not be found, "
            + "check whether GWT is on the classpath or if your GWT version is incompatible with this processor";

    @Override
    public Set<String> getSupportedAnnotationTypes() {
        // Registers only the GenerateAsync annotation, by its class name.
        return Stream.of(GenerateAsync.class)
                .map(c -> c.getName())
                .collect(Collectors.toSet());
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        // Accepts the newest source level the running compiler supports instead of pinning one
        // version.
        return SourceVersion.latestSupported();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {

        // Element lookups resolve against the compilation's classpath, so an empty result here
        // means GWT's RPC types are not visible to this compilation.
        Optional<TypeElement> remoteServiceElement = getTypeElement(RpcTypeNames.REMOTE_SERVICE);
        if (!remoteServiceElement.isPresent()) {
            String message = String.format(GWT_TYPE_NOT_FOUND_MESSAGE, RpcTypeNames.REMOTE_SERVICE);
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, message);
            return false;
        }

        Optional<TypeElement> asyncCallbackElement = getTypeElement(RpcTypeNames.ASYNC_CALLBACK);
        if (!asyncCallbackElement.isPresent()) {
            String message = String.format(GWT_TYPE_NOT_FOUND_MESSAGE, RpcTypeNames.ASYNC_CALLBACK);
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, message);
            return false;
        }

        TypeSpecPersistence typeSpecPersistence = new TypeSpecPersistence(processingEnv.getElementUtils(),
                processingEnv.getFiler());
        // The mapper needs the resolved AsyncCallback element to build the type of each generated
        // callback parameter.
        MethodMapper asyncMethodCreator = new MethodMapper(asyncCallbackElement.get());
        TypeElementConsumer consumer = new TypeElementConsumer(processingEnv.getMessager(), processingEnv.getTypeUtils(),
                remoteServiceElement.get(), typeSpecPersistence, asyncMethodCreator);

        // The cast holds because the annotation's TYPE target restricts it to type declarations.
        // Non-interfaces still arrive here and are rejected by the consumer.
        roundEnv.getElementsAnnotatedWith(GenerateAsync.class).stream()
                .map(e -> TypeElement.class.cast(e))
                .forEach(consumer);

        /*
         * annotations are not claimed, so other processors can process them as well
         */
        return false;
    }

    /**
     * Wraps the null that getTypeElement yields for an unknown name into an empty Optional. A null
     * name fails fast with NullPointerException.
     */
    private Optional<TypeElement> getTypeElement(String canonicalName) {
        Objects.requireNonNull(canonicalName);
        return Optional.ofNullable(processingEnv.getElementUtils()
                .getTypeElement(canonicalName));
    }

}
