/*
 * Replacement for ksoap2's org.ksoap2.SoapEnvelope (ksoap2 is served by no registry): the SOAP 1.1
 * envelope that HttpTransportSE sends and fills in. Written from the app's callers (utils.HttpClient1).
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {

    /** SOAP 1.1, the only version this client speaks. */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** What is sent: the request object set by the caller. */
    public Object bodyOut;

    /** What came back: the first element inside the reply's soap:Body (a DOM Element), or null. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }

    /** The whole request envelope as XML text. */
    public abstract String write();

    /** Reads a reply envelope and keeps the first element of its Body in bodyIn. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        bodyIn = null;
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(in);
        } catch (SAXException | ParserConfigurationException e) {
            throw new XmlPullParserException("Reply is not a SOAP envelope: " + e.getMessage());
        }
        NodeList bodies = doc.getElementsByTagNameNS(ENV, "Body");
        if (bodies.getLength() == 0) {
            throw new XmlPullParserException("Reply has no soap:Body");
        }
        for (Node n = bodies.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                bodyIn = n;
                return;
            }
        }
    }
}
