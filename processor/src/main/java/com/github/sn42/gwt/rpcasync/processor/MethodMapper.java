/*
 * Turns one service method into the matching abstract void method of the async interface. The
 * generated method keeps the name, the type variables and the parameters in their order, then
 * appends a parameter named callback of type AsyncCallback<R>, where R is the boxed return type.
 * For example, String find(int id) becomes void find(int id, AsyncCallback<String> callback), and
 * int count() becomes void count(AsyncCallback<Integer> callback). TypeElementConsumer applies it
 * as a stream map function to each method.
 */
package com.github.sn42.gwt.rpcasync.processor;

import com.github.sn42.gwt.rpcasync.shaded.com.squareup.javapoet.ClassName;
import com.github.sn42.gwt.rpcasync.shaded.com.squareup.javapoet.MethodSpec;
import com.github.sn42.gwt.rpcasync.shaded.com.squareup.javapoet.ParameterSpec;
import com.github.sn42.gwt.rpcasync.shaded.com.squareup.javapoet.ParameterizedTypeName;
import com.github.sn42.gwt.rpcasync.shaded.com.squareup.javapoet.TypeName;
import com.github.sn42.gwt.rpcasync.shaded.com.squareup.javapoet.TypeVariableName;

import java.util.Objects;
import java.util.function.Function;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.TypeParameterElement;
import javax.lang.model.element.VariableElement;

/**
 * Generates the method specification for a given {@link ExecutableElement method} of the {@code *Service} interface.
 * Basically it takes the same parameters and the returnType gets its own AsyncCallback as generic.
 * There is one difference: The parameter name {@value #RESERVED_METHOD_PARAMETER_NAME} is reserved and not
 * allowed to be used for any method parameter.
 */
class MethodMapper implements Function<ExecutableElement, MethodSpec> {

    /**
     * The appended parameter always takes this name, so a service parameter with the same name
     * would clash with it.
     */
    private static final String RESERVED_METHOD_PARAMETER_NAME = "callback";

    private final TypeElement asyncCallbackElement;

    public MethodMapper(TypeElement asyncCallbackElement) {
        this.asyncCallbackElement = Objects.requireNonNull(asyncCallbackElement);
    }

    @Override
    public MethodSpec apply(ExecutableElement method) throws ProcessingException {
        Objects.requireNonNull(method);

        String methodName = method.getSimpleName().toString();
        // The result is always void, because the value is delivered through the callback rather
        // than returned.
        MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(methodName).addModifiers(Modifier.PUBLIC,
                Modifier.ABSTRACT).returns(void.class);

        // Copying the method's own type variables keeps generic methods compilable, because the
        // copied parameters and the callback type may refer to them.
        for (TypeParameterElement typeParameter : method.getTypeParameters()) {
            methodBuilder.addTypeVariable(TypeVariableName.get(typeParameter));
        }

        for (VariableElement parameter : method.getParameters()) {
            // The check runs inside the loop, so the first clashing parameter aborts the method
            // with an exception and no spec is returned.
            if (RESERVED_METHOD_PARAMETER_NAME.equals(parameter.getSimpleName().toString())) {
                String message = String.format("The parameter name '%s' is reserved for the AsyncCallback parameter",
                        RESERVED_METHOD_PARAMETER_NAME);
                throw new ProcessingException(parameter, message);
            }
            methodBuilder.addParameter(ParameterSpec.get(parameter));
        }

        // Boxing is needed because type arguments cannot be primitive, so int becomes Integer, and
        // a void return becomes AsyncCallback<Void>.
        methodBuilder.addParameter(ParameterizedTypeName
                .get(ClassName.get(asyncCallbackElement), TypeName.get(method.getReturnType()).box()),
                RESERVED_METHOD_PARAMETER_NAME);

        return methodBuilder.build();
    }

}
