/*
 * Collects a new mPIN (and, in change mode, the current one), checks the fields on submit and
 * sends them to the server in a background task. Fragment arguments supply the mode ("create",
 * "FORGOTMPIN" or "change") and the mobile number, and onClick picks SetPIN or ReSetPIN from that
 * mode. Each task shows a blocking progress dialog, builds a query URL carrying an AES-encrypted
 * payload, and parses the JSON reply into the shared status and errormsg fields. On status "00" it
 * stores an mPIN flag in preferences and shows a dialog whose OK button opens LoginActivity and
 * finishes the host activity.
 */
package com.veldanor.View;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanor.R;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.main.LoginActivity;
import com.veldanor.utils.AES;
import com.veldanor.utils.ConnectionDetector;
import com.veldanor.utils.ConstantDeclaration;
import com.veldanor.utils.SaveUtils;
import com.veldanor.utils.ServiceHandler;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FragmentCreatemPinScreen extends android.support.v4.app.Fragment implements View.OnClickListener{

    TextView btnSubmit;
    RelativeLayout mainLayout,OldPinView;
    EditText etdNewPin, etdReNewPin, etdOldPin;

    View rootView;
    /**
     * Text of the latest validation or result message; every check and both tasks overwrite it.
     */
    String MESSAGE;
    Intent intent;
    /**
     * Mode read from the WHICH_SCREEN argument; every comparison ignores case, so "Change" selects
     * the change flow too.
     */
    String whichScreen;
    Bundle bundle;
    PasswordValidator passwordValidator;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * status is reset to null at the start of each task's doInBackground and read back in
     * onPostExecute on the UI thread.
     */
    String jsonStr, mobileNo, status;
    /**
     * Holds the server's "Msg" text; it is assigned only when a reply's status is not "00", so
     * otherwise it keeps its earlier value.
     */
    String errormsg;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout_* attributes are not
        // applied against the container.
        rootView = inflater.inflate(R.layout.activity_mpin,null,false);
        // Must run after rootView is assigned, because setUpViews finds every view through it.
        setUpViews();
        passwordValidator = new PasswordValidator();
        return rootView;
    }

    private void setUpViews(){

        bundle = new Bundle();
        // The empty Bundle is replaced at once, so the fragment expects arguments carrying
        // WHICH_SCREEN and MOBILE_NUMBER.
        bundle = getArguments();

        ActivityHomeScreen.whichFragment = "ADDMONEY_SCREEN";
        whichScreen = bundle.getString("WHICH_SCREEN");
        mobileNo = bundle.getString("MOBILE_NUMBER");

        // This early connectivity result is not used for requests; onClick checks again at submit
        // time.
        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();


        mainLayout = (RelativeLayout)rootView.findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);

        OldPinView = (RelativeLayout)rootView.findViewById(R.id.OldPinView);

        etdNewPin = (EditText)rootView.findViewById(R.id.etdNewPin);
        etdOldPin = (EditText)rootView.findViewById(R.id.etdOldPin);
        etdReNewPin = (EditText)rootView.findViewById(R.id.etdReNewPin);

        btnSubmit = (TextView)rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        // The old-PIN row is made visible only in change mode; other modes keep the visibility set
        // in the layout.
        if(whichScreen.equalsIgnoreCase("change")){
            OldPinView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){

            case R.id.btnSubmit:

                // Create and forgot modes share one check chain: both fields non-empty, both at
                // least 4 trimmed characters, then equal ignoring case. For example "1234"/"1234"
                // starts SetPIN, and "123"/"123" shows the length message.
                if(whichScreen.equalsIgnoreCase("create") || whichScreen.equalsIgnoreCase("FORGOTMPIN") ) {

                    if( etdNewPin.getText().toString().trim().length() <= 0){
                        MESSAGE = "Enter new mPIN !";
                        ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                    }else {
                        if( etdReNewPin.getText().toString().trim().length() <= 0){
                            MESSAGE = "Enter confirm mPIN !";
                            ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                        }else {
                            // Accepts any trimmed length of 4 or more, so "12345" also passes.
                            if(etdNewPin.getText().toString().trim().length() >=4 && etdReNewPin.getText().toString().trim().length() >=4){
                                if(etdNewPin.getText().toString().trim().equalsIgnoreCase(etdReNewPin.getText().toString().trim())){
                                    // Connectivity is checked again here so the request reflects
                                    // the network state at the moment of submit.
                                    cd = new ConnectionDetector(getActivity());
                                    isInternetPresent = cd.isConnectingToInternet();
                                    try{
                                        if(isInternetPresent){
                                            // From HONEYCOMB on, executeOnExecutor runs the task
                                            // on the thread pool, so it does not wait behind other
                                            // AsyncTasks on the default serial executor.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                                                new SetPIN().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            }else{
                                                new SetPIN().execute();
                                            }
                                        }else{
                                            MESSAGE = "No internet connection !";
                                            ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                                        }
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }else{
                                    MESSAGE = "Re-enterd mPIN mis-matched !";
                                    ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                                }
                            }else{
                                MESSAGE = "mPIN length should be 4 characters !";
                                ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                            }
                        }
                    }

                }else if(whichScreen.equalsIgnoreCase("change")){

                    // Change mode checks in this order: old PIN present and at least 4 characters,
                    // new and confirm present, both at least 4, equal to each other, and different
                    // from the old PIN. The first failing check shows its message and nothing is
                    // sent.
                    if(etdOldPin.getText().toString().trim().isEmpty()){

                        MESSAGE = "Enter old mPIN !";
                        ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                    }else{

                        if(etdOldPin.getText().toString().trim().length() < 4){
                            MESSAGE = "Old mPIN length should be 4 characters !";
                            ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                        }else{
                            if(etdNewPin.getText().toString().trim().length() <=0){
                                MESSAGE = "Enter new mPIN !";
                                ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                            }else{

                                if(etdReNewPin.getText().toString().trim().length() <=0){
                                    MESSAGE = "Enter confirm mPIN !";
                                    ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                                }else{

                                    if(etdNewPin.getText().toString().trim().length() >=4 && etdReNewPin.getText().toString().trim().length() >=4){

                                        if(etdNewPin.getText().toString().trim().equalsIgnoreCase(etdReNewPin.getText().toString().trim())){

                                            // By this point new and confirm are equal, so
                                            // comparing the old PIN with the confirm field is the
                                            // same as comparing it with the new PIN, ignoring
                                            // case.
                                            if(etdOldPin.getText().toString().trim().equalsIgnoreCase(etdReNewPin.getText().toString().trim())){

                                                MESSAGE = "Old and New mPIN should not be same !";
                                                ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                                            }else{


                                                cd = new ConnectionDetector(getActivity());
                                                isInternetPresent = cd.isConnectingToInternet();
                                                try{
                                                    if(isInternetPresent){
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                                                            new ReSetPIN().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                        }else{
                                                            new ReSetPIN().execute();
                                                        }
                                                    }else{
                                                        MESSAGE = "No internet connection !";
                                                        ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                                                    }
                                                }catch(Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        }else{
                                            MESSAGE = "Re-enterd mPIN mis-matched !";
                                            ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                                        }
                                    }else{
                                        MESSAGE = "mPIN length should be 4 characters !";
                                        ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                                    }
                                }
                            }
                        }
                    }


                }

                break;
            case R.id.mainLayout:
                // Tapping the background layout hides the soft keyboard.
                ConstantDeclaration.hideKeyboard(getActivity(),getActivity(),null);
                break;
        }
    }

    /**
     * Opens LoginActivity and finishes the hosting activity so Back does not return here; it is
     * reached only through the OK button of this class's showMessageDialog.
     */
    private void migrate(){

        Intent loginIntent = new Intent(getActivity(),LoginActivity.class);
        startActivity(loginIntent);
        getActivity().finish();
    }



    /**
     * validate returns true only when the whole string has a digit, a lowercase letter, an
     * uppercase letter, one of the listed symbols, and 6 to 20 characters. For example "Abc1!x"
     * matches, while "abc1!x" fails because it has no uppercase letter.
     */
    public class PasswordValidator{

        private Pattern pattern;
        private Matcher matcher;

        private static final String PASSWORD_PATTERN =
                "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[.!@#$%&*()_+=|<>?{}\\[\\]~-]).{6,20})";

        public PasswordValidator(){
            pattern = Pattern.compile(PASSWORD_PATTERN);
        }

        public boolean validate(final String password){
            matcher = pattern.matcher(password);
            return matcher.matches();
        }
    }


    /**
     * Puts frag into R.id.frameLayout with tag "Login" and a fade, and adds the transaction to the
     * back stack so Back brings this screen back.
     */
    public void replaceScreen(Fragment frag) {
        FragmentManager fragmentManager =  getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, frag,"Login");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("Login");
        fragmentTransaction.commit();
    }

    /**
     * Sends the new mPIN with TxnType SETMPIN; onClick creates a new instance for each submit.
     */
    private class SetPIN extends AsyncTask<String,Void,String> {

        private ProgressDialog dialog;
        /**
         * The query parameters are appended to this per-instance field in doInBackground, so each
         * instance builds its URL once.
         */
        private String URL = ConstantDeclaration.url+"?TxnType=SETMPIN";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                // Shows an indeterminate, non-cancelable dialog; if showing it fails the error is
                // ignored and the request still runs.
                dialog = ProgressDialog.show(getActivity(),"",getResources().getString(R.string.pro_dialog_title),true);
                dialog.setCancelable(false);
                dialog.show();
            }catch(Exception e){

            }
        }

        @Override
        protected String doInBackground(String... params) {
            status = null;
            String response = null;
            try{
                ServiceHandler sh = new ServiceHandler();
                try{
                    // The payload "MOBILENO=<number>|NEWMPIN=<pin>" is AES-encrypted with the
                    // shared key and then URL-encoded, and the number is also sent as a plain
                    // parameter. If this throws, the error is logged and the URL keeps only its
                    // TxnType.
                    URL = URL + "&MOBILENO="+URLEncoder.encode(mobileNo,"UTF-8")+ "&Msg="
                            +URLEncoder.encode(AES.encrypt("MOBILENO="+mobileNo+"|NEWMPIN="+etdReNewPin.getText().toString().trim(),ConstantDeclaration.AES_KEY),"UTF-8");
                }catch(Exception e) {
                    e.printStackTrace();
                }
                jsonStr =     sh.makeServiceCall(getActivity(),URL,1);
                // An HTML page in the reply counts as failure; the message is posted to the UI
                // thread because dialogs cannot be shown from this background thread, and status
                // stays null.
                if(jsonStr.contains("<!DOCTYPE html>")){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MESSAGE = "Something went wrong !";
                            ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                        }
                    });
                }else if(jsonStr != null) {
                    try{
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        // For any status other than "00", the server's Msg is also kept so
                        // onPostExecute can display it.
                        status = jsonObj.get("status").toString().trim();
                       if(!status.equals("00")){
                           errormsg = jsonObj.get("Msg").toString();
                       }


                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                // The raw reply is returned whether or not parsing worked; onPostExecute treats
                // null as a timeout and reads the outcome from status.
                response = jsonStr;
            }catch(Exception e){

            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                dialog.dismiss();
                // A null result means no reply came back, so the timeout message is shown and
                // nothing else runs.
                if(result == null){

                        MESSAGE = "Request timed out \n please try again !";
                        ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                        return;
                }
            }catch(Exception e){
                return;
            }

            try{

                // "00" saves "mPIN"="set" in the "PREFERENCE" store and uses this class's dialog
                // so that OK leads to login. "01" and "02" show the server's Msg, and other codes
                // show a generic message. A null status, left by an HTML or unparseable reply,
                // throws here and is only logged.
                if(status.trim().equals("00")){
                    SaveUtils.saveisMpinSet("PREFERENCE",getActivity(),
                            "mPIN","set");

                    showMessageDialog(getActivity(),"mPIN set successfully !");

                }
                else if (status.trim().equals("01")){
                    MESSAGE = "Failed to set password !";
                    ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
                }else if (status.equals("02")){
                    MESSAGE = "Failed to set password !";
                    ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
                }else{
                    MESSAGE = "Something went wrong !";
                    ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                }
            }catch(Exception e){
                try{
                    e.printStackTrace();
                }catch(Exception ex){

                }
            }
        }
    }

    /**
     * Same flow as SetPIN, but it uses TxnType RESETMPIN and its payload also carries the old PIN.
     */
    private class ReSetPIN extends AsyncTask<String,Void,String> {

        private ProgressDialog dialog;
        private String URL = ConstantDeclaration.url+"?TxnType=RESETMPIN";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                dialog = ProgressDialog.show(getActivity(),"",getResources().getString(R.string.pro_dialog_title),true);
                dialog.setCancelable(false);
                dialog.show();
            }catch(Exception e){

            }
        }

        @Override
        protected String doInBackground(String... params) {
            status = null;
            String response = null;
            try{
                ServiceHandler sh = new ServiceHandler();
                try{
                    // The encrypted payload has the form
                    // "MOBILENO=<number>|OLDMPIN=<old>|NEWMPIN=<new>", each value trimmed.
                    URL = URL + "&MOBILENO="+URLEncoder.encode(mobileNo,"UTF-8")+ "&Msg="
                            +URLEncoder.encode(AES.encrypt("MOBILENO="+mobileNo+"|OLDMPIN="+etdOldPin.getText().toString().trim()+"|NEWMPIN="+etdReNewPin.getText()
                            .toString().trim(),ConstantDeclaration.AES_KEY),"UTF-8");
                }catch(Exception e) {
                    e.printStackTrace();
                }
                jsonStr =     sh.makeServiceCall(getActivity(),URL,1);
                if(jsonStr.contains("<!DOCTYPE html>")){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MESSAGE = "Something went wrong !";
                            ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                        }
                    });
                }else if(jsonStr != null) {
                    try{
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        // Unlike SetPIN, status is not trimmed here, so a value with spaces such
                        // as " 00" matches none of the codes below.
                        status = jsonObj.get("status").toString();
                        if(!status.equals("00")){
                            errormsg = jsonObj.get("Msg").toString();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                response = jsonStr;
            }catch(Exception e){

            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                dialog.dismiss();

                if(result == null){

                        MESSAGE = "Request timed out \n please try again !";
                        ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                        return;
                }
            }catch(Exception e){
                return;
            }

            try{
                // On "00" it stores the same preference flag as SetPIN, so both flows leave the
                // mPIN marked as set.
                if(status.equals("00")){

                    SaveUtils.saveisMpinSet("PREFERENCE",getActivity(),
                            "mPIN","set");

                    showMessageDialog(getActivity(),"mPIN reset successfully !");

                }
                else if (status.equals("01")){
                    MESSAGE = "Failed to set password !";
                    ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
                }else if (status.equals("02")){
                    MESSAGE = "Failed to set password !";
                    ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
                }else{
                    // Unknown codes show errormsg rather than a generic text; it holds this
                    // reply's Msg only if parsing reached that assignment.
                    ConstantDeclaration.showMessageDialog(getActivity(),errormsg);
                }
            }catch(Exception e){
                try{
                    e.printStackTrace();
                }catch(Exception ex){

                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so only OK closes it, and OK always calls migrate. Padding
     * is in pixels, and setTextSize(15) uses scaled pixels.
     */
    public void showMessageDialog(Context mContext,String message){

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);

        // Loads the font from assets on every call.
        Typeface font = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/Hero.otf");

        final TextView msg = new TextView(mContext);
        msg.setText(message);
        msg.setPadding(10,28,10,10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);

        builder.setView(msg);
        builder.setPositiveButton("ok",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                migrate();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * These lifecycle overrides only call the superclass.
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
