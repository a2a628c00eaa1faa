/*
 * Lets a user start a pay-at-pump preauthorisation for a pump and merchant number passed in the
 * fragment's arguments. On creation it reads the arguments and maps pump "1" to "4" to one of four
 * saved session-key slots; if that slot is empty it starts ClsGetSessionKeyService, which fetches
 * a key and saves it in preferences. Pressing Pay Now checks the mPIN, and the amount in desired
 * mode, then starts SendOTPOrValidateOtpService. That task reads the saved key, sends a PREAUTH
 * request, and stores the parsed reply in fields of the fragment. Its onPostExecute then picks a
 * dialog by status; a 950 status starts a new session fetch for the same pump.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veldanor.R;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.main.LoginActivity;
import com.veldanor.utils.AES;
import com.veldanor.utils.ConstantDeclaration;
import com.veldanor.utils.Log;
import com.veldanor.utils.SaveUtils;
import com.veldanor.utils.ServiceHandler;
import com.veldanor.utils.Utils;

import org.json.JSONObject;

/**
 * Fragment that also handles clicks for Pay Now and the two amount-mode radio buttons; its fields
 * are shared with the two inner AsyncTasks, which write reply data into them from background
 * threads and read them back in onPostExecute on the UI thread.
 */
public class FragmentPayByQR extends Fragment implements View.OnClickListener
{

