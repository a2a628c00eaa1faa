/*
 * Shows a paged list of the user's transactions for one category chosen by the caller, fetched
 * from the server in encrypted form. onCreateView reads the category from the OPTION argument and,
 * when online, starts GetTransactionHistory, whose request carries the field code; a footer button
 * starts GetMoreTransactionHistory, which sends more_code instead. Both tasks decrypt a
 * comma-separated reply into transationsList and rebuild TransactionListAdapter, whose getView
 * splits each record on pipes and also sets more_code from the list's last record. Each task hands
 * its outcome to onPostExecute through the shared status field, which doInBackground must set
 * first; status 98 leads to userSessionExipred.
 */
package com.veldanor.transactionhistory;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldanor.R;
import com.veldanor.View.Fragment_Receipt;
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

/**
 * Acts as the item-click listener of the transaction list, which opens a receipt, and as the click
 * listener for the two chooser dialog views handled in onClick.
 */
public class FragmentSendMoneyTransactionHistory extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener{

    private ImageView imgTitle;
    private TextView txtTitle;
    ListView listOfTransaction;
    View view;
    /**
     * Text of the latest message dialog; both tasks and their UI runnables write it just before
     * each showMessageDialog call.
     */
    String MESSAGE;
    ProgressBar pbProcessing;
    TextView txtNoData;
    ConnectionDetector cd;
    /**
     * Rechecked before every fetch, once in onCreateView and again on each Load more tap.
     */
    Boolean isInternetPresent = false;
    String customerId;
    /**
     * Raw reply of the most recent request, shared by both tasks; each task overwrites it with its
     * own reply.
     */
    String jsonStr;
    /**
     * status is set by doInBackground from the reply's status field and read later on the UI
     * thread by onPostExecute: 00 carries records, 01 means none, 98 opens the session-expired
     * dialog, and any other value shows a generic error.
     */
    String status, originalMessage, message;
    Bundle bundle;
    /**
     * Every record loaded so far, one entry per row. The adapter is handed this same list object
     * rather than a copy, so rows appended here show up once a new adapter is set over it.
     */
    ArrayList<String> transationsList = new ArrayList<>();
    /**
     * Paging value for the first request; nothing in this file changes it, so that request always
     * sends CODE=0.
     */
    long code = 0;
    /**
     * Paging value for Load more, taken from the first field of the list's last record each time
     * getView binds a row.
     */
    long more_code = 0;
    /**
     * Scratch arrays: transactions holds one reply split on commas, singleTransaction one record
     * split on pipes, and forCode the last record split on pipes.
     */
    String[] transactions, singleTransaction, forCode;
    /**
     * Category label from the OPTION argument; it decides both whether the first fetch starts and
     * which TRANTYPE list each request carries.
     */
    String option;
    Dialog chooserDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflation must come first, because setUpViews looks up its views inside this view.
        view = inflater.inflate(R.layout.fragment_transaction_history, null, false);
        setUpViews();
        bundle = getArguments();
        // Requires an arguments bundle; the OPTION value must match one of the seven labels
        // checked below for any fetch to start.
        option = bundle.getString("OPTION");
        // The customer id must be loaded before a task starts, since doInBackground embeds it in
        // the encrypted request message.
        getDataFromDatabase();
        // Starts from an empty list each time the view is created, so records from an earlier view
        // of this fragment are not shown twice.
        transationsList.clear();
        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            try{
                // Only the spinner shows while the first page loads; the list or the empty text is
                // brought back by the task's UI runnable.
                listOfTransaction.setVisibility(View.GONE);
                txtNoData.setVisibility(View.GONE);
                pbProcessing.setVisibility(View.VISIBLE);
                // Labels are compared ignoring case; any other label starts no request and leaves
                // the spinner showing.
                if (option.equalsIgnoreCase("All transactions") || option.equalsIgnoreCase("Pay Auto / Taxi")|| option.equalsIgnoreCase("Pay Merchant") ||
                        option.equalsIgnoreCase("Send/Receive Money") || option.equalsIgnoreCase("Top Up") || option.equalsIgnoreCase("Bank Transfer") || option.equalsIgnoreCase("Add Money")) {
                    new GetTransactionHistory().execute();
                }
            }catch (Exception e){}
        } else {
            // Offline on open, nothing is fetched and only this dialog is shown.
            MESSAGE = "No internet connection!";
            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
        }
        return view;
    }

    private void getDataFromDatabase() {

        // customerId goes into the plaintext of every request in both tasks as CID=.
        customerId = SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(), "CUSTOMER_ID", null);
    }

    @SuppressLint("SetTextI18n")
    private void setUpViews() {

        pbProcessing = (ProgressBar) view.findViewById(R.id.pbProcessing);
        txtNoData = (TextView) view.findViewById(R.id.txtNoData);
        listOfTransaction = (ListView) view.findViewById(R.id.listOfTransaction);
        // Taps on rows go to onItemClick in this fragment.
        listOfTransaction.setOnItemClickListener(this);

        // Load more is a footer view, so it sits after the last record and scrolls with the list;
        // it is attached here, before any adapter is set.
        Button btnLoadMore = new Button(getActivity());
        btnLoadMore.setText("Load more");
        btnLoadMore.setBackgroundColor(Color.parseColor("#00B8B5"));
        btnLoadMore.setTextColor(Color.parseColor("#FFFFFF"));
        listOfTransaction.addFooterView(btnLoadMore);
        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked per tap, so a tap while offline shows only a dialog and
                // starts no task.
                cd = new ConnectionDetector(getActivity());
                isInternetPresent = cd.isConnectingToInternet();
                try {
                    if (isInternetPresent) {
                        // Each tap starts a new task, which sends the current more_code as set by
                        // the adapter from the last loaded record.
                        new GetMoreTransactionHistory().execute();
                    } else {
                        MESSAGE = "No internet connection !";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the first page: builds and sends the request on a worker thread, renders the 00 and 01
     * replies there by posting runnables with runOnUiThread, and leaves status for onPostExecute
     * to act on.
     */
    private class GetTransactionHistory extends AsyncTask<String, Void, String> {

        /**
         * URL belongs to one task instance and doInBackground appends the query to it once; since
         * an AsyncTask can be executed only once, every fetch uses a new task.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=THBYCRITERIA";

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            pbProcessing.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            String s = null;
            try {
                ServiceHandler sh = new ServiceHandler();
                try {
                    // Every category builds the same message, CID, CODE, TRANTYPE and GUID joined
                    // with pipes, encrypts it with the stored transaction key and sends it with
                    // the mobile number; only the TRANTYPE list differs. For Top Up the plaintext
                    // reads CID=<id>|CODE=0|TRANTYPE=03,04|GUID=<guid>.
                    if (option.equalsIgnoreCase("All transactions")) {
                        URL = URL + "&MOBILENO=" + SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(), "MOBILE_NUMBER", null) + "&Msg=" + AES.encrypt("CID=" + customerId + "|CODE=" + code + "|TRANTYPE=01,02,03,04,05,07,12,15,14|GUID=" + ConstantDeclaration.GUID, SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                    } else if (option.equalsIgnoreCase("Send/Receive Money")) {
                        URL = URL + "&MOBILENO=" + SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(), "MOBILE_NUMBER", null) + "&Msg=" + AES.encrypt("CID=" + customerId + "|CODE=" + code + "|TRANTYPE=01,07|GUID=" + ConstantDeclaration.GUID, SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                    } else if (option.equalsIgnoreCase("Add Money")) {
                        URL = URL + "&MOBILENO=" + SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(), "MOBILE_NUMBER", null) + "&Msg=" + AES.encrypt("CID=" + customerId + "|CODE=" + code + "|TRANTYPE=02|GUID=" + ConstantDeclaration.GUID, SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                    } else if (option.equalsIgnoreCase("Pay Auto / Taxi")) {
                        URL = URL + "&MOBILENO=" + SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(), "MOBILE_NUMBER", null) + "&Msg=" + AES.encrypt("CID=" + customerId + "|CODE=" + code + "|TRANTYPE=05|GUID=" + ConstantDeclaration.GUID, SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                    } else if (option.equalsIgnoreCase("Pay Merchant")) {
                        URL = URL + "&MOBILENO=" + SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(), "MOBILE_NUMBER", null) + "&Msg=" + AES.encrypt("CID=" + customerId + "|CODE=" + code + "|TRANTYPE=12|GUID=" + ConstantDeclaration.GUID, SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                    } else if (option.equalsIgnoreCase("Bank Transfer")) {
                        URL = URL + "&MOBILENO=" + SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(), "MOBILE_NUMBER", null) + "&Msg=" + AES.encrypt("CID=" + customerId + "|CODE=" + code + "|TRANTYPE=14|GUID=" + ConstantDeclaration.GUID, SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                    } else if (option.equalsIgnoreCase("Top Up")) {
                        URL = URL + "&MOBILENO=" + SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(), "MOBILE_NUMBER", null) + "&Msg=" + AES.encrypt("CID=" + customerId + "|CODE=" + code + "|TRANTYPE=03,04|GUID=" + ConstantDeclaration.GUID, SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                    }
                    Log.e("TR URL", "" + URL);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Blocks this worker thread until ServiceHandler returns the reply body.
                jsonStr = sh.makeServiceCall(getActivity(), URL, 1);
                Log.e("Response: ", "> " + jsonStr);
                // An HTML page in place of JSON is treated as a server error and reported in the
                // empty-text view instead of the list.
                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void run() {
                            listOfTransaction.setVisibility(View.GONE);
                            txtNoData.setVisibility(View.VISIBLE);
                            txtNoData.setText("Something went wrong !");
                            pbProcessing.setVisibility(View.GONE);
                        }
                    });
                } else {
                    if (jsonStr != null) {
                        try {
                            // The reply is a JSON object with a status field and, for status 00, a
                            // Msg field holding the encrypted records.
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();
                            if (status.equals("00")) {
                                message = jsonObj.get("Msg").toString();
                                // Replies are decrypted with the app-wide AES_KEY, not with the
                                // per-user transaction key that encrypted the request.
                                originalMessage = AES.decrypt(message, ConstantDeclaration.AES_KEY);
                                Log.e("originalMessage", originalMessage);
                                // Records are separated by commas and fields by pipes; a decrypted
                                // 12|d1|A|Cr|5,11|d2|B|Dr|3 becomes the two entries 12|d1|A|Cr|5
                                // and 11|d2|B|Dr|3.
                                transactions = originalMessage.split("\\,");
                                for (int i = 0; i < transactions.length; i++) {
                                    transationsList.add(transactions[i]);
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pbProcessing.setVisibility(View.GONE);
                                        txtNoData.setVisibility(View.GONE);
                                        listOfTransaction.setVisibility(View.VISIBLE);
                                        // A new adapter is built over the shared list on every
                                        // load rather than notifying the old one.
                                        TransactionListAdapter transactionListAdapter = new TransactionListAdapter(getActivity(), transationsList);
                                        listOfTransaction.setAdapter(transactionListAdapter);
                                    }
                                });

                            } else if (status.equals("01")) {
                                // 01 means the server holds no matching records, so the empty-text
                                // view replaces the list.
                                getActivity().runOnUiThread(new Runnable() {
                                    @SuppressLint("SetTextI18n")
                                    @Override
                                    public void run() {
                                        listOfTransaction.setVisibility(View.GONE);
                                        txtNoData.setVisibility(View.VISIBLE);
                                        txtNoData.setText("No records !");
                                        pbProcessing.setVisibility(View.GONE);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong!";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    }
                }
                // The raw reply becomes the task result; onPostExecute only tests it for null and
                // then reads status.
                s = jsonStr;
            } catch (Exception e) {
            }
            return s;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Runs on the UI thread after doInBackground; 00 and 01 were already rendered there,
            // so only 98, unknown codes and a null result lead to new UI here.
            super.onPostExecute(result);
            try {
                pbProcessing.setVisibility(View.GONE);
                if (result != null) {
                    try {
                        if (status.equals("00")) {
                            pbProcessing.setVisibility(View.GONE);
                        } else if (status.equals("01")) {
                        } else if(status.equals("98")){
                            // 98 ends the session and sends the user back to log in.
                            userSessionExipred();
                        } else {
                            MESSAGE = "Something went wrong!";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that gave no status says so in place of the list.
                        txtNoData.setVisibility(View.VISIBLE);
                        txtNoData.setText("Something went wrong !");
                    }
                } else {
                    // A null result comes from a call that returned nothing or from any exception
                    // in doInBackground before the reply was stored; both are reported as a
                    // timeout.
                    MESSAGE = "Request timed out \n please try again !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches the page after more_code and appends it to the list already shown. Unlike the first
     * load it blocks the screen with a modal progress dialog, keeps the list visible on errors,
     * and reports an empty page in a dialog instead of the empty-text view.
     */
    private class GetMoreTransactionHistory extends AsyncTask<String, Void, String> {

        private String URL = ConstantDeclaration.url + "?TxnType=THBYCRITERIA";
        /**
         * Created in onPreExecute and dismissed in onPostExecute.
         */
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                // Not cancelable, so the user waits for this page to finish before tapping again.
                dialog.setCancelable(false);
                dialog.show();
            }catch (Exception e){}
        }

        @Override
        protected String doInBackground(String... arg0) {
            String s = null;
            try {
                ServiceHandler sh = new ServiceHandler();
                try {
                    if (option.equalsIgnoreCase("All transactions")) {
                        // Same message layout as the first load, but CODE carries more_code; if
                        // the last shown record is 1234|..., the plaintext holds CODE=1234.
                        URL = URL + "&MOBILENO=" + SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(), "MOBILE_NUMBER", null) + "&Msg=" + AES.encrypt("CID=" + customerId + "|CODE=" + more_code + "|TRANTYPE=01,02,03,04,05,07,12,15,14|GUID=" + ConstantDeclaration.GUID, SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                    } else if (option.equalsIgnoreCase("Send/Receive Money")) {
                        URL = URL + "&MOBILENO=" + SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(), "MOBILE_NUMBER", null) + "&Msg=" + AES.encrypt("CID=" + customerId + "|CODE=" + more_code + "|TRANTYPE=01,07|GUID=" + ConstantDeclaration.GUID, SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                    } else if (option.equalsIgnoreCase("Add Money")) {
                        URL = URL + "&MOBILENO=" + SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(), "MOBILE_NUMBER", null) + "&Msg=" + AES.encrypt("CID=" + customerId + "|CODE=" + more_code + "|TRANTYPE=02|GUID=" + ConstantDeclaration.GUID, SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                    } else if (option.equalsIgnoreCase("Pay Auto / Taxi")) {
                        URL = URL + "&MOBILENO=" + SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(), "MOBILE_NUMBER", null) + "&Msg=" + AES.encrypt("CID=" + customerId + "|CODE=" + more_code + "|TRANTYPE=05|GUID=" + ConstantDeclaration.GUID, SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                    } else if (option.equalsIgnoreCase("Pay Merchant")) {
                        URL = URL + "&MOBILENO=" + SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(), "MOBILE_NUMBER", null) + "&Msg=" + AES.encrypt("CID=" + customerId + "|CODE=" + more_code + "|TRANTYPE=12|GUID=" + ConstantDeclaration.GUID, SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                    } else if (option.equalsIgnoreCase("Bank Transfer")) {
                        URL = URL + "&MOBILENO=" + SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(), "MOBILE_NUMBER", null) + "&Msg=" + AES.encrypt("CID=" + customerId + "|CODE=" + more_code + "|TRANTYPE=14|GUID=" + ConstantDeclaration.GUID, SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                    } else if (option.equalsIgnoreCase("Top Up")) {
                        URL = URL + "&MOBILENO=" + SaveUtils.getUserMobileNumber("PREFERENCE", getActivity(), "MOBILE_NUMBER", null) + "&Msg=" + AES.encrypt("CID=" + customerId + "|CODE=" + more_code + "|TRANTYPE=03,04|GUID=" + ConstantDeclaration.GUID, SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reply handling mirrors the first load, except that on an HTML error page the
                // records already loaded stay visible.
                jsonStr = sh.makeServiceCall(getActivity(), URL, 1);

                if (jsonStr.contains("<!DOCTYPE html>")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MESSAGE = "Something went wrong !";
                            ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            listOfTransaction.setVisibility(View.VISIBLE);
                            txtNoData.setVisibility(View.GONE);
                            pbProcessing.setVisibility(View.GONE);
                        }
                    });
                } else {
                    if (jsonStr != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            status = jsonObj.get("status").toString();
                            if (status.equals("00")) {
                                message = jsonObj.get("Msg").toString();
                                originalMessage = AES.decrypt(message, ConstantDeclaration.AES_KEY);
                                // Only the split happens on the worker thread; the entries are
                                // appended in the runnable below.
                                transactions = originalMessage.split("\\,");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The shown list's records are added here, on the UI
                                        // thread, as the adapter that reads them is replaced.
                                        for (int i = 0; i < transactions.length; i++) {
                                            transationsList.add(transactions[i]);
                                        }
                                        pbProcessing.setVisibility(View.GONE);
                                        txtNoData.setVisibility(View.GONE);
                                        listOfTransaction.setVisibility(View.VISIBLE);
                                        TransactionListAdapter transactionListAdapter = new TransactionListAdapter(getActivity(), transationsList);
                                        listOfTransaction.setAdapter(transactionListAdapter);
                                    }
                                });

                            } else if (status.equals("01")) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 01 on a later page means there is nothing past the last
                                        // loaded record; the rows already shown stay in place.
                                        MESSAGE = "No more records !";
                                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                                        listOfTransaction.setVisibility(View.VISIBLE);
                                        txtNoData.setVisibility(View.GONE);
                                        pbProcessing.setVisibility(View.GONE);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MESSAGE = "Something went wrong!";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        });
                    }
                }
                s = jsonStr;
            } catch (Exception e) {
            }
            return s;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try {
                // The progress dialog is dismissed on every outcome, as the first statement in
                // this try.
                dialog.dismiss();
                pbProcessing.setVisibility(View.GONE);
                if (result != null) {
                    if (status.equals("00")) {
                        pbProcessing.setVisibility(View.GONE);
                    } else if (status.equals("01")) {
                    } else if (status.equals("98")){
                        userSessionExipred();
                    } else {
                        MESSAGE = "Something went wrong!";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    }
                } else {
                    MESSAGE = "Request timed out \n please try again !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Binds each record string to a row showing its description, signed amount and date; it keeps
     * a reference to the list it is given.
     */
    public class TransactionListAdapter extends BaseAdapter {

        /**
         * Shadows the fragment's list of the same name; the constructor replaces this initial
         * empty list with the caller's.
         */
        ArrayList<String> transationsList = new ArrayList<>();
        Context mContext;

        public TransactionListAdapter(Context context, ArrayList<String> transationsList) {

            this.transationsList = transationsList;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return transationsList.size();
        }

        @Override
        public Object getItem(int position) {
            return transationsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The ViewHolder stored as the row's tag spares repeated findViewById calls when a
            // recycled row is bound again.
            final ViewHolder holder;
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_transaction_history_item, null);
                holder = new ViewHolder();
                holder.txtDescription = (TextView) convertView.findViewById(R.id.txtDescription);
                holder.txtAmount = (TextView) convertView.findViewById(R.id.txtAmount);
                holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Record fields by index: 0 paging code, 1 date, 2 description, 3 Cr or Dr, 4 amount.
            // A record with fewer than five pipe-separated fields throws here.
            singleTransaction = transationsList.get(position).toString().split("\\|");
            holder.txtDescription.setText("" + singleTransaction[2]);
            // Cr shows the amount in teal with a plus and Dr in red with a minus; fields Dr and
            // 250 display as "- 250". Any other value shows the bare amount.
            if (singleTransaction[3].equalsIgnoreCase("Cr")) {
                holder.txtAmount.setTextColor(Color.parseColor("#00B8B5"));
                holder.txtAmount.setText("+ " + singleTransaction[4]);
            } else if (singleTransaction[3].equalsIgnoreCase("Dr")) {
                holder.txtAmount.setTextColor(Color.parseColor("#e22319"));
                holder.txtAmount.setText("- " + singleTransaction[4]);
            } else {
                holder.txtAmount.setText("" + singleTransaction[4]);
            }
            holder.txtDate.setText("" + singleTransaction[1]);
            // The code of the last loaded transaction is the paging cursor for "Load more"
            forCode = transationsList.get((transationsList.size() - 1)).toString().split("\\|");
            // Recomputed on every bound row, so after an append it follows the new last record; a
            // last record of 987|... sets more_code to 987. A first field that is not a number
            // throws NumberFormatException.
            more_code = Long.parseLong(forCode[0]);
            return convertView;
        }

        private class ViewHolder {
            TextView txtDescription, txtAmount, txtDate, txtTranType;
        }

    }

    /**
     * Position maps straight to an index in transationsList because the list has no header views.
     * The tapped record is passed, pipes intact, as the TXNLIST extra to the screen started here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        singleTransaction = transationsList.get(position).toString().split("\\|");
        String txn = transationsList.get(position).toString();
        Intent i = new Intent(getActivity(), Fragment_Receipt.class);
        i.putExtra("TXNLIST", txn);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Both the cancel view and the confirm view only close chooserDialog; any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.cancelDialogView:
                chooserDialog.dismiss();
                break;
            case R.id.txtConfirm:
                chooserDialog.dismiss();
                break;
        }
    }

    /**
     * Shows a message that cannot be cancelled, so OK is the only way out: it logs the user out
     * through ActivityHomeScreen.session, opens LoginActivity and finishes the host activity.
     */
    private void userSessionExipred() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setCancelable(false);

        // A TextView as the dialog's custom view gives centered text with extra top padding in
        // place of a standard message.
        TextView msg=new TextView(getActivity());
        msg.setText("Session expired\nYou will need to login again !");
        msg.setPadding(10, 35, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);

        builder.setView(msg);

        builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityHomeScreen.session.logoutUser();
                Intent intent=new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                // Finishing the host activity removes the history screen from the back stack, so
                // Back from the login screen does not return to it.
                getActivity().finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
