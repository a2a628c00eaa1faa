package com.veldanor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.veldanor.main.LoginActivity;

import java.util.HashMap;

/**
 * Keeps the login state and mobile number in the plain "AGS_MEE_WALLETS" preferences file. This is
 * separate from the files that SaveUtils writes.
 */
public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    private static final String PREF_NAME = "AGS_MEE_WALLETS";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";

    // Sharedpreferences keys
    public static final String KEY_MOBILE = "mobile";


    // Constructor
    public SessionManager(Context context)
    {
        // A single editor is created once and reused by every method, so edits that are staged but
        // not committed carry over to the next commit.
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Create login session
     * */
    public void createLoginSession(String mobile)
    {
        // Storing login value as TRUE
        editor.putBoolean("IsLoggedIn", true);

        // Storing mobile number in pref
        editor.putString(KEY_MOBILE, mobile);

        // commit changes
        editor.commit();
    }

    /**
     * Check login method wil check user login status
     * If false it will redirect user to login page
     * Else won't do anything
     * */
    public void checkLogin(String callFrom)
    {
        // Check login status
        if(!this.isLoggedIn())
        {
            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context, LoginActivity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Staring Login Activity
            _context.startActivity(i);
            // Throws NullPointerException when callFrom is null, but only after the login screen
            // has already been started.
            if(callFrom.equalsIgnoreCase("BackGround"))
                Toast.makeText(_context, "Session Expired", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails(){

        // The mobile value is null when no login session has been created.
        HashMap<String, String> user = new HashMap<String, String>();

        // user mobile
        user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, null));

        // return user
        return user;
    }

    /**
     * Clear session details
     * */
    public void logoutUser(){

        // Clearing all data from Shared Preferences
        editor.clear();
        // commit() writes synchronously. This makes the cleared state visible before LoginActivity
        // starts.
        editor.commit();

        // After logout redirect user to Login Activity
        Intent i = new Intent(_context, LoginActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Staring Login Activity
        _context.startActivity(i);
    }

    /**
     * Clears the session without redirecting to the login screen. clear() removes every key,
     * including IsLoggedIn, so isLoggedIn() then returns false through its default.
     */
    public void logoutUserFrmBackground(){
        editor.putBoolean("IsLoggedIn", false);
        editor.clear();
        editor.commit();
    }


    /**
     * Quick check for login
     * **/
    // Get Login State
    public boolean isLoggedIn(){
        // Returns false when the key is missing, for example after clear().
        return pref.getBoolean(IS_LOGIN, false);
    }
}
