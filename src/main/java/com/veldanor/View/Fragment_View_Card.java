/*
 * Lists the user's cards from a remote service and offers three actions on each row: rename,
 * balance query and block. onCreateView checks connectivity once and starts ClsGetCardDetail. That
 * task sends the mobile number with an AES-encrypted payload, splits the decrypted reply into
 * index-aligned code and number lists, and binds VehicleListAdapter to the numbers. Each row's
 * buttons start ClsChangeNickName, ClsBalanceEnquiry or, after confirmDialog, ClsBlockCard, each
 * with the code from alCardcode at that row's position. All four tasks show a progress dialog,
 * call the service in the background, then act on the reply's status code, where "98" leads to
 * userSessionExipred.
 */
package com.veldanor.View;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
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

public class Fragment_View_Card extends Fragment {
    /**
     * Shows card numbers; a new adapter is set on it after each successful card fetch.
     */
    ListView lstCard;
    /**
     * Holds the second pipe-separated field of each reply entry and is what the rows display;
     * index i matches index i of alCardcode.
     */
    ArrayList<String> alCardNo = new ArrayList<>();
    /**
     * Filled from the second reply entry onward, so its index i matches index i+1 of alCardNo.
     */
    ArrayList<String> alToCardNo = new ArrayList<>();
    /**
     * Holds the first pipe-separated field of each entry; a row position indexes this list to pick
     * the code sent in each row action.
     */
    ArrayList<String> alCardcode = new ArrayList<>();
    /**
     * Filled like alCardcode but from the second entry onward, so it runs one index behind
     * alCardcode.
     */
    ArrayList<String> alToCardcode = new ArrayList<>();
    ConnectionDetector cd;
    /**
     * Set once in onCreateView; the click handlers read this stored value and do not check
     * connectivity again.
     */
    Boolean isInternetPresent = false;
    View rootView;
    /**
     * Replaced on every nickname tap so the submit listener can dismiss the dialog that is
     * currently open.
     */
    Dialog chooserDialog;
    /**
     * Points at the text field of the latest nickname dialog; the submit listener reads it after
     * the dialog is dismissed.
     */
    EditText etNickname;
    /**
     * Set by ClsBalanceEnquiry to the two halves of the first reply field split on "=".
     */
    String[] bal;

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment.
     */
    public Fragment_View_Card() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_fragment__view__card, container, false);
        // Records "SENDMONEY_SCREEN" in ActivityHomeScreen's static whichFragment as the active
        // screen.
        ActivityHomeScreen.whichFragment = "SENDMONEY_SCREEN";
        cd = new ConnectionDetector(getActivity());
        // The only connectivity check made in this fragment; every later handler reuses the stored
        // result.
        isInternetPresent = cd.isConnectingToInternet();
        lstCard = (ListView) rootView.findViewById(R.id.lstCard);
        try {
            if (isInternetPresent) {
                // From HONEYCOMB on, the task goes to the thread-pool executor so it can run
                // alongside other tasks; older releases only have execute().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new ClsGetCardDetail().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new ClsGetCardDetail().execute();
                }
            } else {
                // No task is started here, so the list stays empty until the fragment is created
                // again.
                ConstantDeclaration.showMessageDialog(getActivity(), "No internet connection !");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @SuppressLint("SetTextI18n")
    private void confirmDialog(final String strPosition) {
        try {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            // The prompt cannot be closed with back or an outside tap, so the user must answer Yes
            // or No.
            builder.setCancelable(false);
            // A TextView serves as the dialog body so that padding, centring and text size can be
            // set.
            final TextView msg = new TextView(getActivity());
            msg.setText("Do you want to Block Card?");
            msg.setPadding(10, 35, 10, 10);
            msg.setGravity(Gravity.CENTER);
            msg.setTextSize(15);
            builder.setView(msg);
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Uses the connectivity result stored when the screen opened.
                                if (isInternetPresent) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        // strPosition carries the row position as a string, and
                                        // here it is parsed back to index alCardcode. Any caller
                                        // must pass a decimal int within the current list size.
                                        new ClsBlockCard(alCardcode.get(Integer.parseInt(strPosition))).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        new ClsBlockCard(alCardcode.get(Integer.parseInt(strPosition))).execute();
                                    }
                                } else {
                                    ConstantDeclaration.showMessageDialog(getActivity(), "No internet connection !");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel() only closes the prompt, and no request is sent.
                            dialog.cancel();
                        }
                    });
            android.app.AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* user alert*/
    private void userSessionExipred() {
        // Runs when a reply has status "98". The dialog cannot be cancelled, and Ok logs out
        // through the shared session object, then opens LoginActivity.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        final TextView msg = new TextView(getActivity());
        msg.setText("Session expired\nYou will need to login again !");
        msg.setPadding(10, 35, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);
        builder.setView(msg);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityHomeScreen.session.logoutUser();
                        Intent i = new Intent(getActivity(), LoginActivity.class);
                        startActivity(i);
                        // Finishing the host activity takes it off the back stack, so back does
                        // not return to the logged-out screen.
                        getActivity().finish();
                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fetches the card list. status is set in doInBackground and read in onPostExecute, which
     * AsyncTask makes visible across the two threads. Per-entry parsing fills the four fragment
     * lists directly.
     */
    private class ClsGetCardDetail extends AsyncTask<String, Void, String> {
        String jsonStr, message, status, originalMessage, errormsg;
        /**
         * doInBackground appends the query to this field. This is safe to do in place because an
         * AsyncTask instance can only be executed once.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=GETCARDDET";
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The dialog is indeterminate and cannot be cancelled until onPostExecute
                // dismisses it. If creating it throws, dialog stays null, and the dismiss call in
                // onPostExecute then throws into its outer catch, which skips all reply handling.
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
                ServiceHandler sh = new ServiceHandler();
                // MOBILENO goes in plain text, and Msg is "MobileNo=<number>" encrypted with the
                // stored transaction key. The reply is decrypted with ConstantDeclaration.AES_KEY
                // instead.
                URL = URL + "&MOBILENO=" + FragmentLoginScreen.mb_no
                        + "&Msg="
                        + AES.encrypt("MobileNo="
                        + FragmentLoginScreen.mb_no, SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                Log.e("SEND URL", "" + URL);
                jsonStr = sh.makeServiceCall(getActivity(), URL, 1);
                Log.e("Response: ", "> " + jsonStr);
                if (jsonStr != null) {
                    // A reply holding an HTML page counts as a server error. The dialog is posted
                    // to the UI thread because this code runs in the background. status stays null
                    // here, so in onPostExecute status.equals throws into the inner catch and no
                    // second dialog appears.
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
                            // If "status" is missing, get throws before the lists below are
                            // replaced, and the catch leaves the previous lists in place.
                            status = jsonObj.get("status").toString();
                            // New lists are made before the status is checked, so a non-"00"
                            // reply leaves them empty. An adapter already set on the list keeps
                            // the old alCardNo object, which this thread no longer changes.
                            alCardcode = new ArrayList<>();
                            alCardNo = new ArrayList<>();
                            alToCardcode = new ArrayList<>();
                            alToCardNo = new ArrayList<>();
                            if (status.equals("00")) {
                                message = jsonObj.get("Msg").toString();
                                originalMessage = AES.decrypt(message, ConstantDeclaration.AES_KEY);
                                Log.e("originalMessage", originalMessage);
                                // comma-separated entries, each "cardCode|cardNo|..."
                                String[] entries = originalMessage
                                        .split(",");
                                // For example, "C1|1111,C2|2222" gives alCardcode [C1, C2] and
                                // alCardNo [1111, 2222]. An entry without "|" makes split()[1]
                                // throw, so the lists are only partly filled and status stays
                                // "00".
                                for (int i = 0; i < entries.length; i++) {
                                    alCardcode.add(entries[i].split("\\|")[0]);
                                    alCardNo.add(entries[i].split("\\|")[1]);
                                }
                                // Starts at 1 and skips the first entry, so from the example above
                                // alToCardcode is [C2] and alToCardNo is [2222].
                                for (int i = 1; i < entries.length; i++) {
                                    alToCardcode.add(entries[i].split("\\|")[0]);
                                    alToCardNo.add(entries[i].split("\\|")[1]);
                                }
                            } else {
                                errormsg = jsonObj.get("Msg").toString();
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                // The raw reply is returned even after an HTML page or a parse error. In
                // onPostExecute the null check therefore only catches a failed network call.
                s = jsonStr;
            } catch (Exception e1) {
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The dialog is dismissed before any branch runs, so it closes whatever the
                // outcome.
                dialog.dismiss();
                if (result != null) {
                    try {
                        // The adapter wraps the alCardNo list built in this run, so row position p
                        // maps to alCardcode.get(p) from the same reply.
                        if (status.equals("00")) {
                            VehicleListAdapter adapter = new VehicleListAdapter(
                                    getActivity(), alCardNo);
                            lstCard.setAdapter(adapter);
                        } else if (status.equals("01")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), "Transaction failed\n please try again !");
                        } else if (status.equals("03")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), "Transaction failed\n please try again !");
                        } else if (status.equals("04")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), "Transaction failed\n please try again !");
                        } else if (status.equals("98")) {
                            // Status "98" is the only branch that ends the session.
                            userSessionExipred();
                        } else {
                            // Any other status shows a dialog with empty text.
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

    /**
     * Turns card numbers into rows with three action buttons. The buttons index the fragment's
     * alCardcode, not this adapter's list, so both must come from the same fetch.
     */
    public class VehicleListAdapter extends BaseAdapter {
        ArrayList<String> alCardNO = new ArrayList<>();
        Context mContext;

        public VehicleListAdapter(Context mContext, ArrayList<String> alCardNO) {
            this.mContext = mContext;
            // Keeps a reference to the caller's list, so the empty list created by the field
            // initializer is discarded.
            this.alCardNO = alCardNO;
        }

        public int getCount() {
            return alCardNO.size();
        }

        public Object getItem(int position) {
            return alCardNO.get(position);
        }

        public long getItemId(int position) {
            // A row's id is its position, because the strings have no id of their own.
            return position;
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            // A new row is inflated only when no recycled view is passed in. The holder stored as
            // the tag caches the four TextViews, so a reused row skips findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_card_detail, null);
                holder = new ViewHolder();
                holder.tvVehicleName = (TextView) convertView
                        .findViewById(R.id.tv1);
                holder.tvChangeNick = (TextView) convertView
                        .findViewById(R.id.tvChangeNick);
                holder.tvBalance = (TextView) convertView
                        .findViewById(R.id.tvBalance);
                holder.tvBlock = (TextView) convertView
                        .findViewById(R.id.tvBlock);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The row text is set on every call because a recycled view still shows the previous
            // row's number.
            holder.tvVehicleName.setText(alCardNO.get(position));

            // The listeners are set again on each call and replace those of a recycled view, so
            // each one captures the current position.
            holder.tvChangeNick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh dialog is built on each tap, and the chooserDialog and etNickname
                    // fields are overwritten with it.
                    chooserDialog = new Dialog(getActivity());
                    chooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    chooserDialog.setContentView(R.layout.dialog_nickname);
                    etNickname = (EditText) chooserDialog.findViewById(R.id.etNickname);
                    TextView btnSubmit = (TextView) chooserDialog.findViewById(R.id.btnSubmit);
                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog closes before validation, so an empty entry closes it as
                            // well and the user has to tap again.
                            chooserDialog.dismiss();
                            // Because of trim, text made only of spaces counts as empty, and only
                            // the trimmed text is sent.
                            if (etNickname.getText().toString().trim().isEmpty()) {
                                ConstantDeclaration.showMessageDialog(getActivity(), "Please enter Nickname !");
                            } else {
                                try {
                                    if (isInternetPresent) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                            new ClsChangeNickName(alCardcode.get(position), etNickname.getText().toString().trim()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        } else {
                                            new ClsChangeNickName(alCardcode.get(position), etNickname.getText().toString().trim()).execute();
                                        }
                                    } else {
                                        ConstantDeclaration.showMessageDialog(getActivity(), "No internet connection !");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
                    chooserDialog.show();
                }
            });
            holder.tvBalance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (isInternetPresent) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                // Sends the code at this row's position; the reply is shown in a
                                // dialog and does not change the list.
                                new ClsBalanceEnquiry(alCardcode.get(position)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                new ClsBalanceEnquiry(alCardcode.get(position)).execute();
                            }
                        } else {
                            ConstantDeclaration.showMessageDialog(getActivity(), "No internet connection !");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.tvBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is passed as a decimal string, and confirmDialog parses it back
                    // to index alCardcode.
                    confirmDialog(String.valueOf(position));
                }
            });
            return convertView;
        }

        /**
         * Caches the row's TextViews so getView does not look them up again for a recycled row.
         */
        private class ViewHolder {
            TextView tvVehicleName, tvBalance, tvChangeNick, tvBlock;
        }
    }

    /**
     * Sends a card code and a new nickname. On status "00" it starts a fresh ClsGetCardDetail so
     * the list is rebuilt from the server's data.
     */
    private class ClsChangeNickName extends AsyncTask<String, Void, String> {
        String jsonStr, message, status, originalMessage, errormsg, strCardCode, strNickName;
        String[] response;
        /**
         * Like the other tasks, it appends its query to this field once in doInBackground.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=NickName";
        private ProgressDialog dialog;

        public ClsChangeNickName(String strCardCode, String strNickName) {
            this.strCardCode = strCardCode;
            this.strNickName = strNickName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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
                ServiceHandler sh = new ServiceHandler();
                URL = URL + "&MOBILENO=" + FragmentLoginScreen.mb_no
                        + "&Msg="
                        + AES.encrypt("CARDNO=" + strCardCode + "|NickName=" + strNickName,
                        SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                Log.e("SEND URL", "" + URL);
                jsonStr = sh.makeServiceCall(getActivity(), URL, 1);
                Log.e("Response: ", "> " + jsonStr);
                if (jsonStr != null) {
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
                            if (status.equals("00")) {
                                message = jsonObj.get("Msg").toString();
                                // The reply is decrypted with the constant key, while the request
                                // was encrypted with the stored transaction key.
                                originalMessage = AES.decrypt(message, ConstantDeclaration.AES_KEY);
                                Log.e("originalMessage", originalMessage);
                                response = originalMessage.split("\\|");
                            } else {
                                errormsg = jsonObj.get("Msg").toString();
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                s = jsonStr;
            } catch (Exception ignored) {
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                try {
                    if (result != null) {
                        // The refresh task is started here in onPostExecute, which runs on the UI
                        // thread where an AsyncTask has to be started.
                        if (status.equals("00")) {
                            try {
                                // Reuses the connectivity result stored when the screen opened
                                // before starting the refresh.
                                if (isInternetPresent) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        new Fragment_View_Card.ClsGetCardDetail().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        new Fragment_View_Card.ClsGetCardDetail().execute();
                                    }
                                } else {
                                    ConstantDeclaration.showMessageDialog(getActivity(), "No internet connection !");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (status.equals("01")) {
                            // As in the card fetch, the failure statuses show a generic message
                            // here, not errormsg.
                            ConstantDeclaration.showMessageDialog(getActivity(), "Transaction failed\n please try again !");
                        } else if (status.equals("03")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), "Transaction failed\n please try again !");
                        } else if (status.equals("04")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), "Transaction failed\n please try again !");
                        } else if (status.equals("98")) {
                            userSessionExipred();
                        } else {
                            // An unknown status shows an empty message.
                            ConstantDeclaration.showMessageDialog(getActivity(), "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for the balance of one card code. The first pipe field of the decrypted reply is a
     * "name=value" pair, and its value is shown.
     */
    private class ClsBalanceEnquiry extends AsyncTask<String, Void, String> {
        String jsonStr, message, status, originalMessage, errormsg, strCardCode, strNickName;
        String[] response;
        private String URL = ConstantDeclaration.url + "?TxnType=BALENQR_RFID";
        private ProgressDialog dialog;

        public ClsBalanceEnquiry(String strCardCode) {
            this.strCardCode = strCardCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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
                ServiceHandler sh = new ServiceHandler();
                // Msg is "CARDNO=<code>" encrypted with the stored transaction key.
                URL = URL + "&MOBILENO=" + FragmentLoginScreen.mb_no
                        + "&Msg="
                        + AES.encrypt("CARDNO=" + strCardCode,
                        SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                Log.e("SEND URL", "" + URL);
                jsonStr = sh.makeServiceCall(getActivity(), URL, 1);
                Log.e("Response: ", "> " + jsonStr);
                if (jsonStr != null) {
                    // As in the card fetch, an HTML reply leaves status null, so onPostExecute
                    // shows no second dialog.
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
                            if (status.equals("00")) {
                                message = jsonObj.get("Msg").toString();
                                originalMessage = AES.decrypt(message, ConstantDeclaration.AES_KEY);
                                Log.e("originalMessage", originalMessage);
                                response = originalMessage.split("\\|");
                            } else {
                                errormsg = jsonObj.get("Msg").toString();
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                s = jsonStr;
            } catch (Exception ignored) {
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                try {
                    if (result != null) {
                        if (status.equals("00")) {
                            // For example, the decrypted reply "name=150.00|x" gives fields[0]
                            // "name=150.00", then bal ["name", "150.00"], and the dialog shows the
                            // rupee sign followed by 150.00. A first field without "=" makes
                            // bal[1] throw into the catch, and nothing is shown.
                            String[] fields = originalMessage
                                    .split("\\|");
                            bal = fields[0]
                                    .split("\\=");
                            ConstantDeclaration.showMessageDialog(getActivity(), "Balance = \u20B9" + bal[1]);
                        } else if (status.equals("01")) {
                            // Unlike the card fetch, the failure statuses here show the server's
                            // own Msg text from errormsg.
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        } else if (status.equals("03")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        } else if (status.equals("04")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        } else if (status.equals("98")) {
                            // A "98" reply ends the session here, just as in the other tasks.
                            userSessionExipred();
                        } else {
                            // Unknown statuses also show errormsg, which the background step set
                            // from the reply's Msg.
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server to block one card code, after the user has confirmed in confirmDialog. The
     * list is not refreshed afterwards.
     */
    private class ClsBlockCard extends AsyncTask<String, Void, String> {
        String jsonStr, message, status, originalMessage, errormsg, strCardCode, strNickName;
        String[] response;
        /**
         * Like the other tasks, it appends its query to this field once in doInBackground.
         */
        private String URL = ConstantDeclaration.url + "?TxnType=BlockCard";
        private ProgressDialog dialog;

        public ClsBlockCard(String strCardCode) {
            this.strCardCode = strCardCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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
                ServiceHandler sh = new ServiceHandler();
                URL = URL + "&MOBILENO=" + FragmentLoginScreen.mb_no
                        + "&Msg="
                        + AES.encrypt("CARDNO=" + strCardCode,
                        SaveUtils.getTransKey("PREFERENCE", getActivity(), "TRANSACTION_KEY", null));
                Log.e("SEND URL", "" + URL);
                jsonStr = sh.makeServiceCall(getActivity(), URL, 1);
                Log.e("Response: ", "> " + jsonStr);
                if (jsonStr != null) {
                    // An HTML reply leaves status null, so the result branches below throw into
                    // their catch and show nothing more.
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
                            if (status.equals("00")) {
                                message = jsonObj.get("Msg").toString();
                                ConstantDeclaration.showMessageDialog(getActivity(), "Card Blocked Successfully !");
                            } else {
                                // For any non-"00" status the server's Msg text is kept for
                                // onPostExecute to show.
                                errormsg = jsonObj.get("Msg").toString();
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                s = jsonStr;
            } catch (Exception ignored) {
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
                        // On "00" this dialog is shown on the UI thread once the progress dialog
                        // has closed.
                        if (status.equals("00")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), "Block Card Succesful !");
                        } else if (status.equals("01")) {
                            // Failure statuses show the server's Msg text, as in the balance
                            // enquiry.
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        } else if (status.equals("03")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        } else if (status.equals("04")) {
                            ConstantDeclaration.showMessageDialog(getActivity(), errormsg);
                        } else if (status.equals("98")) {
                            // A "98" reply goes to the logout prompt instead of a message.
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
}