    /**
     * Inflated layout; setUpWidgets finds every widget through it, so it must be assigned before
     * setUpWidgets runs.
     */
    View rootView;
    EditText etdAmount;
    RadioButton btnDesiredAmount, btnFullAmount;
    TextView btnPayNow, tvMobileNo, tvPumpNO;
    /**
     * Holds the fragment arguments; only the keys "pump" and "mobile" are read.
     */
    Bundle bundle;
    RadioGroup chooser;
    /**
     * The preAuth values are filled from the pipe-separated text that AES.decrypt returns for the
     * reply's Msg field; in this class they are only written and logged.
     */
    String request_response_validate_otp, send_otp_error, preAuthTerminalId, preAuthID, preAuthStan, preAuthDateTime,
            preAuthAmount;
    EditText etMPin;
    String strmPIN, userMobileNumber;
    /**
     * Either "desired" or "full"; it decides which checks Pay Now runs, independent of which radio
     * button the group reports as checked.
     */
    String txnType;
    String validate_otp_status, validate_otp_encryptedmessage, validate_otp_error;
    /**
     * strPump is the pump argument as text, and only "1" to "4" map to a saved session slot;
     * toMobileNumber is the "mobile" argument, sent as MERCHANTNO and TOMOBILENO.
     */
    String strPump, toMobileNumber;
    /**
     * strSessionKey is written only by SendOTPOrValidateOtpService from preferences;
     * ClsGetSessionKeyService declares its own field of the same name, so its fetched key never
     * lands here.
     */
    String strSessionKey, strAmount;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_pay_by_qr, container, false);
        ActivityHomeScreen.whichFragment = "FragQRDecoder2";

        // Must run before the switch below because it assigns strPump; if the "pump" argument is
        // absent, strPump stays null and switching on a null String throws NullPointerException.
        setUpWidgets();

        // Maps "1" to "4" onto 1 to 4; any other text leaves -1, so no case below matches and no
        // session fetch starts.
        int whichPump = -1;
        switch (strPump)
        {
            case "1":
                whichPump = 1;
                break;

            case "2":
                whichPump = 2;
                break;

            case "3":
                whichPump = 3;
                break;

            case "4":
                whichPump = 4;
                break;
        }

        // Fetch a session key for the pump only if none is stored yet
        switch (whichPump)
        {
            // The saved key counts as missing when it is null or the literal text "null" in any
            // case; only then is a GetSession request started for pump "1". The result is saved
            // asynchronously, so a Pay Now press before it finishes reads no key.
            case 1:

                if (SaveUtils.getPumpSession("Preference", getActivity(), SaveUtils.strPump1, null) == null
                        || SaveUtils.getPumpSession("Preference", getActivity(), SaveUtils.strPump1, null)
                        .equalsIgnoreCase("null"))
                {

                    try
                    {
                        // On Honeycomb and later, executeOnExecutor with THREAD_POOL_EXECUTOR lets
                        // this task run alongside other AsyncTasks instead of queueing behind
                        // them; older versions fall back to execute().
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                        {
                            new ClsGetSessionKeyService("1").executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                        } else
                        {
                            new ClsGetSessionKeyService("1").execute();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;

            // Same missing-key check and fetch as above, for the slot named by SaveUtils.strPump2.
            case 2:

                if (SaveUtils.getPumpSession("Preference", getActivity(), SaveUtils.strPump2, null) == null
                        || SaveUtils.getPumpSession("Preference", getActivity(), SaveUtils.strPump2, null)
                        .equalsIgnoreCase("null"))
                {


                    try
                    {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                        {
                            new ClsGetSessionKeyService("2").executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                        } else
                        {
                            new ClsGetSessionKeyService("2").execute();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                break;

            // Same check and fetch for the SaveUtils.strPump3 slot.
            case 3:

                if (SaveUtils.getPumpSession("Preference", getActivity(), SaveUtils.strPump3, null) == null
                        || SaveUtils.getPumpSession("Preference", getActivity(), SaveUtils.strPump3, null)
                        .equalsIgnoreCase("null"))
                {


                    try
                    {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                        {
                            new ClsGetSessionKeyService("3").executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                        } else
                        {
                            new ClsGetSessionKeyService("3").execute();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                break;

            // Same check and fetch for the SaveUtils.strPump4 slot.
            case 4:

                if (SaveUtils.getPumpSession("Preference", getActivity(), SaveUtils.strPump4, null) == null
                        || SaveUtils.getPumpSession("Preference", getActivity(), SaveUtils.strPump4, null)
                        .equalsIgnoreCase("null"))
                {


                    try
                    {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                        {
                            new ClsGetSessionKeyService("4").executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                        } else
                        {
                            new ClsGetSessionKeyService("4").execute();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
        }


        return rootView;
    }

    /**
     * Binds the widgets, installs listeners and copies the arguments and the stored user number
     * into fields; onCreateView depends on strPump being set here.
     */
    private void setUpWidgets()
    {
        tvMobileNo = (TextView) rootView.findViewById(R.id.tvMobileNo);
        // Starts in desired-amount mode, so Pay Now requires an amount until btnFullAmount is
        // clicked.
        txnType = "desired";

        tvPumpNO = (TextView) rootView.findViewById(R.id.tvPumpNO);
        btnPayNow = (TextView) rootView.findViewById(R.id.btnPayNow);
        btnPayNow.setOnClickListener(this);

        btnDesiredAmount = (RadioButton) rootView.findViewById(R.id.btnDesiredAmount);
        btnDesiredAmount.setOnClickListener(this);

        btnFullAmount = (RadioButton) rootView.findViewById(R.id.btnFullAmount);
        btnFullAmount.setOnClickListener(this);

        chooser = (RadioGroup) rootView.findViewById(R.id.chooser);

        etdAmount = (EditText) rootView.findViewById(R.id.etdAmount);

        // Each text change hands the field and its text to
        // ConstantDeclaration.insertCommaIntoNumber; the later empty and "0" checks, and the
        // amount sent to the server, all use the field text as it stands after that call.
        etdAmount.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                ConstantDeclaration.insertCommaIntoNumber(etdAmount, s);
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        etMPin = (EditText) rootView.findViewById(R.id.etMPin);
        // The new Bundle is replaced straight away by getArguments(), which is null when the
        // fragment was created without arguments.
        bundle = new Bundle();
        bundle = getArguments();

        // Each read has its own try so that a null bundle makes every getString throw, be
        // swallowed, and leave the fields null, without stopping the remaining steps.
        try
        {
            tvPumpNO.setText(bundle.getString("pump"));
        } catch (Exception e)
        {
        }

        try
        {
            tvMobileNo.setText(bundle.getString("mobile"));
        } catch (Exception e)
        {

        }

        try
        {
            toMobileNumber = bundle.getString("mobile");
        } catch (Exception e)
        {

        }


        try
        {
            strPump = bundle.getString("pump");
        } catch (Exception e)
        {

        }

        // The paying user's number, read from the "PREFERENCE" store under "MOBILE_NUMBER" with a
        // null default; it is sent as MOBILENO in the URL and in the Msg text.
        userMobileNumber = SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(),
                "MOBILE_NUMBER", null);
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the clicked view's id to Pay Now or one of the two mode buttons.
        switch (v.getId())
        {
            case R.id.btnPayNow:

                // strmPIN is read later by the background task through this field; strAmount is
                // stored, but the task receives the amount by re-reading the field.
                strAmount = etdAmount.getText().toString().trim();
                strmPIN = etMPin.getText().toString().trim();

                // The checked radio id is only logged; txnType, set by the click cases below, is
                // what selects the branch.
                int selected = chooser.getCheckedRadioButtonId();
                Log.e("Selected radio button", "" + selected);

                // Full mode needs only an mPIN of at least 4 characters after trimming; it passes
                // "FULL", so the request carries AMT=0.
                if (txnType.equalsIgnoreCase("full"))
                {
                    if (etMPin.getText().toString().trim().isEmpty())
                    {
                        ConstantDeclaration.showMessageDialog(getActivity(), "Please enter mPIN !");
                    } else if (etMPin.getText().toString().trim().length() < 4)
                    {
                        ConstantDeclaration.showMessageDialog(getActivity(), "Please enter valid mPIN !");
                    } else
                    {
                        try
                        {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                            {
                                new SendOTPOrValidateOtpService(strPump, "FULL").executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR);
                            } else
                            {
                                new SendOTPOrValidateOtpService(strPump, "FULL").execute();
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                } else if (txnType.equalsIgnoreCase("desired"))
                {
                    // Desired mode rejects an empty amount and the exact text "0" (text such as
                    // "00" passes this check), then applies the same mPIN rules and passes the
                    // trimmed amount text as fullOrAmount.
                    if (etdAmount.getText().toString().trim().isEmpty())
                    {
                        ConstantDeclaration.showMessageDialog(getActivity(), "Please enter Desired amount !");
                    } else if (etdAmount.getText().toString().trim().equalsIgnoreCase("0"))
                    {
                        ConstantDeclaration.showMessageDialog(getActivity(), "Please enter valid amount !");
                    } else if (etMPin.getText().toString().trim().isEmpty())
                    {
                        ConstantDeclaration.showMessageDialog(getActivity(), "Please enter mPIN !");
                    } else if (etMPin.getText().toString().trim().length() < 4)
                    {
                        ConstantDeclaration.showMessageDialog(getActivity(), "Please enter valid mPIN !");
                    } else
                    {
                        try
                        {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                            {
                                new SendOTPOrValidateOtpService(strPump, etdAmount.getText().toString().trim()).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR);
                            } else
                            {
                                new SendOTPOrValidateOtpService(strPump, etdAmount.getText().toString().trim()).execute();
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            // Switching mode clears the mPIN and shows or hides the amount field; hidden amount
            // text is kept but ignored in full mode.
            case R.id.btnDesiredAmount:
                etdAmount.setVisibility(View.VISIBLE);
                etMPin.setText("");
                txnType = "desired";
                break;

            case R.id.btnFullAmount:
                etdAmount.setVisibility(View.GONE);
                etMPin.setText("");
                txnType = "full";
                break;
        }
    }

    /**
     * Background task that sends one PREAUTH request for a pump and amount, parses the JSON reply
     * into the fragment's fields, and reports the outcome in onPostExecute; a new instance is
     * created for each Pay Now press.
     */
    private class SendOTPOrValidateOtpService extends AsyncTask<Void, Void, Void>
    {

        private ProgressDialog pDialog;
        /**
         * whichPump is the pump text as passed in; fullOrAmount is "FULL" or the amount text;
         * whichOption only appears in log tags.
         */
        String whichOption, fullOrAmount, whichPump;


        /**
         * Per-instance base URL that doInBackground appends to once; because each press makes a
         * new task, parameters never pile up across requests.
         */
        private String URL_VALIDATE_OTP = ConstantDeclaration.qrURL + "?TxnType=PREAUTH";


        public SendOTPOrValidateOtpService(String whichPump, String fullOrAmount)
        {
            this.whichPump = whichPump;
            this.fullOrAmount = fullOrAmount;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Shows a modal, non-cancelable progress dialog before the request starts;
            // onPostExecute dismisses it.
            pDialog = ProgressDialog.show(getActivity(), "", "Please wait...",
                    true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            ServiceHandler sh = new ServiceHandler();

            try
            {

                // Maps pump text "1" to "4" onto slot index 0 to 3; any other text leaves -1, no
                // slot is read, and strSessionKey keeps whatever value an earlier task left in the
                // shared field.
                int iWhichPump = -1;
                switch (whichPump)
                {
                    case "1":
                        iWhichPump = 0;
                        break;

                    case "2":
                        iWhichPump = 1;
                        break;

                    case "3":
                        iWhichPump = 2;
                        break;

                    case "4":
                        iWhichPump = 3;
                        break;
                }

                switch (iWhichPump)
                {
                    case 0:
                        strSessionKey = SaveUtils.getPumpSession("Preference", getActivity(), SaveUtils.strPump1, null);
                        break;

                    case 1:
                        strSessionKey = SaveUtils.getPumpSession("Preference", getActivity(), SaveUtils.strPump2, null);
                        break;

                    case 2:
                        strSessionKey = SaveUtils.getPumpSession("Preference", getActivity(), SaveUtils.strPump3, null);
                        break;

                    case 3:
                        strSessionKey = SaveUtils.getPumpSession("Preference", getActivity(), SaveUtils.strPump4, null);
                        break;
                }

                // Builds the query string and passes the pipe-separated plaintext together with
                // strSessionKey to AES.encrypt. For example, desired mode with pump "2" and amount
                // "500" puts AMT=500 and PUMPNO=2 in the plaintext, while full mode puts AMT=0.
                if (fullOrAmount.equalsIgnoreCase("FULL"))
                {
                    Log.e("AMT", "0");

                    URL_VALIDATE_OTP += "&SOURCEID=" + Utils.GUID +
                            "&MOBILENO=" + userMobileNumber +
                            "&MERCHANTNO=" + toMobileNumber +
                            "&PUMPNO=" + whichPump +
                            "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber
                            + "|TRANTYPE=PREAUTH|GUID=" + ConstantDeclaration.GUID +
                            "|REMARK=REMARK|MPIN=" + strmPIN + "|AMT=" + 0 + "|TOMOBILENO=" + toMobileNumber +
                            "|PUMPNO=" + whichPump, strSessionKey);
                } else
                {
                    Log.e("AMT", fullOrAmount);

                    URL_VALIDATE_OTP += "&SOURCEID=" + Utils.GUID +
                            "&MOBILENO=" + userMobileNumber +
                            "&MERCHANTNO=" + toMobileNumber +
                            "&PUMPNO=" + whichPump +
                            "&Msg=" + AES.encrypt("MOBILENO=" + userMobileNumber
                            + "|TRANTYPE=PREAUTH|GUID=" + Utils.GUID +
                            "|REMARK=REMARK|MPIN=" + strmPIN + "|AMT=" + fullOrAmount + "|TOMOBILENO=" + toMobileNumber +
                            "|PUMPNO=" + whichPump, strSessionKey);
                }

                // Blocking network call made on the background thread; the raw reply is kept in a
                // fragment field so onPostExecute can inspect it.
                request_response_validate_otp = sh.makeServiceCall(getActivity(), URL_VALIDATE_OTP, 1);

                Log.e(whichOption + " RES1: ", "> " + request_response_validate_otp);
                Log.e(whichOption + " RES: ", "> " + request_response_validate_otp);
                // Seeds the status with the raw reply, so a reply that is not a JSON object, such
                // as the bare text "950", keeps that text as status when parsing below throws, and
                // still reaches the status checks in onPostExecute.
                validate_otp_status = request_response_validate_otp;

                if (request_response_validate_otp == null
                        && request_response_validate_otp.equalsIgnoreCase("null"))
                {

                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Utils.showMessageDialog(getActivity(), "Failed to get data !");
                        }
                    });

                } else
                {
                    // A reply missing the "status" key, or not parseable as a JSON object, throws
                    // here and jumps to the catch below, leaving later fields as they were.
                    JSONObject jsonObj = new JSONObject(request_response_validate_otp);

                    validate_otp_status = jsonObj.get("status").toString();

                    if (jsonObj.has("Msg"))
                    {
                        // Keeps the Msg value exactly as received; onPostExecute shows this raw
                        // value in its fallback dialog.
                        validate_otp_encryptedmessage = jsonObj.get("Msg").toString();
                        Log.e("ENCRYPTED MESSAGE", "" + AES.decrypt(validate_otp_encryptedmessage, ConstantDeclaration.AES_KEY));
                        // Decrypted reply: AMOUNT|ID|STAN|DATETIME|TERMINALID, each as key=value
                        preAuthAmount = AES.decrypt(validate_otp_encryptedmessage, ConstantDeclaration.AES_KEY).split("\\|")[0].split("\\=")[1];

                        preAuthID = AES.decrypt(validate_otp_encryptedmessage, ConstantDeclaration.AES_KEY).split("\\|")[1].split("\\=")[1];

                        preAuthStan = AES.decrypt(validate_otp_encryptedmessage, ConstantDeclaration.AES_KEY).split("\\|")[2].split("\\=")[1];

                        preAuthDateTime = AES.decrypt(validate_otp_encryptedmessage, ConstantDeclaration.AES_KEY).split("\\|")[3].split("\\=")[1];

                        preAuthTerminalId = AES.decrypt(validate_otp_encryptedmessage, ConstantDeclaration.AES_KEY).split("\\|")[4].split("\\=")[1];


                        Log.e("preAuthAmount", "" + preAuthAmount);
                        Log.e("preAuthID", "" + preAuthID);
                        Log.e("preAuthStan", "" + preAuthStan);
                        Log.e("preAuthDateTime", "" + preAuthDateTime);
                        Log.e("preAuthTerminalId", "" + preAuthTerminalId);
                    }

                    if (jsonObj.has("errormsg"))
                    {
                        validate_otp_error = jsonObj.get("errormsg").toString();
                    }
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Runs on the UI thread after doInBackground. The checks apply in order: status "00",
            // then status "950", then the raw reply equal to "null", then the raw reply equal to
            // "98", and otherwise the Msg text.
            super.onPostExecute(result);
            pDialog.dismiss();

            try
            {
                // A null raw reply skips every status check and shows the no-response message.
                if (request_response_validate_otp != null)
                {
                    if (validate_otp_status.trim().equals("00"))
                    {
                        // Success uses this task's own dialog, whose ok button moves to the home
                        // screen.
                        showMessageDialog(getActivity(), "Transaction Intiated...Please lift nozzle!");
                    } else if (validate_otp_status.equalsIgnoreCase("950"))
                    {
                        // The saved key for this pump was rejected. A fresh GetSession task
                        // overwrites that slot when it returns "00", and the user has to press Pay
                        // Now again.
                        Utils.showMessageDialog(getActivity(), "Session Key Expired !");
                        try
                        {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                            {
                                new ClsGetSessionKeyService(whichPump).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR);
                            } else
                            {
                                new ClsGetSessionKeyService(whichPump).execute();
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    } else if (request_response_validate_otp.equals("null"))
                    {
                        Utils.showMessageDialog(getActivity(), "No Response");
                    } else if (request_response_validate_otp.equals("98"))
                    {
                        userSessionExipred();
                    } else
                    {
                        // Fallback for any other status shows the raw Msg value, which is whatever
                        // an earlier reply left in the field if this reply had no Msg.
                        Utils.showMessageDialog(getActivity(), validate_otp_encryptedmessage);
                    }
                } else
                {
                    Utils.showMessageDialog(getActivity(), "No Response from server!");
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Non-cancelable message dialog used for the success case; its ok button dismisses the
         * dialog and replaces R.id.container with a new FragmentHomeScreen.
         */
        public void showMessageDialog(Context mContext, String message)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(false);
            Typeface.createFromAsset(mContext.getAssets(), "fonts/Hero.otf");

            TextView msg = new TextView(mContext);
            msg.setText(message);
            msg.setPadding(10, 28, 10, 10);
            msg.setGravity(Gravity.CENTER);
            msg.setTextSize(15);
            builder.setView(msg);

            builder.setPositiveButton("ok", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();

                    Fragment fragmentHomeScreen;
                    FragmentManager fragmentManager;
                    FragmentTransaction fragmentTransaction;

                    fragmentHomeScreen = new FragmentHomeScreen();
                    fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.container,
                            fragmentHomeScreen);
                    // Adding the transaction to the back stack lets Back return from the home
                    // screen to this fragment.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * Shows a non-cancelable notice; ok logs the user out through the activity's static session,
     * opens LoginActivity and finishes the current activity so Back cannot return to it.
     */
    private void userSessionExipred()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        TextView msg = new TextView(getActivity());
        msg.setText("Session expired\nYou will need to login again !");
        msg.setPadding(10, 35, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);
        builder.setView(msg);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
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
     * Fragment-level version of the navigating dialog; ClsGetSessionKeyService's error messages
     * resolve to this method, so dismissing those errors also moves to FragmentHomeScreen.
     */
    public void showMessageDialog(Context mContext, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                mContext);
        builder.setCancelable(false);

        TextView msg = new TextView(mContext);
        msg.setText(message);
        msg.setPadding(10, 28, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);
        builder.setView(msg);

        builder.setPositiveButton("ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

                Fragment fragmentHomeScreen = new FragmentHomeScreen();

                FragmentManager fragmentManager = getActivity()
                        .getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                fragmentTransaction.replace(R.id.container, fragmentHomeScreen);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Background task that asks the server for a session key for one pump and, on status "00",
     * saves it to that pump's preference slot for SendOTPOrValidateOtpService to read.
     */
    private class ClsGetSessionKeyService extends AsyncTask<Void, Void, Void>
    {

        private ProgressDialog pDialog;

        /**
         * strSessionKey here shadows the fragment field of the same name; the fetched key reaches
         * other code only through SaveUtils.savePumpSession.
         */
        String response, status, MSG, strSessionKey, whichPump;
        private String URL = ConstantDeclaration.qrURL + "?TxnType=GetSession";

        public ClsGetSessionKeyService(String whichPump)
        {
            this.whichPump = whichPump;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            pDialog = ProgressDialog.show(getActivity(), "", "Please wait...", true);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            ServiceHandler sh = new ServiceHandler();

            try
            {
                // Sends the merchant number, source id and pump with an empty Msg parameter; the
                // URL is appended to once per instance.
                URL += "&MERCHANTNO=" + toMobileNumber +
                        "&SOURCEID=" + Utils.GUID +
                        "&PUMPNO=" + whichPump +
                        "&Msg=";

                Log.e("URL", "" + URL);
                response = sh.makeServiceCall(getActivity(), URL, 1);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            pDialog.dismiss();

            try
            {
                // A null reply shows "No Response from server!" through the fragment dialog, which
                // then navigates home.
                if (response != null)
                {
                    JSONObject jsonObj = new JSONObject(response);
                    status = jsonObj.get("status").toString();

                    if (status.equals("00"))
                    {

                        MSG = new JSONObject(response).get("Msg").toString();

                        // The key is the Msg text between the first "=" and any second "="; for
                        // example, a Msg of "KEY=abc" saves "abc". A Msg without "=" throws, the
                        // catch swallows it, and nothing is saved.
                        strSessionKey = MSG.split("\\=")[1].toString();

                        // Maps pump text "1" to "4" onto slot index 0 to 3; any other text leaves
                        // -1 and the fetched key is discarded.
                        int iWhichPump = -1;
                        switch (whichPump)
                        {
                            case "1":
                                iWhichPump = 0;
                                break;

                            case "2":
                                iWhichPump = 1;
                                break;

                            case "3":
                                iWhichPump = 2;
                                break;

                            case "4":
                                iWhichPump = 3;
                                break;
                        }

                        switch (iWhichPump)
                        {
                            case 0:
                                SaveUtils.savePumpSession("Preference", getActivity(), SaveUtils.strPump1, strSessionKey);
                                break;

                            case 1:
                                SaveUtils.savePumpSession("Preference", getActivity(), SaveUtils.strPump2, strSessionKey);
                                break;

                            case 2:
                                SaveUtils.savePumpSession("Preference", getActivity(), SaveUtils.strPump3, strSessionKey);
                                break;

                            case 3:
                                SaveUtils.savePumpSession("Preference", getActivity(), SaveUtils.strPump4, strSessionKey);
                                break;
                        }


                    } else if (status.equalsIgnoreCase("950"))
                    {
                        try
                        {
                            // A 950 status retries at once with a new task for the same pump, each
                            // with its own progress dialog; repeated 950 replies keep starting new
                            // tasks.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                            {
                                new ClsGetSessionKeyService(whichPump).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR);
                            } else
                            {
                                new ClsGetSessionKeyService(whichPump).execute();
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    } else if (status.equals("null"))
                    {
                        showMessageDialog(getActivity(), "No Response");
                    } else
                    {
                        // Any other status shows the server's Msg; if the reply has no Msg key,
                        // get throws and the catch swallows it, so no dialog appears.
                        showMessageDialog(getActivity(), jsonObj.get("Msg").toString());
                    }
                } else
                {
                    showMessageDialog(getActivity(), "No Response from server!");
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
