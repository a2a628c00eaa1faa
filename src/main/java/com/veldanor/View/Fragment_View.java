/*
 * Fetches the vehicles registered for the mobile number held by FragmentLoginScreen and lists them
 * by card number, with a details dialog for each row. onCreateView starts ClsGetVehicleDetail only
 * when a connection is found. The task builds an encrypted request in the background, then
 * decrypts the reply and splits it into five parallel lists held by the fragment. On the UI thread
 * it either hands those lists to VehicleListAdapter or shows the server's message, and a status of
 * 98 ends the session and opens login. Position i in each list describes the same record.
 */
package com.veldanor.View;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldanor.R;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.main.LoginActivity;
import com.veldanor.utils.AES;
import com.veldanor.utils.ConnectionDetector;
import com.veldanor.utils.ConstantDeclaration;
import com.veldanor.utils.Log;
import com.veldanor.utils.SaveUtils;
import com.veldanor.utils.ServiceHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class Fragment_View extends Fragment{

    View rootView;

    ConnectionDetector cd;
    /**
     * Sampled once in onCreateView and used only to decide whether to start the request.
     */
    Boolean isInternetPresent = false;

    ListView lstVehicles;
    /**
     * Holds the most recently opened details dialog; its two close buttons dismiss through this
     * field.
     */
    Dialog chooserDialog;

    /**
     * The task replaces these five parallel lists with new ones before parsing, so the adapter
     * receives the lists built by the latest fetch.
     */
    ArrayList<String> alCardNO = new ArrayList<String>();
    ArrayList<String> alVehicleNO = new ArrayList<String>();
    ArrayList<String> alVehicleType = new ArrayList<String>();
    ArrayList<String> alFuelType = new ArrayList<String>();
    ArrayList<String> alTankCapacity = new ArrayList<String>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment__view, container, false);
        ActivityHomeScreen.whichFragment = "SENDMONEY_SCREEN";

        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();

        lstVehicles = (ListView) rootView.findViewById(R.id.lstVehicles);

        try {

            if (isInternetPresent) {
                // From Honeycomb on, plain execute runs tasks one at a time on a serial executor,
                // so the thread pool is used to start this fetch without queueing behind other
                // tasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new ClsGetVehicleDetail().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new ClsGetVehicleDetail().execute();
                }

            } else {
                // Without a connection no task starts, so the list stays empty.
                ConstantDeclaration.showMessageDialog(getActivity(), "No internet connection !");
            }

        } catch (Exception e) {
        }

        return rootView;
    }

    /**
     * Shows a progress dialog, calls the service off the UI thread and parses the reply into the
     * fragment's lists, then renders the list or reports the error on the UI thread; a new
     * instance is needed for each fetch, since an AsyncTask runs only once.
     */
    private class ClsGetVehicleDetail extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog;
        /**
         * Kept per instance, so the query parameters appended in doInBackground are added once per
         * fetch.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=VEHICLEDET";

        String jsonStr;
        String errormsg, message, originalMessage;
        /**
         * Set only when the reply parses as JSON; onPostExecute reads it after the background work
         * ends.
         */
        String status;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Made non-cancelable so back cannot close it; it is closed in onPostExecute.
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {

            }
        }

        protected String doInBackground(String... args) {

            String s = null;

            try {

                ServiceHandler sh = new ServiceHandler();

                // The mobile number goes in clear as MOBILENO and again inside Msg, encrypted with
                // the key stored under TRANSACTION_KEY in the PREFERENCE preferences.
                URL = URL + "&MOBILENO=" + FragmentLoginScreen.mb_no + "&Msg=" + AES.encrypt("MobileNo=" + FragmentLoginScreen.mb_no, SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));

                Log.e("SEND URL", "" + URL);

                jsonStr = sh.makeServiceCall(getActivity(), URL, 1);

                Log.e("Response: ", "> " + jsonStr);

                if (jsonStr != null) {

                    // An HTML page is treated as an error reply, and the dialog is posted to the
                    // UI thread because this code runs on the worker thread; status stays null, so
                    // onPostExecute's status check throws into its catch and shows nothing
                    // further.
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        Log.e("here", "here");
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                ConstantDeclaration.showMessageDialog(getActivity(), "Something went wrong !");
                            }
                        });
                    } else {

                        try {

                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();

                            // Only on 00 does Msg hold the encrypted record list; for any other
                            // status Msg is used as-is as the error text.
                            if (status.equals("00")) {

                                message = jsonObj.get("Msg").toString();
                                originalMessage = AES.decrypt(message, ConstantDeclaration.AES_KEY);
                                Log.e("originalMessage", originalMessage);

                                // Records are comma separated: vehicleNo|vehicleType|fuelType|tankCapacity|cardNo
                                String[] list = originalMessage.split(",");

                                // New lists on each fetch, so entries from an earlier response are
                                // not kept.
                                alCardNO = new ArrayList<String>();
                                alVehicleNO = new ArrayList<String>();
                                alVehicleType = new ArrayList<String>();
                                alFuelType = new ArrayList<String>();
                                alTankCapacity = new ArrayList<String>();

                                // Example: "AB1|Car|Diesel|40|C9,XY2|Van|Petrol|60|C7" gives two
                                // records, and index 0 of the lists holds AB1, Car, Diesel, 40 and
                                // C9; a record with fewer than five fields throws and ends the
                                // loop, the catch below logs it, and the lists filled so far are
                                // still shown.
                                for (int i = 0; i < list.length; i++) {

                                    alVehicleNO.add(list[i].split("\\|")[0]);
                                    alVehicleType.add(list[i].split("\\|")[1]);
                                    alFuelType.add(list[i].split("\\|")[2]);
                                    alTankCapacity.add(list[i].split("\\|")[3]);
                                    alCardNO.add(list[i].split("\\|")[4]);
                                }

                                // Reads the second record, so a one-record reply throws here; the
                                // lists are already filled, so the catch only logs and the list is
                                // still shown.
                                Log.e("VehicleNO", "" + alVehicleNO.get(1));
                            } else {

                                errormsg = jsonObj.get("Msg").toString();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }

                // Returns the raw reply, not the parsed data; onPostExecute uses it only as a null
                // check.
                s = jsonStr;

            } catch (Exception e) {
            }

            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // If dismissing fails, for instance because the dialog was never created in
                // onPreExecute, the task stops without rendering.
                dialog.dismiss();
            } catch (Exception e) {
                return;
            }

            try {

                // A null result means no reply came back, and nothing is shown.
                if (result != null) {

                    // Codes 01, 03, 04 and any code other than 00 and 98 all show the server's Msg
                    // text; 98 shows the session dialog instead.
                    if (status.equals("00")) {

                        // The adapter keeps references to these lists, not copies.
                        VehicleListAdapter vehicleListAdapter = new VehicleListAdapter(getActivity(), alCardNO, alVehicleNO, alVehicleType, alFuelType, alTankCapacity);
                        lstVehicles.setAdapter(vehicleListAdapter);
                    } else if (status.equals("01")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    } else if (status.equals("03")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);

                    } else if (status.equals("04")) {
                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    } else if (status.equals("98")) {

                        userSessionExipred();

                    } else {

                        ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                    }
                }
            } catch (Exception e) {

            }
        }

    }

    // >>--- USER SESSION EXPIRED ----------------------->>
    private void userSessionExipred() {

        // The dialog cannot be cancelled, so the only way out is Ok, which clears the session
        // through ActivityHomeScreen.session, opens LoginActivity and finishes the host activity
        // so back cannot return to it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        TextView msg = new TextView(getActivity());
        msg.setText("Session expired\nYou will need to login again !");
        msg.setPadding(10, 35, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);
        builder.setView(msg);

        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int which) {
                        ActivityHomeScreen.session.logoutUser();
                        Intent intent = new Intent(
                                getActivity(),
                                LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows one row per entry of alCardNO, whose size sets the count; the other four lists are
     * read at the same position, so each must be at least as long.
     */
    public class VehicleListAdapter extends BaseAdapter {

        ArrayList<String> alCardNO = new ArrayList<String>();
        ArrayList<String> alVehicleNO = new ArrayList<String>();
        ArrayList<String> alVehicleType = new ArrayList<String>();
        ArrayList<String> alFuelType = new ArrayList<String>();
        ArrayList<String> alTankCapacity = new ArrayList<String>();

        Context mContext;

        public VehicleListAdapter(Context mContext, ArrayList<String> alCardNO, ArrayList<String> alVehicleNO, ArrayList<String> alVehicleType, ArrayList<String> alFuelType, ArrayList<String> alTankCapacity) {

            this.mContext = mContext;
            this.alCardNO = alCardNO;
            this.alVehicleNO = alVehicleNO;
            this.alVehicleType = alVehicleType;
            this.alFuelType = alFuelType;
            this.alTankCapacity = alTankCapacity;
        }

        @Override
        public int getCount() {
            return alCardNO.size();
        }

        @Override
        public Object getItem(int position) {
            return alCardNO.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since rows have no other key.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Rows are reused, so a view is inflated and its text view cached in a ViewHolder tag
            // only when no recycled view is passed in.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_vehicle, null);
                holder = new ViewHolder();

                holder.tvVehicleName = (TextView) convertView.findViewById(R.id.tv1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvVehicleName.setText(alCardNO.get(position));

            // A new listener is set on every bind, so a recycled row opens the details for its
            // current position, not the one it was first built for.
            holder.tvVehicleName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    chooserDialog = new Dialog(getActivity());
                    chooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    chooserDialog.setContentView(R.layout.dialogvehicledetail);
                    // Touching outside or pressing back does not close it; only btnYes or ivCancel
                    // does.
                    chooserDialog.setCancelable(false);

                    TextView tvTitle = (TextView) chooserDialog.findViewById(R.id.tvTitle);
                    // The title is hidden with INVISIBLE, not GONE, so it still takes its space in
                    // the layout.
                    tvTitle.setVisibility(View.INVISIBLE);

                    // tvValue1 to tvValue5 show, in order, the card, vehicle number, vehicle type,
                    // fuel type and tank capacity from the same position.
                    TextView tvValue1 = (TextView) chooserDialog.findViewById(R.id.tvValue1);
                    tvValue1.setText(alCardNO.get(position));

                    TextView tvValue2 = (TextView) chooserDialog.findViewById(R.id.tvValue2);
                    tvValue2.setText(alVehicleNO.get(position));

                    TextView tvValue3 = (TextView) chooserDialog.findViewById(R.id.tvValue3);
                    tvValue3.setText(alVehicleType.get(position));

                    TextView tvValue4 = (TextView) chooserDialog.findViewById(R.id.tvValue4);
                    tvValue4.setText(alFuelType.get(position));

                    TextView tvValue5 = (TextView) chooserDialog.findViewById(R.id.tvValue5);
                    tvValue5.setText(alTankCapacity.get(position));

                    TextView btnYes = (TextView) chooserDialog.findViewById(R.id.btnYes);
                    btnYes.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            chooserDialog.dismiss();
                        }
                    });

                    ImageView ivCancel = (ImageView) chooserDialog.findViewById(R.id.ivCancel);
                    ivCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            chooserDialog.dismiss();

                        }
                    });
                    chooserDialog.show();
                }
            });
            return convertView;
        }

        /**
         * Caches the row's text view so a reused row skips findViewById; only tvVehicleName is
         * assigned.
         */
        private class ViewHolder {
            TextView btnViewDetailk;
            TextView tvVehicleName;
        }
    }
}
