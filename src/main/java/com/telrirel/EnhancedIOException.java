package com.telrirel;

import java.io.IOException;

/**
 * An IOException carrying a code, the class and method where it was raised, and a data object.
 * The origin is taken from the stack trace.
 */
public class EnhancedIOException extends IOException implements IEnhancedException {

    private static final long serialVersionUID = 1L;

    /** Code returned by getCode() when none was given. */
    public static final String DEFAULT_CODE = "GENERAL";

    private final String code;
    /**
     * Transient, so the data object is not serialized; after deserialization getDataObject returns
     * null.
     */
    private transient Object dataObject;

    /**
     * @param message the detail message
     * @param code an error code, or null for DEFAULT_CODE
     * @param dataObject data attached to the exception, may be null
     * @param cause the causing exception, may be null
     */
    public EnhancedIOException(String message, String code, Object dataObject, Exception cause) {
        super(message, cause);
        this.code = code;
        this.dataObject = dataObject;
    }

    @Override
    public String getOriginClass() {
        // Element 0 is the frame that constructed the exception, not necessarily where it was
        // thrown. Null when the trace is empty, e.g. when stack traces are disabled.
        StackTraceElement[] st = getStackTrace();
        return st.length > 0 ? st[0].getClassName() : null;
    }

    @Override
    public String getOriginMethod() {
        StackTraceElement[] st = getStackTrace();
        return st.length > 0 ? st[0].getMethodName() : null;
    }

    @Override
    public String getCode() {
        // The code is stored as given and null is mapped only here, so getCode never returns null.
        return code == null ? DEFAULT_CODE : code;
    }

    @Override
    public Exception getCausalException() {
        Throwable t = getCause();
        return t instanceof Exception ? (Exception) t : null;
    }

    @Override
    public Object getDataObject() {
        return dataObject;
    }

    @Override
    public void removeDataObject() {
        dataObject = null;
    }
}
