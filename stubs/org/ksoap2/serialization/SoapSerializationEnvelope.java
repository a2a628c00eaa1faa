/*
 * Replacement for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2 is served by no
 * registry): writes a SoapObject as a SOAP 1.1 request and gives back the reply's value. Written from the
 * app's callers (utils.HttpClient1).
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * Set by callers talking to .NET (ASMX) services. This client writes the one envelope form below
     * either way: the method element in its namespace, each property a child element.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    public String write() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        xml.append("<m:").append(request.name).append(" xmlns:m=\"").append(escape(request.namespace)).append("\">");
        for (int i = 0; i < request.propertyNames.size(); i++) {
            String name = request.propertyNames.get(i);
            xml.append('<').append(name).append('>')
                    .append(escape(String.valueOf(request.propertyValues.get(i))))
                    .append("</").append(name).append('>');
        }
        xml.append("</m:").append(request.name).append('>');
        xml.append("</soap:Body></soap:Envelope>");
        return xml.toString();
    }

    /**
     * The first child element of the reply's {@code <method>Response} element, as a SoapPrimitive; null
     * when there is no reply or it holds no element. A SOAP Fault is thrown as an IOException.
     */
    public Object getResponse() throws IOException {
        Element response = (Element) bodyIn;
        if (response == null) {
            return null;
        }
        if ("Fault".equals(response.getLocalName()) && ENV.equals(response.getNamespaceURI())) {
            throw new IOException("SOAP Fault " + childText(response, "faultcode") + ": "
                    + childText(response, "faultstring"));
        }
        for (Node n = response.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return new SoapPrimitive(n.getTextContent());
            }
        }
        return null;
    }

    private static String childText(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName())) {
                return n.getTextContent();
            }
        }
        return "";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
