/*
 * Replacement for ksoap2's org.ksoap2.serialization.SoapObject (ksoap2 is served by no registry): a SOAP
 * method call, its name, namespace and named properties in the order they were added. Written from the
 * app's callers (utils.HttpClient1).
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<>();
    final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }
}
