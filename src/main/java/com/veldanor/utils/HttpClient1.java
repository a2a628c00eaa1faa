/*
 * Calls operations of one SOAP 1.1 web service through ksoap2 and returns each reply as a string.
 * Both overloads build a request named after the operation and wrap it in a .NET-style envelope.
 * They post it to URL with the operation name appended to NAMESPACE as the SOAP action, then read
 * a primitive reply. The two-argument form first turns a pipe-separated data string into named
 * request properties chosen by the operation name. Neither returns null: callers get the reply
 * text, an empty string when the reply can't be read as a primitive, or "No Response From Server".
 */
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

public class HttpClient1 {

    /**
     * The ongo.HttpClient1.URL system property can override the endpoint; otherwise the built-in
     * default is used.
     */
    private static final String URL = System.getProperty("ongo.HttpClient1.URL", "https://203.0.113.10:8004/profilepic.asmx");

    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * Timeout in milliseconds (30 seconds) handed to each HttpTransportSE created here.
     */
    private static int timeout = 30000;
    public static final String ADDMONEY_URL = "https://uatsys.wallet.example:7789/WALLET/Request.aspx?";

    public String getDataFromUrl(String METHOD_NAME) {
        String result = null;

        try {
            SoapObject request = new SoapObject(NAMESPACE,
                    METHOD_NAME);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);

            // Set for compatibility with the encoding .NET web services use by default.
            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,
                    timeout);
            try {
                // Parser errors are only printed, so control still reaches getResponse. An
                // IOException from the call goes to the outer catch and leaves result null.
                androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            try {
                // The cast fails when the reply is a complex object. That exception, like a SOAP
                // fault or any other exception thrown by getResponse, sets result to "" instead of
                // the fallback text.
                SoapPrimitive response = (SoapPrimitive) envelope
                        .getResponse();


                if (response != null && !response.equals("")) {
                    result = response.toString();

                }
            } catch (Exception e) {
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


    public String getDataFromUrl(String data, String METHOD_NAME) {
        String result = null;

        try {
            SoapObject request = new SoapObject(NAMESPACE,
                    METHOD_NAME);

            // Fields are positional after a split on a literal pipe, escaped because split takes a
            // regex, so "A|B|1-1-1990|M" for FunUpdateUserProfile fills strFName, strLName, strDOB
            // and strMobNo. Too few fields throw ArrayIndexOutOfBoundsException, which the last
            // catch swallows, so the server is never called and the result is "No Response From
            // Server". split drops trailing empty fields, so an empty last field counts as
            // missing. An operation name not listed here is sent with no properties.
            if (METHOD_NAME.equalsIgnoreCase("uploadPic")) {
                request.addProperty("mobileNo", data.split("\\|")[0]);
                request.addProperty("image", data.split("\\|")[1]);
            } else if (METHOD_NAME.equalsIgnoreCase("getPic")) {
                request.addProperty("mobileNo", data.split("\\|")[0]);
            }
            else if (METHOD_NAME.equalsIgnoreCase("FunUpdateUserProfile")) {
                request.addProperty("strFName", data.split("\\|")[0]);
                request.addProperty("strLName", data.split("\\|")[1]);
                request.addProperty("strDOB", data.split("\\|")[2]);
                request.addProperty("strMobNo", data.split("\\|")[3]);
            }
            else if (METHOD_NAME.equalsIgnoreCase("FunGetLatLongUserDetails")) {
                request.addProperty("StrGUID", data.split("\\|")[0]);
            }
            else if (METHOD_NAME.equalsIgnoreCase("getPlanDetailsForRecharge")) {
                request.addProperty("OperatorCode", data.split("\\|")[0]);
                request.addProperty("Circle", data.split("\\|")[1]);
            }  else if (METHOD_NAME.equalsIgnoreCase("GetImage_64BitString")) {
                request.addProperty("ImageType", data.split("\\|")[0]);
            }
            else if (METHOD_NAME.equalsIgnoreCase("FunGetOngoOfferDetails")) {
                request.addProperty("StrCategory", data.split("\\|")[0]);
                request.addProperty("strLocation", data.split("\\|")[1]);
            }
            else if (METHOD_NAME.equalsIgnoreCase("FunCreateMatchMoveCardNumber")) {
                request.addProperty("StrEmail", data.split("\\|")[0]);
                request.addProperty("StrFirstName", data.split("\\|")[1]);
                request.addProperty("StrLastName", data.split("\\|")[2]);
                request.addProperty("StrMobileCountry", data.split("\\|")[3]);
                request.addProperty("StrMobileNo", data.split("\\|")[4]);
            } else if (METHOD_NAME.equalsIgnoreCase("Usp_GetOperatorAndCircleDetail")) {
                request.addProperty("strRechargeType", data.split("\\|")[0]);
            } else if (METHOD_NAME.equalsIgnoreCase("Usp_FetchPlanDetails")) {
                request.addProperty("strFromMobile", data.split("\\|")[0]);
                request.addProperty("strToMobile", data.split("\\|")[1]);
                request.addProperty("strOperator", data.split("\\|")[2]);
                request.addProperty("strCircleName", data.split("\\|")[3]);
            } else if (METHOD_NAME.equalsIgnoreCase("Usp_FetchOperatorAndCircleDetailFromBilldesk")) {
                request.addProperty("strFromMobile", data.split("\\|")[0]);
                request.addProperty("strToMobile", data.split("\\|")[1]);
            }
            else if (METHOD_NAME.equalsIgnoreCase("Usp_GetTotalBankTransferAmt")) {
                request.addProperty("strAmount", data.split("\\|")[0]);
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

                if (response != null && !response.equals("")) {

                    result = response.toString();
                }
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
        // Still null when the call threw before any reply was read, or when the reply was null.
        if (result == null) {
            result = "No Response From Server";
        }

        return result;
    }


}
