/*
 * Stores and reads per-user values in a named preference file through SecurePreferences, with one
 * static method per kind of value. Every save and get method reads the device's ANDROID_ID from
 * Settings.Secure and builds a fresh SecurePreferences over the caller's file name, that ID and
 * the flag true. It then makes a single put, putBoolean, getString or getBool call. Nothing is
 * cached between calls, so the only ordering need is that a key is written before it is read. The
 * string methods share one body, so the key argument, not the method name, decides which entry is
 * touched.
 */
package com.veldanor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public class SaveUtils {

    public static void test(String PREFERENCE_FILENAME, Context context){
        SharedPreferences myPrefs = context.getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
    }

    /**
     * Writes strData under key in the file named PREFERENCE_FILENAME; getPumpSession reads it back
     * when called with the same file name and key.
     */
    public static void savePumpSession(String PREFERENCE_FILENAME, Context context, String key, String strData) {
        // ANDROID_ID is looked up on every call rather than held in a field, so each call hands
        // SecurePreferences the value the system reports at that moment.
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A new SecurePreferences is built per call; every save and get method passes the same
        // argument shape with the trailing true, so writers and readers open the file identically.
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        // Nothing is returned and no result of put is checked, so the caller learns nothing about
        // whether the write took effect.
        prefs.put(key, strData);
    }

    /**
     * These four fields are public and not final, so any code can reassign them and every later
     * reader of the field sees the new string.
     */
    public static String strPump1 = "PUMP1";
    public static String strPump2 = "PUMP2";
    public static String strPump3 = "PUMP3";
    public static String strPump4 = "PUMP4";


    /**
     * Mirror of savePumpSession: same constructor arguments, then getString with defStrData handed
     * through unchanged as the default.
     */
    public static String getPumpSession(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }

    /**
     * Writes the flag through SecurePreferences, as saveLoginFlag does.
     */
    public static void saveLoginSessionPref(String PREFERENCE_FILENAME, Context context, String key, boolean flag) {
        // Stores a boolean through putBoolean rather than put, so it belongs with
        // getLoginSessionFromPref or getLogInFlag, which read with getBool, not with the string
        // getters.
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.putBoolean(key, flag);
    }

    /**
     * Reads with getBool and a hard-coded default of false; getLogInFlag makes the same read but
     * lets the caller choose the default.
     */
    public static boolean getLoginSessionFromPref(String PREFERENCE_FILENAME, Context context, String key) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        return prefs.getBool(key, false);
    }


    /**
     * Same body as savePumpSession; the caller's key is the only thing that decides which entry is
     * written, whatever the method is called.
     */
    public static void saveUserFirstname(String PREFERENCE_FILENAME, Context context, String key ,String strData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.put(key, strData);
    }




    /**
     * Spelled FirstName here but Firstname in the saver, so search for both spellings when
     * renaming or looking for callers.
     */
    public static String getUserFirstName(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }


    /**
     * Pairs with getUserLastName; both open PREFERENCE_FILENAME with identical arguments, so a
     * value written here is equally readable by getStringData with the same key.
     */
    public static void saveUserLastName(String PREFERENCE_FILENAME, Context context, String key ,String strData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.put(key, strData);
    }




    /**
     * Reads key with getString, passing defStrData through as the default.
     */
    public static String getUserLastName(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }



    /**
     * The flag is stored as a String, not a boolean, so it has to be read with getisMpinSet or
     * getStringData; the getBool readers use a different call.
     */
    public static void saveisMpinSet(String PREFERENCE_FILENAME, Context context, String key ,String strData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.put(key, strData);
    }

    /**
     * Returns text, not a boolean, so callers compare strings such as whatever literal was saved.
     */
    public static String getisMpinSet(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }

    /**
     * Date of birth is stored as the caller's text; no date parsing or format check happens here.
     */
    public static void saveUserDOB(String PREFERENCE_FILENAME, Context context, String key ,String strData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.put(key, strData);
    }


    /**
     * Reads key with getString; the result is the text as saved, in whatever date format the
     * caller used.
     */
    public static String getUserDOB(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }



    /**
     * Stores the address text as given; no validation of its form is done.
     */
    public static void saveUserEmailId(String PREFERENCE_FILENAME, Context context, String key ,String strData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.put(key, strData);
    }


    /**
     * Same read as the other string getters, defStrData passed through.
     */
    public static String getUserEmailId(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }


    /**
     * Writes strData under key; identical in body to saveStringData.
     */
    public static void saveUserCustomerId(String PREFERENCE_FILENAME, Context context, String key ,String strData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.put(key, strData);
    }


    /**
     * Reads key with getString from the file named by the caller.
     */
    public static String getUserCustomerId(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }


    /**
     * The balance is kept as text exactly as given; no number parsing happens here, so formatting
     * such as Utils.getRoundOffValue has to be applied by the caller.
     */
    public static void saveUserBalance(String PREFERENCE_FILENAME, Context context, String key ,String strData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.put(key, strData);
    }

    /**
     * Returns the balance as a String; callers that need arithmetic must parse it themselves.
     */
    public static String getUserBalance(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }

    /**
     * Stores the card number text under key through put, like every other string saver.
     */
    public static void saveUserCardNumber(String PREFERENCE_FILENAME, Context context, String key ,String strData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.put(key, strData);
    }

    /**
     * Reads the card number with getString, passing defStrData through.
     */
    public static String getUserCardNumber(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }

    /**
     * Expiry date is stored as raw text; saveCardExpiryDate has the same body and differs only in
     * name.
     */
    public static void saveUserExpiryDate(String PREFERENCE_FILENAME, Context context, String key ,String strData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.put(key, strData);
    }

    /**
     * Reads key with getString; interchangeable with getCardExpiryDate when given the same key.
     */
    public static String getUserExpiryDate(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }

    /**
     * Writes the number as a String, so leading zeros or a plus sign are kept as typed.
     */
    public static void saveUserMobileNumber(String PREFERENCE_FILENAME, Context context, String key ,String strData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.put(key, strData);
    }

    /**
     * Reads key with getString and returns the stored text.
     */
    public static String getUserMobileNumber(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }






    /**
     * Writes strData under key; as with every saver here, a fresh SecurePreferences is opened for
     * this one write.
     */
    public static void saveTransKey(String PREFERENCE_FILENAME, Context context, String key ,String strData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.put(key, strData);
    }

    /**
     * Reads key with getString, defStrData passed through.
     */
    public static String getTransKey(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }


    /**
     * Stores the registration text under the caller's key.
     */
    public static void saveGCMRegID(String PREFERENCE_FILENAME, Context context, String key ,String strData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.put(key, strData);
    }

    /**
     * Reads the registration text; callers that need to know whether one was stored test the
     * result against the default they supplied.
     */
    public static String getGCMRegID(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }


    /**
     * Stores message text under key; same body as saveStringData.
     */
    public static void saveVersionMsg(String PREFERENCE_FILENAME, Context context, String key ,String strData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.put(key, strData);
    }

    /**
     * Reads key with getString, defStrData passed through.
     */
    public static String getVersionMsg(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }



    // Reads through SecurePreferences, the path saveLoginFlag writes
    public static boolean getLogInFlag(String PREFERENCE_FILENAME, Context context, String key, boolean blnDefault) {
        // blnDefault goes straight to getBool, so the caller decides the value passed for an
        // absent flag; saveLoginSessionPref writes through the same putBoolean call, so either
        // reader serves either writer.
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        return prefs.getBool(key, blnDefault);
    }

    /**
     * Writes through SecurePreferences; getLogInFlag above reads it back.
     */
    public static void saveLoginFlag(String PREFERENCE_FILENAME, Context context, String key, boolean LogInFlag) {

        // Same three steps as saveLoginSessionPref; the two methods differ only in parameter names
        // and are interchangeable.
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);

        prefs.putBoolean(key, LogInFlag);
    }

    /**
     * Generic string writer: each named string save method except saveCardCVV has this exact body,
     * so this one can stand in for any of them given the matching key.
     */
    public static void saveStringData(String PREFERENCE_FILENAME, Context context, String key, String StrData) {

        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);

        prefs.put(key, StrData);
    }

    /**
     * Generic reader with the same body as the named string getters; the extra parentheses around
     * the call change nothing.
     */
    public static String getStringData(String PREFERENCE_FILENAME, Context context, String key, String strDefault) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        return (prefs.getString(key, strDefault));
    }

    /**
     * Reads the role text with getString; it appears before its saver but nothing here depends on
     * member order.
     */
    public static String getUserRole(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }

    /**
     * Writes the role text under key through put.
     */
    public static void saveUserRole(String PREFERENCE_FILENAME, Context context, String key ,String strData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.put(key, strData);
    }


    /**
     * Reads key with getString, defStrData passed through.
     */
    public static String getDynamicText1(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }



    /**
     * Stores strData under key; the numbered DynamicText pairs differ only in name, so distinct
     * keys are what keep them apart.
     */
    public static void saveDynamicText1(String PREFERENCE_FILENAME, Context context, String key ,String strData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.put(key, strData);
    }


    /**
     * Reads key with getString, defStrData passed through.
     */
    public static String getDynamicText2(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }



    /**
     * Writes strData under key through put.
     */
    public static void saveDynamicText2(String PREFERENCE_FILENAME, Context context, String key ,String strData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.put(key, strData);
    }


    /**
     * Reads key with getString, defStrData passed through.
     */
    public static String getDynamicText3(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }



    /**
     * Writes strData under key through put.
     */
    public static void saveDynamicText3(String PREFERENCE_FILENAME, Context context, String key ,String strData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.put(key, strData);
    }

    /**
     * Reads the card number text with getString; it has the same body as getUserCardNumber, so the
     * key alone separates the two.
     */
    public static String getMasterCardNumber(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }



    /**
     * Writes strData under key through put.
     */
    public static void saveMasterCardNumber(String PREFERENCE_FILENAME, Context context, String key ,String strData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.put(key, strData);
    }


    /**
     * Reads key with getString, defStrData passed through.
     */
    public static String getNameOnMasterCard(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }



    /**
     * Writes the name text under key through put.
     */
    public static void saveNameOnMasterCard(String PREFERENCE_FILENAME, Context context, String key ,String strData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.put(key, strData);
    }

    /**
     * Reads the issue date as raw text with getString.
     */
    public static String getCardIssueDate(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }



    /**
     * Writes the issue date text under key through put.
     */
    public static void saveCardIssueDate(String PREFERENCE_FILENAME, Context context, String key ,String strData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.put(key, strData);
    }

    /**
     * Reads key with getString, defStrData passed through.
     */
    public static String getCardExpiryDate(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }



    /**
     * Writes the expiry text under key through put.
     */
    public static void saveCardExpiryDate(String PREFERENCE_FILENAME, Context context, String key ,String strData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.put(key, strData);
    }


    /**
     * Reads key with getString like the other getters, passing defStrData through.
     */
    public static String getCardCVV(String PREFERENCE_FILENAME, Context context, String key, String defStrData) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME , androidId, true);
        return prefs.getString(key,defStrData);
    }



    /**
     * The card security code is never kept on the device: this removes any stored one, so
     * getCardCVV returns its default.
     */
    public static void saveCardCVV(String PREFERENCE_FILENAME, Context context, String key ,String strData) {
        // strData is ignored: put always receives null for key, whatever the caller passes.
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SecurePreferences prefs = new SecurePreferences(context, PREFERENCE_FILENAME, androidId, true);
        prefs.put(key, null);
    }
}
