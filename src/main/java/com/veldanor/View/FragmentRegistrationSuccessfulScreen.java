/*
 * Shows the registration-success screen, with a list of benefits fetched from the server and an OK
 * button that offers to go to the login screen. onCreateView starts getRegSuccessfulPic before
 * setUpViews runs, but the list is only touched in onPostExecute. That method is posted to the UI
 * thread after onCreateView has returned, so the views exist by then. The task fetches a JSON
 * array, joins MSG, MSG1 and MSG2 from its first element, splits the result on '=' and gives the
 * pieces to BenefitAdapter. A failed parse leaves the list with no adapter.
 */
package com.veldanor.View;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldanor.R;
import com.veldanor.utils.HttpClient1;
import com.veldanor.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentRegistrationSuccessfulScreen extends Fragment implements View.OnClickListener {
    View rootView;
    TextView btnOk, successfulText, benefitsText, txtTc;
    Typeface face;
    ListView listOfBenefits;
    String strList;
    String[] listArray;
    /**
     * reg_propic holds the raw server response written by the background task; MSG, MSG1 and MSG2
     * hold the three text parts taken from its first element.
     */
    String reg_propic, MSG, MSG1, MSG2;

    BenefitAdapter benefitAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.registration_sccessful_screen, null, false);
        face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");
        try {
            // onPreExecute runs at once and shows the progress dialog, while the result is applied
            // later on the UI thread; exceptions thrown while starting the task are swallowed.
            new getRegSuccessfulPic().execute();
        } catch (Exception e) {
        }
        setUpViews();
        return rootView;
    }

    private void setUpViews() {
        successfulText = (TextView) rootView.findViewById(R.id.firstText);
        benefitsText = (TextView) rootView.findViewById(R.id.secondText);
        btnOk = (TextView) rootView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
        txtTc = (TextView) rootView.findViewById(R.id.txtTc);

        successfulText.setTypeface(face);
        benefitsText.setTypeface(face);
        btnOk.setTypeface(face);
        txtTc.setTypeface(face);
        listOfBenefits = (ListView) rootView.findViewById(R.id.itemList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                showCancelRegistrationDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog cannot be cancelled with Back or by tapping outside it; Yes replaces this screen
     * with FragmentLoginScreen and No just closes the dialog.
     */
    @SuppressLint("SetTextI18n")
    private void showCancelRegistrationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        TextView msg = new TextView(getActivity());
        msg.setText("Do you want to login ?");
        msg.setPadding(10, 35, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);

        builder.setView(msg);

        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        replaceScreen(new FragmentLoginScreen());

                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Adds the swap to the back stack under "Login", so Back from the login screen returns here.
     */
    public void replaceScreen(Fragment frag) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, frag, "Login");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack("Login");
        fragmentTransaction.commit();
    }

    /**
     * Wraps the array without copying it, so the row count is exactly the array length and each
     * row shows one element.
     */
    public class BenefitAdapter extends BaseAdapter {
        Context mContext;
        String[] array;

        public BenefitAdapter(Context mContext, String[] listArray) {
            array = listArray;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return array.length;
        }

        @Override
        public Object getItem(int position) {
            return array[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled row keeps its ViewHolder in the view tag, so only newly inflated rows
            // need findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.benefit_item_view, null);
                holder = new ViewHolder();
                holder.txtBenefitText = (TextView) convertView.findViewById(R.id.txtBenefitText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                // Concatenating with "" turns a null element into the text "null" instead of
                // throwing.
                holder.txtBenefitText.setText("" + array[position]);
            } catch (Exception e) {
            }
            return convertView;
        }

        private class ViewHolder {
            TextView txtBenefitText;
        }
    }

    private class getRegSuccessfulPic extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pro_dialog_title), true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                HttpClient1 hp = new HttpClient1();
                // A failed call is swallowed and leaves reg_propic unchanged, which is null if no
                // earlier call set it.
                reg_propic = hp.getDataFromUrl("POSTREGISTER", "GetImage_64BitString");
                Log.e("reg_propic Response: ", "> " + reg_propic);

            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // The dialog is dismissed first so it closes whatever the response was; a null
                // reg_propic throws at the equals check, and the outer catch leaves the list as it
                // was.
                dialog.dismiss();
                if (!reg_propic.equals("")) {
                    try {
                        JSONArray jsnArray = new JSONArray(reg_propic);
                        JSONObject jsnObject = new JSONObject(jsnArray.get(0) + "");
                        MSG = jsnObject.get("MSG").toString();
                        MSG1 = jsnObject.get("MSG1").toString();
                        MSG2 = jsnObject.get("MSG2").toString();
                        String response_string = "";
                        // Example: MSG "Free=Fast", MSG1 "=Easy=" and MSG2 "" join to
                        // "Free=Fast=Easy=", which String.split turns into three rows, because it
                        // drops trailing empty strings.
                        response_string = MSG + MSG1 + MSG2;
                        // The benefits arrive as one '='-separated string
                        listArray = response_string.split("\\=");
                        benefitAdapter = new BenefitAdapter(getActivity(), listArray);
                        listOfBenefits.setAdapter(benefitAdapter);
                    } catch (Exception e) {
                        // Malformed JSON or a missing MSG key leaves the list with no adapter and
                        // so no rows.
                        listOfBenefits.setAdapter(null);
                    }
                } else {
                    listOfBenefits.setAdapter(null);
                }

            } catch (Exception e) {
            }
        }
    }
}
