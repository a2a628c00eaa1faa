package com.veldanor.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The app's settings and shared helpers. showMessageDialog, GUID and getRoundOffValue come from
 * Utils.
 */
public class ConstantDeclaration extends Utils {

    /**
     * Server addresses. Each can be changed with the Java system property named beside it.
     */
    public static String url = System.getProperty("ongo.url", "https://uat.wallet-gateway.example:7789/WALLET/Request.aspx");
    public static String qrURL = System.getProperty("ongo.qrURL", "https://uat.wallet-gateway.example:7789/WALLET/QRRequest.aspx");
    public static String AddMoneyUrl = System.getProperty("ongo.AddMoneyUrl", "https://uat.wallet-gateway.example:7789/WALLET/AddMoney.aspx");
    /**
     * The add-money page ends on a URL containing this text, followed by the result in the query.
     */
    public static String AddMoneyReturn = System.getProperty("ongo.AddMoneyReturn", "AddMoneyReturn.aspx");

    /**
     * The fixed AES key of the wallet requests and replies (the session key comes from the login
     * reply instead).
     */
    public static final String AES_KEY = "YOUR_AES_KEY_16B";

    /**
     * Removes what the app saved for the logged-in user: the SaveUtils files "PREFERENCE" and
     * "Preference" (pump sessions) and the SessionManager file "AGS_MEE_WALLETS".
     */
    public static void ClearUserSavedData(Context context) {
        context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("AGS_MEE_WALLETS", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Hides the soft keyboard. With no view, the activity's focused view (or its window) is used.
     */
    public static void hideKeyboard(Context context, Activity activity, View view) {
        if (view == null) {
            view = activity.getCurrentFocus();
        }
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Rewrites the field's text with thousands separators in the digits before the decimal point,
     * for example "1234567.5" becomes "1,234,567.5", and keeps the cursor at the end.
     */
    public static void insertCommaIntoNumber(EditText editText, CharSequence s) {
        String text = s.toString();
        String plain = text.replace(",", "");
        int dot = plain.indexOf('.');
        String digits = dot < 0 ? plain : plain.substring(0, dot);
        String rest = dot < 0 ? "" : plain.substring(dot);
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                grouped.append(',');
            }
            grouped.append(digits.charAt(i));
        }
        String formatted = grouped + rest;
        if (!formatted.equals(text)) {
            editText.setText(formatted);
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * A random nine-digit number.
     */
    public static String generateNumber() {
        return String.valueOf(100000000 + new Random().nextInt(900000000));
    }

    /**
     * Reports to AppsFlyer that the activity's screen was shown.
     */
    public static void appsFlyersSetUpViews(Activity activity) {
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_content_type", activity.getClass().getSimpleName());
        AppsFlyerLib.getInstance().trackEvent(activity, "af_content_view", eventValues);
    }

    /**
     * Reports the named event (the screen's name) to AppsFlyer.
     */
    public static void AppSFlyersClickEvent(Activity activity, String eventName) {
        AppsFlyerLib.getInstance().trackEvent(activity, eventName, new HashMap<String, Object>());
    }
}
