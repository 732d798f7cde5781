/*
 * Contract for exceptions that carry their origin class and method, a code, a causal exception and
 * a removable data object.
 */
package com.telrirel;

public interface IEnhancedException {

    public String getOriginClass();

    public String getOriginMethod();

    public String getCode();

    public Exception getCausalException();

    public Object getDataObject();

    public void removeDataObject();
}
