/*
 * Collects a mobile number and an optional email on the first registration screen, checks the
 * number locally, then asks the server in a background task whether that number is already
 * registered. onClick reads the fields and starts CheckUser only when the number passes the checks
 * and a connection is found. CheckUser builds its request from the same fields plus strEmail and
 * stores status and messages in fragment fields. onPostExecute reads those fields and either moves
 * on to FragmentRegistrationNextScreen through migrate and replaceScreen, or shows a dialog. The
 * device ID is read once when the view is created, and a permission request is made if that read
 * throws.
 */
package com.veldanor.View;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanor.R;
import com.veldanor.main.LoginActivity;
import com.veldanor.utils.AES;
import com.veldanor.utils.ConnectionDetector;
import com.veldanor.utils.ConstantDeclaration;
import com.veldanor.utils.Log;
import com.veldanor.utils.ServiceHandler;

import org.json.JSONObject;

/**
 * Fragment that is its own click listener for the background layout and both buttons, and that
 * hosts the CheckUser task.
 */
public class FragmentRegistrationFirstScreen extends Fragment implements View.OnClickListener {

    View rootView;
    EditText etdMobileNumber, etdEmail;
    TextView btnBack, btnNext;
    RelativeLayout mainLayout;
    Typeface face;
    String strEmail;
    ConnectionDetector cd;
    /**
     * Set once in onCreateView and set again on every Next click, so a connection change between
     * opening the screen and pressing Next is picked up.
     */
    Boolean isInternetPresent = false;
    String MESSAGE;
    /**
     * jsonStr, status, message, errormsg and originalMessage are written by
     * CheckUser.doInBackground on a worker thread and read afterwards in onPostExecute on the UI
     * thread.
     */
    String jsonStr, status, message, errormsg, originalMessage, deviceID;
    Intent intent;
    /**
     * Static and assigned on every Next click before any check runs, so it holds the last text
     * entered even when that text is later rejected.
     */
    public static String strMobileNumber;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_registration_first_screen, null, false);
        face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");
        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();
        // Runs after face is loaded because setUpViews applies that typeface to every field and
        // button.
        setUpViews();

        // TelephonyManager.getDeviceId throws a SecurityException when the phone-state permission
        // is missing; the catch sends that case to doAllowPermission instead of failing view
        // creation.
        try {
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            Log.e("Emi::", tm.getDeviceId() + "");
            deviceID = tm.getDeviceId();
        } catch (Exception e) {
            doAllowPermission();
        }

        return rootView;
    }

    private void doAllowPermission() {
        try {
            // Request code 100 is the value onRequestPermissionsResult matches; any exception from
            // the check or the request is swallowed, so onCreateView still returns the view.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                getActivity().requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        100);
                return;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // Only request code 100 is handled; a denial shows a dialog whose OK button opens
        // LoginActivity, and other codes are ignored.
        switch (requestCode) {
            case 100: {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    MESSAGE = "Unbale to proceed further..\n need to allow permission.";
                    showMessageDialog(getActivity(), MESSAGE);
                }
                return;
            }
            default:
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out, and OK always starts
     * LoginActivity rather than just closing the dialog.
     */
    public void showMessageDialog(Context mContext, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);

        Typeface face = Typeface.createFromAsset(mContext.getAssets(), "fonts/Hero.otf");
        TextView msg = new TextView(mContext);
        msg.setText(message);
        msg.setPadding(10, 28, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);
        builder.setView(msg);

        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Must run after rootView is inflated, since every lookup is on rootView; the same listener
     * (this) is shared by the background layout and both buttons.
     */
    private void setUpViews() {
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);
        etdMobileNumber = (EditText) rootView.findViewById(R.id.etdMobileNumber);
        etdMobileNumber.setTypeface(face);
        etdEmail = (EditText) rootView.findViewById(R.id.etdEmail);
        etdEmail.setTypeface(face);
        btnBack = (TextView) rootView.findViewById(R.id.btnBack);
        btnBack.setTypeface(face);
        btnNext = (TextView) rootView.findViewById(R.id.btnNext);
        btnNext.setTypeface(face);
        btnBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap on the background layout only hides the keyboard; Back also hides it and then
        // opens LoginActivity.
        switch (v.getId()) {
            case R.id.mainLayout:
                ConstantDeclaration.hideKeyboard(getActivity(), getActivity(), null);
                break;
            case R.id.btnBack:
                ConstantDeclaration.hideKeyboard(getActivity(), getActivity(), null);
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.btnNext:
                // Trace of the checks: "9876543210" has length 10 and starts with 9, so it passes;
                // "0123456789" fails on its first digit; "98765" fails on length and shows the
                // invalid-number dialog.
                strMobileNumber = etdMobileNumber.getText().toString().trim();
                if (etdMobileNumber.getText().toString().trim() != null && etdMobileNumber.getText().toString().trim().length() > 0) {
                    // Mobile numbers need at least 10 digits and must start with 7, 8 or 9
                    if (etdMobileNumber.getText().toString().trim().length() >= 10 && (!etdMobileNumber.getText().toString().trim().startsWith("0"))
                            && (!etdMobileNumber.getText().toString().trim().startsWith("1"))
                            && (!etdMobileNumber.getText().toString().trim().startsWith("2"))
                            && (!etdMobileNumber.getText().toString().trim().startsWith("3"))
                            && (!etdMobileNumber.getText().toString().trim().startsWith("4"))
                            && (!etdMobileNumber.getText().toString().trim().startsWith("5"))
                            && (!etdMobileNumber.getText().toString().trim().startsWith("6"))) {
                        // Connectivity is checked again at click time rather than reusing the
                        // value from onCreateView.
                        cd = new ConnectionDetector(getActivity());
                        isInternetPresent = cd.isConnectingToInternet();

                        try {
                                if (isInternetPresent) {
                                    // A blank email field becomes an empty strEmail, which
                                    // CheckUser still writes into the encrypted request as an
                                    // empty EMAIL value.
                                    if (!etdEmail.getText().toString().trim().isEmpty() && !etdEmail.getText().toString().trim().equalsIgnoreCase("")) {
                                        strEmail = etdEmail.getText().toString().trim();
                                    } else {
                                        strEmail = "";
                                    }
                                    // From API 11 on, the thread-pool executor lets this task run
                                    // alongside other AsyncTasks instead of queueing behind them
                                    // on the default serial executor; older versions only have
                                    // execute().
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        new CheckUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        new CheckUser().execute();
                                    }

                                } else {
                                    MESSAGE = "No internet connection !";
                                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        MESSAGE = "Enter valid mobile number!";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    }
                } else {
                    MESSAGE = "Enter mobile number !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Sets the arguments before the transaction commits, then swaps the fragment shown in
     * R.id.frameLayout and adds the change to the back stack under "forgot", so Back returns to
     * this screen.
     */
    public void replaceScreen(Fragment frag, Bundle b) {
        frag.setArguments(b);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, frag, "forgot");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("forgot");
        fragmentTransaction.commit();
    }

    /**
     * One instance is created per Next click, so the query parameters are appended to URL only
     * once per instance.
     */
    private class CheckUser extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        private String URL = ConstantDeclaration.url + "?TxnType=ISUSERPRESENT";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A modal, non-cancellable progress dialog blocks input until onPostExecute
                // dismisses it.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            String s = null;
            try {
                ServiceHandler sh = new ServiceHandler();
                try {
                    // The mobile number is sent twice: in plain form in the query, and inside Msg
                    // as pipe-separated MOBILENO, EMAIL and GUID fields encrypted with the shared
                    // key. If encryption throws, URL keeps only the TxnType parameter and the call
                    // is still made.
                    URL = URL + "&MOBILENO=" + etdMobileNumber.getText().toString().trim() + "&Msg=" + AES.encrypt("MOBILENO=" + etdMobileNumber.getText().toString().trim() + "|EMAIL=" + strEmail + "|GUID=" + ConstantDeclaration.GUID, ConstantDeclaration.AES_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jsonStr = sh.makeServiceCall(getActivity(), URL, 1);

                // An HTML page instead of JSON means the server failed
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
                        // The server's status is itself encrypted and is decrypted before it is
                        // compared; "00" stores the decrypted Msg in originalMessage, and any
                        // other status stores it in errormsg for onPostExecute to show.
                        status = jsonObj.get("status").toString();
                        status = AES.decrypt(status, ConstantDeclaration.AES_KEY);
                        if (status.equals("00")) {
                            message = jsonObj.get("Msg").toString();
                            originalMessage = AES.decrypt(message, ConstantDeclaration.AES_KEY);
                        } else {
                            errormsg = jsonObj.get("Msg").toString();
                            errormsg = AES.decrypt(errormsg, ConstantDeclaration.AES_KEY);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The raw response is returned even when it was an HTML page, so onPostExecute
                // decides what to do from status rather than from the text.
                s = jsonStr;
            } catch (Exception e) {
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            try {
                dialog.dismiss();
                // A null result gives the timeout message. Otherwise "00" moves to the next
                // screen, "01" shows the server's decrypted errormsg, and any other status gives
                // the generic error.
                if (result != null) {
                    if (status.equals("00")) {
                        migrate();
                    } else if (status.equals("01")) {
                        MESSAGE = "Mobile number you entered is already registered !";
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    } else {
                        MESSAGE = "Something went wrong !";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    }

                } else {
                    MESSAGE = "Request timed out \n please try again !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the trimmed field values to FragmentRegistrationNextScreen as arguments under the
     * keys MOBILE_NUMBER and EMAIL_ID.
     */
    private void migrate() {
        Bundle b = new Bundle();
        b.putString("MOBILE_NUMBER", etdMobileNumber.getText().toString().trim());
        b.putString("EMAIL_ID", etdEmail.getText().toString().trim());
        replaceScreen(new FragmentRegistrationNextScreen(), b);
    }


    /**
     * The four lifecycle overrides only call the superclass and add no behaviour.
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
