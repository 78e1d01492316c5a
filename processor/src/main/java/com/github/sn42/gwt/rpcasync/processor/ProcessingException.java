package com.github.sn42.gwt.rpcasync.processor;

import javax.lang.model.element.Element;

/**
 * Thrown by processor if it encounters custom errors.
 */
class ProcessingException extends RuntimeException {

    private static final long serialVersionUID = 8538319012172417542L;

    /**
     * The Messager uses this element to place the compiler error at its source position. None of
     * the constructors checks it for null.
     */
    private Element originatingElement;

    /**
     * Constructs a new runtime exception for the specified originatingElement, without a message.
     */
    public ProcessingException(Element originatingElement) {
        // Without a message, getMessage() returns null, so the reported error has no text.
        this.originatingElement = originatingElement;
    }

    /**
     * Constructs a new runtime exception with the specified detail message.
     */
    public ProcessingException(Element originatingElement, String message) {
        super(message);
        this.originatingElement = originatingElement;
    }

    /**
     * Constructs a new runtime exception with the specified detail message and cause.
     */
    public ProcessingException(Element originatingElement, String message, Throwable cause) {
        super(message, cause);
        this.originatingElement = originatingElement;
    }

    /**
     * Returns the originatingElement as the offending target object.
     */
    public Element getOriginatingElement() {
        return originatingElement;
    }

}
