/*
 * Lets the user move an amount from the first card on their account to one of their other cards.
 * onCreateView starts ClsGetCardDetail, which fetches the card list, keeps the first card as the
 * source and fills the spinner with the rest. Selecting a spinner item stores the matching card
 * code. onClick validates the choice and the amount, then runs ClsFundTransfer, which sends the
 * transfer and splits the decrypted reply into stan, bal, datetime and u_name. On status 00
 * migrate hands those values to the success activity and closes this one; status 98 forces a new
 * login, and other statuses show a message.
 */
package com.veldanor.View;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldanor.R;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.main.ActivitySuccessfullScreen;
import com.veldanor.main.LoginActivity;
import com.veldanor.utils.AES;
import com.veldanor.utils.ConstantDeclaration;
import com.veldanor.utils.Log;
import com.veldanor.utils.SaveUtils;
import com.veldanor.utils.ServiceHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class Fragment_FundTransfer extends Fragment implements View.OnClickListener {

    View rootView;
    TextView tvFromCard, btnSubmit;
    EditText etdAmount;
    Spinner spinToCard;
    /**
     * Static, so it keeps the name pair from the last successful transfer beyond this fragment's
     * life; element 1 is the text after the equals sign.
     */
    public static String[] u_name;
    String strSelectedCard;
    /**
     * Trimmed amount text from the last submit, kept in a static field; the request itself
     * re-reads the EditText rather than this copy.
     */
    public static String am;

    ArrayAdapter<String> adapter;

    /**
     * alCardNo and alCardcode hold every card in reply order and match by index. The To lists hold
     * the same pairs without the first card, matching the spinner's positions.
     */
    ArrayList<String> alCardNo = new ArrayList<>();
    ArrayList<String> alToCardNo = new ArrayList<>();
    ArrayList<String> alCardcode = new ArrayList<>();
    ArrayList<String> alToCardcode = new ArrayList<>();
    /**
     * Each array is a key=value piece split on '='. ClsFundTransfer fills them on status 00, and
     * migrate reads them.
     */
    String[] stan, bal, datetime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment__fund_transfer, container, false);

        ActivityHomeScreen.whichFragment = "SENDMONEY_SCREEN";

        setUpWidgets();

        // The spinner has no adapter until this task's onPostExecute, so no card can be selected
        // before the list arrives.
        new ClsGetCardDetail().execute();

        spinToCard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The position indexes alToCardcode because the spinner adapter is built over
                // alToCardNo, which is filled in the same order.
                strSelectedCard = alToCardcode.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return rootView;
    }

    private void setUpWidgets() {

        tvFromCard = (TextView) rootView.findViewById(R.id.tvFromCard);
        spinToCard = (Spinner) rootView.findViewById(R.id.spinToCard);
        etdAmount = (EditText) rootView.findViewById(R.id.etdAmount);

        btnSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                try {
                    // strSelectedCard stays null until the spinner reports a selection, for
                    // example when the card list failed to load. Only the exact texts 0 and . are
                    // rejected as amounts; any other text is parsed later in the request.
                    if (strSelectedCard == null)
                        ConstantDeclaration.showMessageDialog(getActivity(), "Please select To Card !");
                    else if (etdAmount.getText().toString().trim().isEmpty())
                        ConstantDeclaration.showMessageDialog(getActivity(), "Please enter amount !");
                    else if (etdAmount.getText().toString().trim().equalsIgnoreCase("0") || etdAmount.getText().toString().trim().equals("."))
                        ConstantDeclaration.showMessageDialog(getActivity(), "Please enter valid amount !");
                    else {
                        am = etdAmount.getText().toString().trim();
                        new ClsFundTransfer().execute();
                    }
                } catch (Exception e) {
                    // Any exception during validation is reported as a missing To card.
                    ConstantDeclaration.showMessageDialog(getActivity(), "Please select To Card !");
                }
                break;
        }
    }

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
     * Element 1 of each array is the value after '='. A piece like STAN= splits to a single
     * element and is sent as an empty string. Called only from the status 00 branch.
     */
    private void migrate() {
        Intent intent = new Intent(getActivity(), ActivitySuccessfullScreen.class);
        intent.putExtra("WHICH_SCREEN", "FundTransfer");

        if (stan.length > 1)
            intent.putExtra("STAN", "" + stan[1]);
        else
            intent.putExtra("STAN", "");


        if (bal.length > 1)
            intent.putExtra("BAL", "" + bal[1]);
        else
            intent.putExtra("BAL", "");

        if (datetime.length > 1)
            intent.putExtra("DATETIME", "" + datetime[1]);
        else
            intent.putExtra("DATETIME", "");

        startActivity(intent);
        // Finishing the host activity means back from the success screen does not return here.
        getActivity().finish();
    }

    private class ClsFundTransfer extends AsyncTask<String, Void, String> {

        /**
         * Base URL for this task instance; each submit builds a new task, so the parameters are
         * appended only once.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=TRANSFER";

        private ProgressDialog dialog;
        String jsonStr;
        String status, message, originalMessage, errormsg;
        String[] response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            try {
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

                // AMOUNT is sent as a whole number of hundredths: 12.5 times 100 is 1250.0, and
                // Math.round gives 1250. The source card is alCardcode.get(0). If the card list is
                // empty this throws, the outer catch returns null, and onPostExecute shows
                // nothing. The record, including the GUID constant, is encrypted with the stored
                // transaction key.
                URL = URL + "&MOBILENO=" + FragmentLoginScreen.mb_no + "&Msg=" + AES.encrypt("MOBILENO=" + FragmentLoginScreen.mb_no + "|FROMCardNo=" + alCardcode.get(0) + "|TOCardNo=" + strSelectedCard + "|AMOUNT=" + (Math.round(Double.parseDouble(etdAmount.getText().toString().trim()) * 100)) + "|TRANTYPE=TRANSFER" + "|GUID=" + ConstantDeclaration.GUID, SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                // Making a request to url and getting response
                jsonStr = sh.makeServiceCall(getActivity(), URL, 1);

                Log.e("Response: ", "> " + jsonStr);

                // A null reply is only logged; the null result then makes onPostExecute dismiss
                // the dialog without any message.
                if (jsonStr != null) {
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        Log.e("here", "here");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ConstantDeclaration.showMessageDialog(getActivity(), "Something went wrong !");
                            }
                        });
                    } else {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();
                            if (status.equals("00")) {
                                message = jsonObj.get("Msg").toString();
                                originalMessage = AES.decrypt(message, ConstantDeclaration.AES_KEY);

                                // The decrypted reply is pipe-separated key=value fields. Indexes
                                // 0, 2, 3 and 4 are used and index 1 is skipped. Fewer than five
                                // fields throws, and the catch leaves the later arrays unset.
                                response = originalMessage.split("\\|");

                                stan = response[0].split("\\=");
                                bal = response[2].split("\\=");
                                datetime = response[3].split("\\=");
                                u_name = response[4].split("\\=");

                            } else {
                                // Non-success replies carry plain error text in Msg, which
                                // onPostExecute shows as it is.
                                errormsg = jsonObj.get("Msg").toString();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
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
                        // Status 98 forces logout. Every status other than 00 and 98 shows the
                        // server's error text.
                        if (status.equals("00")) {
                            migrate();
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
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the user's cards. ClsFundTransfer depends on its result, because it reads alCardcode
     * and strSelectedCard.
     */
    private class ClsGetCardDetail extends AsyncTask<String, Void, String> {

        private String URL = ConstantDeclaration.url + "?TxnType=GETCARDDET";

        private ProgressDialog dialog;
        String jsonStr, message, status, originalMessage, errormsg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            try {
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

                URL = URL + "&MOBILENO=" + FragmentLoginScreen.mb_no + "&Msg=" + AES.encrypt("MobileNo=" + FragmentLoginScreen.mb_no, SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                // Making a request to url and getting response
                jsonStr = sh.makeServiceCall(getActivity(), URL, 1);

                Log.e("Response: ", "> " + jsonStr);

                if (jsonStr != null) {
                    if (jsonStr.contains("<!DOCTYPE html>")) {
                        Log.e("here", "here");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ConstantDeclaration.showMessageDialog(getActivity(), "Something went wrong !");
                            }
                        });
                    } else {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();
                            if (status.equals("00")) {
                                message = jsonObj.get("Msg").toString();
                                originalMessage = AES.decrypt(message, ConstantDeclaration.AES_KEY);
                                // The reply is a comma-separated list of cards, each written as
                                // code|number. For C1|1111,C2|2222 the all-card lists get both
                                // pairs, while the To lists get only C2 and 2222 because the
                                // second loop starts at 1. An entry without '|' throws, and the
                                // catch keeps whatever was added before it.
                                String[] list = originalMessage.split(",");
                                for (int i = 0; i < list.length; i++) {

                                    alCardcode.add(list[i].split("\\|")[0]);
                                    alCardNo.add(list[i].split("\\|")[1]);
                                }
                                for (int j = 1; j < list.length; j++) {
                                    alToCardcode.add(list[j].split("\\|")[0]);
                                    alToCardNo.add(list[j].split("\\|")[1]);
                                }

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
                        if (status.equals("00")) {
                            // The first card is shown as the fixed source. With a single card the
                            // spinner is empty and no destination can be picked.
                            tvFromCard.setText(alCardNo.get(0));
                            adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_textview, android.R.id.text1, alToCardNo);
                            adapter.setDropDownViewResource(R.layout.custom_spinner);
                            spinToCard.setAdapter(adapter);
                        } else if (status.equals("01")) {
                            // Errors here show fixed text instead of errormsg, and an unrecognised
                            // status shows an empty message.
                            ConstantDeclaration.showMessageDialog(getActivity(), "Transaction failed\n please try again !");
                        } else if (status.equals("03")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), "Transaction failed\n please try again !");
                        } else if (status.equals("04")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), "Transaction failed\n please try again !");
                        } else if (status.equals("98")) {
                            userSessionExipred();
                        } else {
                            ConstantDeclaration.showMessageDialog(getActivity(), "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
