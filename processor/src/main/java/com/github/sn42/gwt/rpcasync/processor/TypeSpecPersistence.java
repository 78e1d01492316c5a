package com.github.sn42.gwt.rpcasync.processor;

import com.github.sn42.gwt.rpcasync.shaded.com.squareup.javapoet.JavaFile;
import com.github.sn42.gwt.rpcasync.shaded.com.squareup.javapoet.TypeSpec;

import java.io.IOException;
import java.util.Objects;

import javax.annotation.processing.Filer;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.Elements;

/**
 * Creates a Java file out of this class' {@link TypeSpec}. Java files are placed in the same package of the given
 * {@link TypeElement}.
 */
class TypeSpecPersistence {

    private final Elements elementUtils;

    private final Filer filer;

    public TypeSpecPersistence(Elements elementUtils, Filer filer) {
        this.elementUtils = Objects.requireNonNull(elementUtils);
        this.filer = Objects.requireNonNull(filer);
    }

    /**
     * Creates a Java file out of this class' {@link TypeSpec}. Java files are placed in the same package of the given
     * {@link TypeElement}.
     *
     * @param typeSpec the type of this model is written to the file system.
     * @param originalType is element where the annotation is placed on. The package of the original type is used for the
     *            new type.
     * @throws ProcessingException if the model source file could not be written.
     */
    public void persist(TypeSpec typeSpec, TypeElement originalType) throws ProcessingException {
        Objects.requireNonNull(typeSpec);
        Objects.requireNonNull(originalType);

        // The generated interface is placed in the annotated type's package, next to it.
        String packageName = elementUtils.getPackageOf(originalType).getQualifiedName().toString();
        // Types from java.lang, such as Integer or Void, are written by simple name without an
        // import line.
        JavaFile file = JavaFile.builder(packageName, typeSpec).skipJavaLangImports(true).build();
        try {
            // The Filer refuses to create the same file twice in one compilation. That
            // FilerException is an IOException, so it is reported against the annotated type.
            file.writeTo(filer);
        } catch (IOException e) {
            throw new ProcessingException(originalType, "cannot create file", e);
        }
    }

}
