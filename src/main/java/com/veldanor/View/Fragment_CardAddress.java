/*
 * Collects an address, city and pincode, checks that none is blank, and sends them in one
 * encrypted request on a background task. onCreateView inflates the layout and wires the submit
 * button. onClick validates the fields in order and starts RequestCardService, whose onPostExecute
 * branches on the server's status code. On success a dialog appears whose OK button trims the back
 * stack and shows the home screen, while status 98 logs the user out and returns to login. The
 * mobile number comes from a static field on the login screen and is read once when the widgets
 * are set up.
 */
package com.veldanor.View;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veldanor.R;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.main.LoginActivity;
import com.veldanor.utils.AES;
import com.veldanor.utils.ConstantDeclaration;
import com.veldanor.utils.Log;
import com.veldanor.utils.SaveUtils;
import com.veldanor.utils.ServiceHandler;

import org.json.JSONObject;

public class Fragment_CardAddress extends Fragment implements View.OnClickListener {
    View rootView;
    private EditText etAddress, etPincode, etCity;
    TextView btnSubmit;
    Bundle b;
    String strMobile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment__card_address, container, false);

        // Stores a screen tag in a static field of the home activity; the fund transfer screen
        // writes the same value.
        ActivityHomeScreen.whichFragment = "SENDMONEY_SCREEN";

        setUpWidget();
        return rootView;
    }

    private void setUpWidget() {
        b = new Bundle();
        b = getArguments();
        // Copied when the view is built, so a later change to the login screen's static number
        // does not reach a request made from this view.
        strMobile = FragmentLoginScreen.mb_no;

        etAddress = (EditText) rootView.findViewById(R.id.etAddress);
        etPincode = (EditText) rootView.findViewById(R.id.etPincode);
        etCity = (EditText) rootView.findViewById(R.id.etCity);

        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Checks run address, then city, then pincode, so only the first blank field is
                // reported. Whitespace-only input counts as blank because of trim.
                if (etAddress.getText().toString().trim().isEmpty())
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter address !");
                else if (etCity.getText().toString().trim().isEmpty())
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter City !");
                else if (etPincode.getText().toString().trim().isEmpty())
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please enter Pincode !");
                else {
                    // A new task is created for each tap because an AsyncTask instance may run
                    // only once; this also gives each request a fresh URL field to append to.
                    new RequestCardService().execute();
                }
                break;
        }
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class RequestCardService extends AsyncTask<String, Void, String> {
        /**
         * Base URL for this task instance; doInBackground appends the query parameters to it once.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=Physical";
        private ProgressDialog dialog;
        String jsonStr;
        String status, msg, errormsg, orgnMsg;
        String MESSAGE;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            try {
                // If the fragment is detached, getResources or show throws and the exception is
                // only printed, leaving dialog null. The dismiss in onPostExecute then throws and
                // its outer catch skips the rest of that method.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            String s = null;
            try {
                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();

                try {
                    // The mobile number travels in clear as MOBILENO and also inside Msg. Msg is a
                    // pipe-joined record such as MOBILENO=m|Address=a|City=c|PinCode=p, encrypted
                    // with the stored transaction key. If encryption throws, the request is still
                    // sent with the bare base URL. The EditTexts are read here on the worker
                    // thread.
                    URL = URL + "&MOBILENO=" + strMobile + "&Msg=" + AES.encrypt("MOBILENO=" + strMobile + "|Address=" + etAddress.getText().toString().trim() + "|City=" + etCity.getText().toString().trim() + "|PinCode=" + etPincode.getText().toString().trim(), SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Making a request to url and getting response
                jsonStr = sh.makeServiceCall(getActivity(), URL, 1);
                Log.e("Response: ", "> " + jsonStr);

                // An HTML page instead of JSON is reported on the UI thread. This check runs
                // before the null test below, so a null response throws here, the outer catch
                // leaves s null, and onPostExecute shows the timeout message.
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MESSAGE = "Something went wrong !";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });

                } else {
                    if (jsonStr != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();
                            // Only status 00 carries an encrypted Msg, which is decrypted with the
                            // fixed AES_KEY rather than the transaction key used for the request.
                            // Any other status keeps Msg as plain error text.
                            if (status.equals("00")) {
                                msg = jsonObj.get("Msg").toString();
                                orgnMsg = AES.decrypt(msg, ConstantDeclaration.AES_KEY);
                            } else {
                                errormsg = jsonObj.get("Msg").toString();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        MESSAGE = "Something went wrong!";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    }
                }
                // The raw response is returned even in the HTML case, so onPostExecute still runs
                // its status branch. There status is null, the comparison throws into the inner
                // catch, and only the HTML dialog is seen.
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
                if (result != null) {
                    try {
                        // Success uses this class's own showMessageDialog, whose OK button
                        // navigates home. Every error status uses the shared ConstantDeclaration
                        // dialog with the server's text and stays on this screen.
                        if (status.equals("00")) {
                            showMessageDialog(getActivity(), "Physical card request intiated !");
                        } else if (status.equals("01")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        } else if (status.equals("02")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        } else if (status.equals("03")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        } else if (status.equals("98")) {
                            // Status 98 ends the session instead of showing a message.
                            userSessionExipred();
                        } else {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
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
     * The dialog cannot be cancelled, so OK is the only way out. OK logs the session out, opens
     * the login activity and finishes the host activity, so back cannot return here.
     */
    private void userSessionExipred() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        TextView msg = new TextView(getActivity());
        msg.setText("Session expired\nYou will need to login again !");
        msg.setPadding(10, 35, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);
        builder.setView(msg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityHomeScreen.session.logoutUser();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The dialog cannot be cancelled, so the user must press ok. That clears the back stack down
     * to its first entry and then shows the home screen.
     */
    public void showMessageDialog(Context mContext, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);

        Typeface.createFromAsset(mContext.getAssets(), "fonts/Hero.otf");

        TextView msg = new TextView(mContext);
        msg.setText(message);
        msg.setPadding(10, 28, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);
        builder.setView(msg);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // popBackStack only queues the pop, so the count in the loop condition does not
                // fall during the loop. With three entries, i runs 0 and 1, two pops are queued,
                // and the bottom entry is left.
                for (int i = 0; i < fm.getBackStackEntryCount() - 1; i++) {
                    fm.popBackStack();
                }
                // The home screen goes on top of what remains, under the back-stack name Login set
                // by replaceScreen.
                replaceScreen(new FragmentHomeScreen());
                dialog.dismiss();
            }


        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Swaps whatever is in R.id.container for frag with a fade and records the change on the back
     * stack, so back returns to the replaced screen.
     */
    public void replaceScreen(Fragment frag) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, frag, "Login");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("Login");
        fragmentTransaction.commit();
    }
}
