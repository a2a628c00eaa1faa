/*
 * Replacement for ksoap2's org.ksoap2.serialization.SoapPrimitive (ksoap2 is served by no registry): a
 * simple value from a SOAP reply; toString() is its text. Written from the app's callers (utils.HttpClient1).
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
