/*
 * Replacement for ksoap2's org.ksoap2.transport.HttpTransportSE (ksoap2 is served by no registry): sends a
 * SOAP 1.1 envelope by HTTP POST (java.net.HttpURLConnection) and reads the reply into it. Written from the
 * app's callers (utils.HttpClient1).
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

    private final String url;
    private final int timeout;

    /** timeout: connect and read timeout in milliseconds. */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * POSTs the envelope with the given SOAPAction. A 2xx reply, or a 500 reply (how SOAP 1.1 sends a
     * Fault), is read into the envelope; any other status is an IOException, and a reply that is not a
     * SOAP envelope an XmlPullParserException.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.write().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int status = connection.getResponseCode();
            boolean ok = status / 100 == 2;
            InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
            if (!ok && (status != HttpURLConnection.HTTP_INTERNAL_ERROR || in == null)) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try {
                envelope.parse(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
