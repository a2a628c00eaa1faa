package com.veldanor.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SOAP client for the vehicle service, built like HttpClient1.
 */
public class HttpClient {

    private static final String URL = System.getProperty("ongo.HttpClient.URL", "https://uat.wallet-gateway.example:8004/vehicle.asmx");

    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * This is the connection timeout in milliseconds (30 s).
     */
    private static int timeout = 30000;

    /**
     * The fields in data are separated by '|' and read by position for each METHOD_NAME; empty
     * fields are kept, so "mobile||||" sends four empty properties after the mobile number.
     * Usp_InsertIntoVehicle: "mobile|vehicleType|vehicleNo|fuelType|tankCapacity".
     * RequestTagId: "mobile". Returns the reply text, "" when the reply is not a primitive, and
     * "No Response From Server" when the call fails.
     */
    public String getDataFromUrl(String data, String METHOD_NAME) {
        String result = null;

        try {
            SoapObject request = new SoapObject(NAMESPACE,
                    METHOD_NAME);

            if (METHOD_NAME.equalsIgnoreCase("Usp_InsertIntoVehicle")) {
                request.addProperty("strMobileNo", data.split("\\|", -1)[0]);
                request.addProperty("strVehicleType", data.split("\\|", -1)[1]);
                request.addProperty("strVehicleNo", data.split("\\|", -1)[2]);
                request.addProperty("strFuelType", data.split("\\|", -1)[3]);
                request.addProperty("strTankCapacity", data.split("\\|", -1)[4]);
            } else if (METHOD_NAME.equalsIgnoreCase("RequestTagId")) {
                request.addProperty("strMobileNo", data.split("\\|", -1)[0]);
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,
                    timeout);
            try {
                androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            try {
                SoapPrimitive response = (SoapPrimitive) envelope
                        .getResponse();

                result = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
                result = "";
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
        if (result == null) {
            result = "No Response From Server";
        }

        return result;
    }
}
