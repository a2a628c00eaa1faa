/*
 * Shows a form for asking for an MPIN reset. The form takes a mobile number, an optional email and
 * a date of birth picked through a dialog. On submit the number's length and the device's
 * connectivity are checked, then a SendOTP task sends the fields to the service as a query string.
 * Part of that string is built by AES.encrypt over the pipe-joined fields. The task stores the
 * reply's status and Msg in this fragment's fields, then on the UI thread either moves to
 * FragmentEnterOtpScreen when status is "00" or shows Msg in a dialog.
 */
package com.veldanor.View;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanor.R;
import com.veldanor.utils.AES;
import com.veldanor.utils.ClsDatePickerDialog;
import com.veldanor.utils.ConnectionDetector;
import com.veldanor.utils.ConstantDeclaration;
import com.veldanor.utils.Log;
import com.veldanor.utils.ServiceHandler;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class FragmentForgotmPinScreen extends Fragment implements View.OnClickListener {
    /**
     * Static, so the last submitted number is shared across every instance of this fragment. It is
     * written on each submit that reaches the validation step.
     */
    public static String mobilenumber;
    public static String originalMessage;
    View rootView;
    Typeface face;
    Intent intent;
    RelativeLayout mainLayout, datePickerLayout;
    TextView txtForgotPinTitle, titleForgotPassword, txtOr, btnSubmit, txtDateOfBirth;
    /* For internet Connection check Declaration */
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /* For Json Declaration */
    String jsonStr, MESSAGE, message;
    EditText etdMobileNumber, etdEmailId;
    String errormsg, status;
    /**
     * Only used as the id onCreateViewDialog matches to build the date picker.
     */
    static final int DATE_PICKER_ID = 1111;
    /**
     * Set in setUpViews to the GMT date 5475 days before now (15 × 365), in the unpadded d-M-yyyy
     * form getDate produces.
     */
    String accepted_date;
    Calendar cal;
    Date date1, date2;
    /**
     * Seed values for the date picker. getCalender sets them to today and pickerListener
     * overwrites them with the chosen date.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Stores the picked date and writes it to txtDateOfBirth.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            // Month is zero-based in DatePicker, hence the +1. A pick of 2008, month 2, day 5
            // shows "5-3-2008 " with a trailing space that later trim calls remove.
            txtDateOfBirth.setText(new StringBuilder().append(day)
                    .append("-").append(month + 1).append("-").append(year)
                    .append(" "));

        }


    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the container are not applied. setUpViews
        // needs rootView set first because it finds every view through it.
        rootView = inflater.inflate(R.layout.activity_forgot_mpin_screen, null, false);
        setUpViews();
        getCalender();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs setUpViews again, which recomputes accepted_date, re-reads connectivity and
        // re-attaches listeners each time the fragment comes back.
        setUpViews();
    }

    private void getCalender() {
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Builds an unpadded day-month-year string, e.g. 7 March 2009 gives "7-3-2009". The lenient
     * "dd-MM-yyyy" parser in onClick still reads this form.
     */
    public static String getDate(Calendar cal) {
        return cal.get(Calendar.DAY_OF_MONTH) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.YEAR);
    }

    private void setUpViews() {

        cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Moves the calendar back 5475 days from the current moment in GMT.
        cal.add(Calendar.DAY_OF_MONTH, -5475);
        accepted_date = getDate(cal);

        // Loads the font from assets on every call, including each onResume.
        face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");
        /* For Internet connection check methods */
        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.mainLayout);
        txtDateOfBirth = (TextView) rootView.findViewById(R.id.txtDateOfBirth);
        txtDateOfBirth.setTypeface(face);
        datePickerLayout = (RelativeLayout) rootView.findViewById(R.id.datePickerLayout);
        datePickerLayout.setOnClickListener(this);

        txtForgotPinTitle = (TextView) rootView.findViewById(R.id.txtForgotPinTitle);
        etdMobileNumber = (EditText) rootView.findViewById(R.id.etdMobileNumber);
        txtOr = (TextView) rootView.findViewById(R.id.txtOr);

        etdEmailId = (EditText) rootView.findViewById(R.id.etdEmailId);
        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);

        /* For  Font Style Apply */
        txtForgotPinTitle.setTypeface(face);
        etdMobileNumber.setTypeface(face);
        txtOr.setTypeface(face);
        etdEmailId.setTypeface(face);
        btnSubmit.setTypeface(face);

        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.datePickerLayout: {
                // ClsDatePickerDialog fills txtDateOfBirth itself; the pickerListener path is not
                // used from here.
                new ClsDatePickerDialog().showDatePickerDialog(getActivity(), txtDateOfBirth);
            }
            break;

            case R.id.btnSubmit: {
                // Parse failures are printed and leave date1 and date2 at their previous values;
                // the flow continues either way.
                final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    date1 = sdf.parse(accepted_date);
                    date2 = sdf.parse(txtDateOfBirth.getText().toString());
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                mobilenumber = etdMobileNumber.getText().toString().trim();

                // Lengths are measured after trim. An empty entry gets the first message, 1 to 9
                // characters (e.g. "98765") get the second, and 10 or more go on to the request.
                if (etdMobileNumber.getText().toString().trim().length() <= 0) {
                    MESSAGE = "Enter mobile number !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                } else if (etdMobileNumber.getText().toString().trim().length() > 0
                        && etdMobileNumber.getText().toString().trim().length() < 10) {
                    MESSAGE = "Enter valid mobile number !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                } else {
                    // Connectivity is checked again here rather than trusting the value read in
                    // setUpViews.
                    cd = new ConnectionDetector(getActivity());
                    isInternetPresent = cd.isConnectingToInternet();
                    try {
                        if (isInternetPresent) {
                            // From Honeycomb on, executeOnExecutor with THREAD_POOL_EXECUTOR lets
                            // the task run in parallel with other AsyncTasks instead of on the
                            // default serial executor.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                new SendOTP().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            else
                                new SendOTP().execute();
                        } else {
                            MESSAGE = "No internet connection !";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            break;

            case R.id.mainLayout: {
                ConstantDeclaration.hideKeyboard(getActivity(), getActivity(), null);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Returns a DatePickerDialog seeded from year, month and day for DATE_PICKER_ID, and null for
     * any other id.
     */
    protected Dialog onCreateViewDialog(int id) {
        switch (id) {
            case DATE_PICKER_ID:
                return new DatePickerDialog(getActivity(), pickerListener, year, month, day);
        }
        return null;
    }

  /* For  Replace Fragment Transaction Method  */

    private void migrate() {
        // Passes the trimmed number and a screen tag so FragmentEnterOtpScreen receives both as
        // arguments.
        Bundle b = new Bundle();
        b.putString("MOBILE_NUMBER", etdMobileNumber.getText().toString().trim());
        b.putString("WHICH_SCREEN", "FORGOTMPIN");
        replaceScreen(new FragmentEnterOtpScreen(), b);
    }

    public void replaceScreen(Fragment frag, Bundle b) {
        frag.setArguments(b);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Uses the same tag for the fragment and the back stack entry, so Back returns to this
        // form.
        fragmentTransaction.replace(R.id.frameLayout, frag, "registerSecondScreen");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("registerSecondScreen");
        fragmentTransaction.commit();

    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();

    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Requests an OTP for resetting the MPIN
     */
    private class SendOTP extends AsyncTask<String, Void, String> {
        /**
         * Holds the date of birth sent in the request, or an empty string when the field still
         * shows its placeholder.
         */
        String strDOB;

        /**
         * An instance field, so each new SendOTP starts from the base URL and the parameters
         * appended in doInBackground do not pile up across submits.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=FORGETPIN";

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Not cancelable, so the user cannot dismiss it while the request runs;
                // onPostExecute dismisses it.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Cleared before each request so a reply that fails to parse cannot reuse a status
            // from an earlier call.
            status = null;
            String s = null;
            try {
                ServiceHandler sh = new ServiceHandler();
                try {

                    // For Url Data send
                    if (txtDateOfBirth.getText().toString().trim().equalsIgnoreCase("Date Of Birth")) {
                        // The placeholder text is compared ignoring case, so "date of birth" also
                        // counts as no date chosen.
                        strDOB = "";
                    } else {
                        strDOB = txtDateOfBirth.getText().toString().trim();
                    }
                    // The mobile number appears twice: URL-encoded as MOBILENO, and inside the
                    // pipe-joined string passed to AES.encrypt with ConstantDeclaration.AES_KEY.
                    // If building fails, the exception is printed and the call goes to the base
                    // URL.
                    URL = URL + "&MOBILENO=" + URLEncoder.encode(etdMobileNumber.getText().toString(), "UTF-8") + "&" + "Msg=" + AES.encrypt(
                            "MOBILENO=" + etdMobileNumber.getText().toString() + "|" +
                                    "EMAIL=" + etdEmailId.getText().toString().trim() + "|" +
                                    "DOB=" + strDOB + "|" +
                                    "GUID=" + ConstantDeclaration .GUID + "|" +
                                    "Pasasword=MPIN"
                            , ConstantDeclaration.AES_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("URL:", "" + ConstantDeclaration.url);
                // Blocking network call, allowed here because doInBackground runs off the UI
                // thread.
                jsonStr = sh.makeServiceCall(getActivity(), URL, 1);

                Log.e("Response: ", "> " + jsonStr);
                if (jsonStr != null) {
                    // A reply containing an HTML doctype is treated as an error page. Dialogs must
                    // be shown through runOnUiThread from this background thread.
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong !";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    } else {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            // status stays null if parsing fails or a key is absent (it is cleared
                            // before each request). onPostExecute reads status and errormsg.
                            status = jsonObj.get("status").toString();
                            errormsg = jsonObj.get("Msg").toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MESSAGE = "Sometning went wrong!";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });
                }
                // The raw reply is returned, but onPostExecute decides using the status and
                // errormsg fields set above, not its result parameter.
                s = jsonStr;

            } catch (Exception e) {

            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Dismissed before the branch so the spinner goes away whether the request
                // succeeded or not.
                dialog.dismiss();
                // Only "00" moves on to OTP entry. Any other status shows the server's Msg text
                // rather than the MESSAGE string set on the line below.
                if (status.equals("00")) {
                    migrate();
                } else {
                    MESSAGE = "Sometning went wrong!";
                    ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                }
            } catch (Exception e) {
            }
        }
    }
}
