/*
 * Collects a new password twice, checks it locally and sends it to the server as a RESETPIN
 * request, opening the success screen when the server accepts it. setUpViews reads the mobile
 * number from the fragment arguments. onClick runs the checks in a fixed order and starts ResetPIN
 * only if the device is online. ResetPIN builds the request URL in the background and parses
 * status and Msg from the JSON reply into fragment fields. onPostExecute then reads those fields
 * on the UI thread to choose a message or call migrate.
 */
package com.veldanor.View;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanor.R;
import com.veldanor.main.ActivitySuccessfullScreen;
import com.veldanor.utils.AES;
import com.veldanor.utils.ConnectionDetector;
import com.veldanor.utils.ConstantDeclaration;
import com.veldanor.utils.ServiceHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FragmentCreatePinScreen extends Fragment implements View.OnClickListener {
    View rootView;
    EditText etdNewPin, etdReNewPin;
    RelativeLayout mainLayout;
    Intent intent;
    TextView btnSubmit;
    /**
     * status, errormsg and jsonStr are written by ResetPIN.doInBackground and read in
     * onPostExecute, which AsyncTask runs only after the background work returns.
     */
    String MESSAGE, whichScreen, mobileNo, status, errormsg, jsonStr;
    ConnectionDetector cd;
    /**
     * Created in onCreateView after setUpViews but before the view is returned, so it exists
     * before any click.
     */
    PasswordValidator passwordValidator;
    Boolean isInternetPresent = false;
    Bundle b;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_create_pin_screen, null, false);

        setUpViews();

        passwordValidator = new PasswordValidator();

        return rootView;
    }

    private void setUpViews() {
        b = new Bundle();
        // The fragment must be given arguments holding MOBILE_NUMBER; getArguments returns null
        // otherwise and the getString calls throw.
        b = getArguments();
        whichScreen = b.getString("WHICH_SCREEN");
        mobileNo = b.getString("MOBILE_NUMBER");

        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();

        etdNewPin = (EditText) rootView.findViewById(R.id.etdNewPin);
        etdReNewPin = (EditText) rootView.findViewById(R.id.etdReNewPin);
        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                if (etdNewPin.getText().toString().trim().length() > 0) {
                    if (etdReNewPin.getText().toString().trim().length() > 0) {
                        // At least 7 characters are required before the pattern check, so with the
                        // pattern's 20-character cap accepted passwords are 7 to 20 long.
                        if (etdNewPin.getText().toString().trim().length() >= 7 && etdReNewPin.getText().toString().trim().length() >= 7) {
                            if (etdNewPin.getText().toString().trim().equals(etdReNewPin.getText().toString().trim())) {
                                // Example: Abc@123 passes, while abc@1234 fails for lack of an
                                // upper-case letter.
                                if (passwordValidator.validate(etdReNewPin.getText().toString().trim())) {
                                    cd = new ConnectionDetector(getActivity());
                                    isInternetPresent = cd.isConnectingToInternet();

                                    try {
                                        if (isInternetPresent) {
                                            // A new ResetPIN is made per tap, since an AsyncTask
                                            // runs only once and its URL field then starts fresh.
                                            new ResetPIN().execute();
                                        } else {
                                            MESSAGE = "No internet connection !";
                                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    MESSAGE = "New Password must contain 1 Upper case, 1 Lower case, " +
                                            "1 Number and 1 Special character.";
                                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                                }
                            } else {
                                MESSAGE = "Re-enterd password mis-matched !";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        } else {
                            MESSAGE = "Password length should be more than 6 characters !";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    } else {
                        MESSAGE = "Enter confirm password !";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    }
                } else {
                    MESSAGE = "Enter new password !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
                break;

            case R.id.mainLayout:
                ConstantDeclaration.hideKeyboard(getActivity(), getActivity(), null);
                break;
        }
    }


    /**
     * Wraps the compiled pattern; one instance is reused for every submit.
     */
    public class PasswordValidator {

        //6-20 characters with at least one upper case, lower case, number and special character
        private static final String PASSWORD_PATTERN =
                "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[.!@#$%&*()_+=|<>?{}\\[\\]~-]).{6,20})";

        private Pattern pattern;
        /**
         * Holds the matcher from the latest validate call and is replaced on every call.
         */
        private Matcher matcher;

        public PasswordValidator(){
            pattern = Pattern.compile(PASSWORD_PATTERN);
        }

        /**
         * Validate password with regular expression
         * @param password password for validation
         * @return true valid password, false invalid password
         */
        public boolean validate(final String password){
            matcher = pattern.matcher(password);
            // matches() needs the whole string to fit, so the length bound applies to the full
            // input.
            return matcher.matches();
        }
    }

    private class ResetPIN extends AsyncTask<String, Void, String> {
        /**
         * Starts from the shared endpoint with the RESETPIN transaction type; the parameters are
         * appended in doInBackground.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=RESETPIN";
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Shows a progress dialog the user cannot cancel; any exception while showing it
                // is swallowed.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Reset so that an earlier request's status does not carry over.
            status = null;
            try {
                ServiceHandler serviceHandler = new ServiceHandler();
                // The mobile number is sent in the clear and again inside the AES-encrypted Msg
                // with the new password and ConstantDeclaration.GUID, keyed by
                // ConstantDeclaration.AES_KEY; if encryption throws, the assignment is skipped and
                // URL keeps no parameters.
                try {
                    // Building Parameters
                    URL = URL + "&MOBILENO=" + mobileNo
                            + "&Msg=" + AES.encrypt("MOBILENO=" + mobileNo
                            + "|PIN=" + etdReNewPin.getText().toString().trim()
                            + "|GUID=" + ConstantDeclaration.GUID, ConstantDeclaration.AES_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Making a request to url and getting response
                jsonStr = serviceHandler.makeServiceCall(getActivity(), URL, 1);

                // A reply containing an HTML doctype is taken as an error page: the message is
                // posted to the UI thread, status stays null and jsonStr is still returned.
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MESSAGE = "Something went wrong !";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });
                } else if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        // A status of 00 means success; for any other value the server's Msg text
                        // is kept in errormsg for display.
                        status = jsonObj.get("status").toString();

                        if (!status.equals("00")) {
                            errormsg = jsonObj.get("Msg").toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returns the raw body; onPostExecute treats a null result as a timeout.
                return jsonStr;
            } catch (Exception e) {
            }
            // Reached only when an exception escapes the request, which leads to the timeout path.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Closes the progress dialog first, whatever the outcome.
                dialog.dismiss();
                if (result == null) {
                    MESSAGE = "Request timed out \n please try again !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                } else {
                    try {
                        // Status values: 00 opens the success screen, 01 and 02 show the server's
                        // Msg text, and anything else shows a generic message.
                        if (status.equals("00")) {
                            try {
                                migrate();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (status.equals("01")) {
                            MESSAGE = "Failed to set password !";
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        } else if (status.equals("02")) {
                            MESSAGE = "Failed to set password !";
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        } else {
                            MESSAGE = "Something went wrong !";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the success screen with WHICH_SCREEN set to CREATE_PIN.
     */
    public void migrate(){
        intent = new Intent(getActivity(), ActivitySuccessfullScreen.class);
        intent.putExtra("WHICH_SCREEN", "CREATE_PIN");
        startActivity(intent);
    }

    /**
     * These lifecycle overrides only call through to Fragment.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
