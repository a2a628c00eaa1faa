/*
 * Collects a vehicle's number, type, fuel grade and tank capacity, checks them and sends them to
 * the server through PreRegistrationRequest. Type and grade are picked from list dialogs that
 * write the choice into their TextView. Validation treats a TextView still showing its placeholder
 * text as not yet chosen. On status "00" the values the server returns are stored in
 * ActivityHomeScreen's static fields and FragmentHomeScreen replaces this fragment. On "98" a
 * session-expired dialog logs the user out to LoginActivity, and any other status shows the
 * server's STATUSDESC text.
 */
package com.veldanor.mee;

import com.veldanor.main.LoginActivity;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldanor.R;
import com.veldanor.View.FragmentHomeScreen;
import com.veldanor.View.FragmentLoginScreen;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.utils.ConnectionDetector;
import com.veldanor.utils.ConstantDeclaration;
import com.veldanor.utils.HttpClient;
import com.veldanor.utils.Log;
import com.veldanor.utils.SaveUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClsVehicleRegistration extends Fragment implements View.OnClickListener{


    View view;
    TextView txtVehicleType,txtFuelGrade,btnSubmit;
    EditText etdVehicleNumber,etdTag,etdOdometer,etdTankCapacity;
    /**
     * Entries offered by the vehicle-type dialog; the chosen text itself is what gets sent as the
     * vehicle type.
     */
    String[] vehicleTypeArray = {"Motor cycle", "Car", "Truck"};
    String[] fuelGradeArray = {"Diesel"};
    /**
     * Parallel to fuelGradeArray by index, so "Diesel" at index 0 pairs with id "5", the same
     * value doInBackground sends.
     */
    String[] fuelGradeArrayID = {"5"};
    Dialog dialogFuelGrade,dialogVehicleType;
    String selectedGrade,selectedVehicle;
    String MESSAGE = "";
    Typeface face;
    ConnectionDetector cd;
    boolean isInternetPresent;








    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters on the layout's root are not applied from
        // a container.
        view = inflater.inflate(R.layout.dialog_vehicle_registration, null, false);
        // Records this fragment's name in a static field shared through ActivityHomeScreen.
        ActivityHomeScreen.whichFragment="ClsVehicleRegistration";
        face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");
        etdVehicleNumber = (EditText) view.findViewById(R.id.etdVehicleNumber);
        etdTag = (EditText) view.findViewById(R.id.etdTag);
        etdTankCapacity = (EditText) view.findViewById(R.id.etdTankCapacity);

        txtVehicleType = (TextView) view.findViewById(R.id.txtVehicleType);
        txtVehicleType.setOnClickListener(this);

        txtFuelGrade = (TextView) view.findViewById(R.id.txtFuelGrade);
        txtFuelGrade.setOnClickListener(ClsVehicleRegistration.this);

        btnSubmit = (TextView) view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        btnSubmit.setTypeface(face);

        cd = new ConnectionDetector(getActivity());
        // Only a first reading; the submit branch checks connectivity again so the decision
        // reflects the state at click time.
        isInternetPresent = cd.isConnectingToInternet();


        return view;
    }



    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnSubmit:
                // Checks run in order and only the first failure is shown. With a blank number and
                // no type chosen, only "Enter Vehicle number !" appears. Trimming makes a
                // whitespace-only entry count as empty.
                if(etdVehicleNumber.getText().toString().trim().length()<=0)
                {
                    MESSAGE = "Enter Vehicle number !";
                    ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                }
                else if(txtVehicleType.getText().toString().equals("Vehicle type"))
                {
                    MESSAGE = "Select vehicle type !";
                    ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                }
                else if(txtFuelGrade.getText().toString().equals("Fuel grade"))
                {
                    MESSAGE = "Select fuel grade !";
                    ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                }
                else if(etdTankCapacity.getText().toString().trim().length()<=0)
                {
                    MESSAGE = "Enter tank capacity !";
                    ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                }
                else{
                    // Rebuilt here so a connection lost or regained since the view was created is
                    // taken into account before the request starts.
                    cd = new ConnectionDetector(getActivity());
                    isInternetPresent = cd.isConnectingToInternet();
                    try{
                        if(isInternetPresent){
                            new PreRegistrationRequest().execute();
                        }
                        else{
                            MESSAGE = "No internet connection !";
                            ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.txtVehicleType:
                // A new dialog is built on each click. It reuses the fuel-grade layout, so its
                // title is overwritten with the vehicle-type text.
                dialogVehicleType = new Dialog(getActivity());
                // The no-title feature must be requested before setContentView, or the dialog
                // throws.
                dialogVehicleType.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogVehicleType.setContentView(R.layout.dialog_fuel_grade);
                // Not cancelable, so the back key doesn't close it; only picking an item or
                // tapping the cancel image dismisses it.
                dialogVehicleType.setCancelable(false);
                TextView titleViewVehicle = (TextView)dialogVehicleType.findViewById(R.id.title_text);
                titleViewVehicle.setText("Select vehicle type");
                titleViewVehicle.setTypeface(face);

                ListView lstVehicleType = (ListView)dialogVehicleType.findViewById(R.id.lstFuelGrade);
                ArrayAdapter<String> adapterVehicle = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,android.R.id.text1,vehicleTypeArray);
                lstVehicleType.setAdapter(adapterVehicle);
                lstVehicleType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The row view is a TextView because simple_list_item_1 uses one as its
                        // root, so its text is the chosen entry.
                        selectedVehicle = ((TextView) view).getText().toString();
                        Log.e("VEHICLE TYPE: ", "" + selectedVehicle);
                        txtVehicleType.setText(selectedVehicle);
                        dialogVehicleType.dismiss();
                    }
                });
                ImageView cancelVehicleView = (ImageView)dialogVehicleType.findViewById(R.id.cancelDialogView);
                cancelVehicleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogVehicleType.dismiss();
                    }
                });
                dialogVehicleType.show();
                break;

            case R.id.txtFuelGrade:
                dialogFuelGrade = new Dialog(getActivity());
                dialogFuelGrade.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogFuelGrade.setContentView(R.layout.dialog_fuel_grade);
                dialogFuelGrade.setCancelable(false);
                // Unlike the vehicle dialog, the title keeps the layout's own text; only the font
                // is changed.
                TextView title_view = (TextView) dialogFuelGrade.findViewById(R.id.title_text);
                title_view.setTypeface(face);

                ListView lstFuelGrade = (ListView) dialogFuelGrade.findViewById(R.id.lstFuelGrade);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,android.R.id.text1,fuelGradeArray);
                lstFuelGrade.setAdapter(adapter);
                lstFuelGrade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The picked text becomes the TextView's text, which is what the "Fuel
                        // grade" placeholder check and onPreExecute read.
                        selectedGrade = ((TextView)view).getText().toString();
                        Log.e("GRADE: ",""+selectedGrade);
                        txtFuelGrade.setText(selectedGrade);
                        dialogFuelGrade.dismiss();
                    }
                });
                ImageView cancelDialogView = (ImageView)dialogFuelGrade.findViewById(R.id.cancelDialogView);
                cancelDialogView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogFuelGrade.dismiss();
                    }
                });
                dialogFuelGrade.show();
                break;

        }
    }

    /**
     * Runs the submission: onPreExecute copies the form on the UI thread, doInBackground sends it,
     * and onPostExecute parses the reply and picks the next screen from its status.
     */
    private class PreRegistrationRequest extends AsyncTask<String,Void,String> {
        private ProgressDialog dialog;
        String jsonStr = "";
        String status = "";
        String errormsg = "";

        String strVehicleNo = "";
        String strVehicleType = "";
        String strVehicleFuelGrade = "";
        String strVehicleCapacity = "";
        int fuelGradeIndex = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                strVehicleNo = etdVehicleNumber.getText().toString();
                strVehicleType = txtVehicleType.getText().toString();
                strVehicleFuelGrade = txtFuelGrade.getText().toString();
                strVehicleCapacity = etdTankCapacity.getText().toString();
                // Position of the chosen grade in fuelGradeArray, or -1 if the text isn't one of
                // its entries.
                fuelGradeIndex = Arrays.asList(fuelGradeArray).indexOf(strVehicleFuelGrade);

                // Non-cancelable progress dialog that stays up until onPostExecute dismisses it.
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
                HttpClient hp = new HttpClient();
                // Sends mobile|type|number|5|capacity to the procedure "Usp_InsertIntoVehicle".
                // For example, a Car with number AB12 and capacity 40 becomes
                // "<mobile>|Car|AB12|5|40". The grade id is fixed at 5 whatever grade was picked.
                jsonStr = hp.getDataFromUrl(SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(), "MOBILE_NUMBER", null) + "|" + strVehicleType + "|" + strVehicleNo + "|" + String.valueOf(5) + "|" + strVehicleCapacity, "Usp_InsertIntoVehicle");
                s = jsonStr;
            } catch (Exception e) {

            }
            // Null when the call threw, which onPostExecute reports as a timeout.
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Dismissed before any result handling, so the progress dialog closes on success,
                // on failure and on a timeout.
                dialog.dismiss();
                if (result != null) {
                    try {
                        // Each object overwrites status, errormsg and the static vehicle fields,
                        // so the last element wins. An empty array leaves status "" and falls to
                        // the final branch with an empty message. A missing key throws
                        // JSONException, which is caught below, and then no dialog is shown.
                        JSONArray jsonArray = new JSONArray(jsonStr);
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject obj = jsonArray.getJSONObject(i);

                            status = obj.getString("STATUSCODE").toString();
                            errormsg = obj.getString("STATUSDESC").toString();
                            ActivityHomeScreen.strVehicleNo = obj.getString("VEHICLENO").toString();
                            ActivityHomeScreen.strVehicleType = obj.getString("VEHICLETYPE").toString();
                            ActivityHomeScreen.strVehicleFuelGrade = obj.getString("FUELTYPE").toString();
                            ActivityHomeScreen.strVehicleFuelCapacity = obj.getString("TANKCAPACITY").toString();
                        }

                        // "00" is success, "98" an expired session, and any other code shows
                        // STATUSDESC from the reply.
                        if (status.equals("00")) {

                            ConstantDeclaration.showMessageDialog(getActivity(), "Your vehicle registered successfully.");

                            FragmentHomeScreen fragmentHomeScreen = new FragmentHomeScreen();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.container, fragmentHomeScreen);
                            // Added to the back stack, so the back key returns to this form.
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();

                        } else if (status.equals("98")) {
                            userSessionExipred();

                        } else {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    MESSAGE = "Request timed out \n please try again !";
                    ConstantDeclaration.showMessageDialog(getActivity(),MESSAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Non-cancelable, so the user must press Ok, which logs out the shared session, starts
     * LoginActivity and finishes the host activity.
     */
    private void userSessionExipred(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        TextView msg = new TextView(getActivity());
        msg.setText("Session expired\nYou will need to login again !");
        // Padding is in pixels: 10 left, 35 top, 10 right and 10 bottom.
        msg.setPadding(10, 35, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);
        builder.setView(msg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityHomeScreen.session.logoutUser();
                Intent logout = new Intent(getActivity(), LoginActivity.class);
                startActivity(logout);
                getActivity().finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
