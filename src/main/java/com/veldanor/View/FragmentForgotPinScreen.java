/*
 * A forgot-PIN form takes a mobile number and either an email or a date of birth. On submit it
 * validates the input, checks connectivity and starts SendOTP. SendOTP builds a request URL with
 * an AES-encrypted payload, calls the service on a background thread and parses status and Msg
 * into fields. onPostExecute reads those fields: status "00" replaces this screen with
 * FragmentEnterOtpScreen, and any other reply shows the server message. setUpViews binds views and
 * listeners and runs on creation and again on every resume.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class FragmentForgotPinScreen extends Fragment implements View.OnClickListener {
    View rootView;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    EditText etdMobileNumber,etdEmailId;
    TextView btnSubmit;
    TextView txtDateOfBirth,txtForgotPinTitle,txtOr,titleForgotPassword;
    RelativeLayout datePickerLayout;
    private int day,year,month;
    Typeface face;
    String MESSAGE;
    RelativeLayout mainLayout;
    Intent intent;
    /**
     * Id matched in onCreateViewDialog to build the DatePickerDialog.
     */
    static final int DATE_PICKER_ID = 1111;
    Calendar cal;
    /**
     * Static, so the mobile number from the last submit is shared with every instance and other
     * classes.
     */
    public static String mobilenumber,originalMessage;
    Date date1,date2;
    /**
     * Date 5475 days before now in d-M-yyyy form, set by setUpViews. With leap days this is a few
     * days less than 15 calendar years.
     */
    String accepted_date;
    /**
     * Written by SendOTP on the background thread and read in onPostExecute on the UI thread.
     */
    String status, errormsg, jsonStr, message;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_forgot_pin_screen, null, false);
        setUpViews();
        // Seeds year, month and day, which onCreateViewDialog passes to the DatePickerDialog.
        getCalender();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Binds views on every resume, which also reloads the font and recomputes accepted_date.
        // Entered text survives because rootView is the same view.
        setUpViews();
    }
    // Get current date by calender

    private void getCalender() {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Calendar months are zero-based, which is why the date display adds 1.
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
    }


    public static String getDate(Calendar cal) {
        String today = "";
        // There is no zero padding: 5 March 2009 gives "5-3-2009". The lenient dd-MM-yyyy parse in
        // onClick still reads this form.
        today = today + cal.get(Calendar.DAY_OF_MONTH) + "-"
                + (cal.get(Calendar.MONTH) + 1) + "-"
                + cal.get(Calendar.YEAR);
        return today;
    }
    private void setUpViews() {
        cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        // 15 × 365 = 5475 days, counted back in GMT.
        cal.add(Calendar.DATE , -(15 * 365));
        accepted_date = getDate(cal);
        //Font Implementation
        face = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Hero.otf");
        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();
        txtDateOfBirth = (TextView) rootView.findViewById(R.id.txtDateOfBirth);
        txtDateOfBirth.setTypeface(face);
        datePickerLayout = (RelativeLayout) rootView.findViewById(R.id.datePickerLayout);
        datePickerLayout.setOnClickListener(this);
        txtForgotPinTitle = (TextView) rootView.findViewById(R.id.txtForgotPinTitle);
        etdMobileNumber = (EditText) rootView.findViewById(R.id.etdMobileNumber);
        txtOr = (TextView) rootView.findViewById(R.id.txtOr);
        etdEmailId = (EditText) rootView.findViewById(R.id.etdEmailId);
        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);
        txtForgotPinTitle.setTypeface(face);
        etdMobileNumber.setTypeface(face);
        txtOr.setTypeface(face);
        etdEmailId.setTypeface(face);
        btnSubmit.setTypeface(face);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.datePickerLayout:
            {
                // The dialog helper is given txtDateOfBirth to show the chosen date.
                new ClsDatePickerDialog().showDatePickerDialog(getActivity(), txtDateOfBirth);
                break;
            }
            case R.id.btnSubmit:
            {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    // If either parse fails, for example while the placeholder "Date Of Birth" is
                    // still shown, the exception is printed. A date field not reached keeps its
                    // earlier value. Parsing ignores text after the date, such as a trailing
                    // space.
                    date1 = sdf.parse(accepted_date);
                    date2 = sdf.parse(txtDateOfBirth.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                mobilenumber = etdMobileNumber.getText().toString().trim();
                // Checks run in order: empty number, invalid number, neither email nor DOB, then
                // connectivity. Only the first failing check shows a message.
                if(etdMobileNumber.getText().toString().trim().length()<=0) {
                    MESSAGE = "Enter mobile number !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
                else if(etdMobileNumber.getText().toString().trim().length()>0 && (etdMobileNumber.getText().toString().trim().length()<10 || etdMobileNumber.getText().toString().trim().startsWith("0") ||
                        etdMobileNumber.getText().toString().trim().startsWith("1") || etdMobileNumber.getText().toString().trim().startsWith("2") || etdMobileNumber.getText().toString().trim().startsWith("3") ||
                        etdMobileNumber.getText().toString().trim().startsWith("4") || etdMobileNumber.getText().toString().trim().startsWith("5") || etdMobileNumber.getText().toString().trim().startsWith("6"))) {
                    MESSAGE = "Enter valid mobile number !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
                else if(txtDateOfBirth.getText().toString().equalsIgnoreCase("Date Of Birth") && etdEmailId.getText().toString().trim().isEmpty()){
                    MESSAGE = "Please enter email Id or DOB !";
                    ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                }
                else
                {
                    cd = new ConnectionDetector(getActivity());
                    isInternetPresent = cd.isConnectingToInternet();
                    try {
                        if (isInternetPresent) {

                            // From HONEYCOMB on, the task runs on the thread-pool executor.
                            // Earlier versions use plain execute.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                new SendOTP().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                new SendOTP().execute();
                            }
                        } else {
                            MESSAGE = "No internet connection !";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case R.id.mainLayout:
            {
                // Hides the soft keyboard when the main layout is tapped.
                ConstantDeclaration.hideKeyboard(getActivity(),getActivity(),null);
                break;
            }
        }

    }

    /**
     * Returns a DatePickerDialog seeded with the stored year, month and day for DATE_PICKER_ID,
     * and null for any other id.
     */
    protected Dialog onCreateViewDialog(int id) {
        switch (id) {
            case DATE_PICKER_ID:

                // open datepicker dialog.
                // set date picker for current date
                // add pickerListener listner to date picker
                return new DatePickerDialog(getActivity(), pickerListener, year, month,day);
        }
        return null;
    }

    /*
    Listeners
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

            // Stores the picked date so a later dialog from onCreateViewDialog opens on it.
            year  = selectedYear;
            month = selectedMonth;
            day   = selectedDay;

            // Show selected date
            txtDateOfBirth.setText(new StringBuilder().append(day)
                    .append("-").append(month + 1).append("-").append(year)
                    .append(" "));

        }
    };

    private class SendOTP extends AsyncTask<String, Void, String> {
        /**
         * Built once per task instance, so each submit needs a new SendOTP, as onClick does.
         */
        private String URL = ConstantDeclaration.url+"?TxnType=FORGETPIN";
        private ProgressDialog dialog;
        String strDOB;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // The dialog cannot be cancelled, so it blocks the form until onPostExecute
                // dismisses it.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            status = null;
            String result = null;
            try
            {
                // Creating service handler class instance
                ServiceHandler sh = new ServiceHandler();
                try {

                    // With no date picked, DOB is sent as an empty value.
                    if(txtDateOfBirth.getText().toString().trim().equalsIgnoreCase("Date Of Birth"))
                    {
                        strDOB = "";
                    }
                    else
                    {
                        strDOB = txtDateOfBirth.getText().toString().trim();
                    }
                    // MOBILENO goes in plain text. Msg encrypts the pipe-joined MOBILENO, EMAIL,
                    // DOB, GUID and Pasasword pairs in that order, using
                    // ConstantDeclaration.AES_KEY.
                    URL = URL +
                            "&MOBILENO="+etdMobileNumber.getText().toString()+
                            "&Msg="+
                            AES.encrypt("MOBILENO="+etdMobileNumber.getText().toString()+"|"
                                            +"EMAIL="+etdEmailId.getText().toString().trim()+"|"
                                            +"DOB="+strDOB+"|"
                                            +"GUID="+ConstantDeclaration.GUID+"|"
                                            +"Pasasword=Account",ConstantDeclaration.AES_KEY);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("URL:", "" + URL);
                jsonStr = sh.makeServiceCall(getActivity(), URL, 1);
                Log.e("Response: ", "> " + jsonStr);
                if (jsonStr != null) {
                    // An HTML page means a failed call: an error dialog is posted to the UI thread
                    // and status stays null.
                    if ((jsonStr.contains("<!DOCTYPE html>")))
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                MESSAGE = "Something went wrong !";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    }
                    else
                    {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            // If JSON parsing fails, status stays null: it is cleared before
                            // each request.
                            status = jsonObj.get("status").toString();
                            // errormsg holds the server's Msg text, which onPostExecute shows for
                            // any status but "00".
                            errormsg = jsonObj.get("Msg").toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            MESSAGE = "Sometning went wrong!";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    });
                }
                result = jsonStr;
            }
            catch (Exception e){

            }
            // onPostExecute does not use this value; it reads the status and errormsg fields.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                // A null status, after a network or HTML failure, throws here and is caught. The
                // progress dialog is already dismissed, and only the error dialog posted earlier
                // remains.
                if(status.equals("00"))
                {
                    migrate();
                }
                else
                {
                    ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
                }
            } catch (Exception e) {

            }

        }
    }
    /**
     * Replaces the content of R.id.frameLayout with a fade and a back-stack entry, so Back returns
     * to this form.
     */
    public void replaceScreen(Fragment frag, Bundle b)
    {
        frag.setArguments(b);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout,frag,"registerSecondScreen");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("registerSecondScreen");
        fragmentTransaction.commit();
    }
    private void migrate()
    {
        Bundle b = new Bundle();
        // The trimmed number and the WHICH_SCREEN value "FORGOTPIN" are handed to
        // FragmentEnterOtpScreen as its arguments.
        b.putString("MOBILE_NUMBER",etdMobileNumber.getText().toString().trim());
        b.putString("WHICH_SCREEN","FORGOTPIN");
        replaceScreen(new FragmentEnterOtpScreen(),b);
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
}
