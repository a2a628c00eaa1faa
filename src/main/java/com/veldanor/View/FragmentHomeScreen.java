/*
 * Builds the home screen from an inflated layout and routes taps on its tiles to other screens,
 * each opened by replacing the host's container with a new fragment and adding it to the back
 * stack. onCreateView loads a custom font and calls setUpViews, which binds the views, makes this
 * fragment their click listener and adjusts the screen for role "A". onClick then dispatches by
 * view id to add money, send money or top-up, the QR decoder, or a placeholder message. Two
 * AsyncTasks run network calls through HttpClient1: one fills location lists shared as statics on
 * ActivityHomeScreen before starting MapsActivity, the other uploads a Base64 picture and shows it
 * round-cropped. Screen state is shared through static fields on ActivityHomeScreen and
 * FragmentLoginScreen rather than passed as arguments.
 */
package com.veldanor.View;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanor.R;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.map.MapsActivity;
import com.veldanor.utils.ConstantDeclaration;
import com.veldanor.utils.GraphicsUtil;
import com.veldanor.utils.HttpClient1;
import com.veldanor.utils.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentHomeScreen extends Fragment implements View.OnClickListener {
    View view;
    Typeface face;
    String jsonStr;
    String MESSAGE;
    Intent intent;
    public static final int MEDIA_TYPE_IMAGE = 1;
    private static final String IMAGE_DIRECTORY_NAME = "CameraDemo";
    /**
     * Static, so the path set by getOutputMediaFile is shared by every instance of this fragment.
     */
    private static Uri fileUri;
    static File outFile;
    /**
     * Fixed base name, so every call to getOutputMediaFile resolves to the same Image.jpg and
     * later captures overwrite earlier ones.
     */
    static String fileName = "Image";
    public static String propic = "", map_details = "";
    LinearLayout mainLayout, llNearby, llQR;
    Handler handler;
    int currentapiVersion;
    public static String strFirst = null;
    Uri mCropImagedUri;
    TextView txtTitle;
    ImageView userProfile;

    LinearLayout addMoneyClick, sendMoneyClick, qrScanClick;
    TextView txtSendMoneyText, txtqrScan;
    ImageView ivnear_me, ivadd_money, ivsend_money, ivqrScan;
    Dialog chooserDialog;

    OnHeadlineSelectedListener mCallback;

    public interface OnHeadlineSelectedListener {
        public void onArticleSelected(int position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout params on the XML root are not resolved against the
        // container.
        view = inflater.inflate(R.layout.ongo_new_home_screen, null, false);
        // Any failure here, such as a missing font asset, is only logged; the view is still
        // returned, but setUpViews may not have run, leaving tiles without click listeners.
        try {
            // Publishes the current screen tag in a static on ActivityHomeScreen; chooseMPQRDialog
            // overwrites it before leaving this screen.
            ActivityHomeScreen.whichFragment = "HOME_SCREEN";
            face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");
            setUpViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @SuppressLint("SetTextI18n")
    private void setUpViews() {
        txtSendMoneyText = (TextView) view.findViewById(R.id.txtSendMoneyText);
        mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
        llNearby = (LinearLayout) view.findViewById(R.id.llNearby);
        llNearby.setOnClickListener(this);
        TextView txtNearMeText = (TextView) view.findViewById(R.id.txtNearMeText);
        txtNearMeText.setTypeface(face);

        userProfile = (ImageView) view.findViewById(R.id.userProfile);

        // The SDK level is captured and logged here.
        currentapiVersion = Build.VERSION.SDK_INT;
        Log.e("SDK", "" + currentapiVersion);
        qrScanClick = (LinearLayout) view.findViewById(R.id.qrScanClick);
        qrScanClick.setOnClickListener(this);

        txtqrScan = (TextView) view.findViewById(R.id.txtqrScan);
        txtqrScan.setOnClickListener(this);

        addMoneyClick = (LinearLayout) view.findViewById(R.id.addMoneyClick);
        sendMoneyClick = (LinearLayout) view.findViewById(R.id.sendMoneyClick);

        ivnear_me = (ImageView) view.findViewById(R.id.ivnear_me);
        ivadd_money = (ImageView) view.findViewById(R.id.ivadd_money);
        ivsend_money = (ImageView) view.findViewById(R.id.ivsend_money);
        ivqrScan = (ImageView) view.findViewById(R.id.ivqrScan);
        ivqrScan.setOnClickListener(this);
        addMoneyClick.setOnClickListener(this);
        sendMoneyClick.setOnClickListener(this);

        ivnear_me.setOnClickListener(this);
        ivadd_money.setOnClickListener(this);
        ivsend_money.setOnClickListener(this);

        // Role "A" hides the QR and Nearby tiles and relabels the send tile "Top Up"; onClick
        // applies the same role test so that tile opens the top-up screen. A null role throws here
        // and is caught in onCreateView, leaving the rest of setUpViews undone.
        if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
            qrScanClick.setVisibility(View.GONE);
            llNearby.setVisibility(View.GONE);
            qrScanClick.setVisibility(View.GONE);
            txtSendMoneyText.setText("Top Up");
        }
    }



    @Override
    public void onClick(View v) {
        // Each tile's container and its icon are both wired to this listener, so both ids map to
        // the same action.
        switch (v.getId()) {
            case R.id.cancelDialogView:
                chooserDialog.dismiss();
                break;

            case R.id.addMoneyClick:
                callAddMoney();
                break;

            case R.id.ivadd_money:
                callAddMoney();
                break;

            case R.id.sendMoneyClick:
                // Re-reads the static role at click time, so the routing follows the role as it is
                // when the tap happens.
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    callTopUpScreen();
                } else {
                    callSendMoney();
                }
                break;

            case R.id.ivsend_money:
                if (FragmentLoginScreen.role.equalsIgnoreCase("A")) {
                    callTopUpScreen();
                } else {
                    callSendMoney();
                }
                break;

            case R.id.qrScanClick:
                chooseMPQRDialog();
                break;

            case R.id.txtqrScan:
                chooseMPQRDialog();
                break;

            case R.id.ivqrScan:
                chooseMPQRDialog();
                break;

            case R.id.llNearby:
                // Nearby tiles only show a placeholder message; they do not start the location
                // fetch in callNearMe.
                ConstantDeclaration.showMessageDialog(getActivity(), "Coming Soon !");
                break;

            case R.id.ivnear_me:
                ConstantDeclaration.showMessageDialog(getActivity(), "Coming Soon !");
                break;

            default:
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void doAllowPermission(String option) {
        try {
            if (option.equalsIgnoreCase("NEAR_ME")) {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        getActivity().requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                102);
                    }
                } else {
                    callNearMe();
                }
            } else {

                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    getActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 100, the camera request from doAllowPermission, has a case here; other
        // codes, such as 102, fall through.
        switch (requestCode) {
            case 100:
                // If user trigger the cancel interaction, then grantResults array is empty
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
        }
    }


    /**
     * Builds a time-stamped file under mypics at the external storage root, with "IMG_" used when
     * the prefix is null or empty; for example, prefix "IMG_" and a clock reading of 12345 give
     * IMG_12345.jpg. mkdir creates only the last directory level. If the name already exists, that
     * file is deleted and recreated empty; otherwise only the File object is returned and nothing
     * is created on disk.
     */
    private File createNewFile(String prefix) {
        if (prefix == null || "".equalsIgnoreCase(prefix)) {
            prefix = "IMG_";
        }
        File newDirectory = new File(Environment.getExternalStorageDirectory() + "/mypics/");
        if (!newDirectory.exists()) {
            if (newDirectory.mkdir()) ;
        }
        File file = new File(newDirectory, (prefix + System.currentTimeMillis() + ".jpg"));
        if (file.exists()) {
            file.delete();
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return file;
    }

    public Uri getOutputMediaFileUri(int type) {
        // The file is wrapped as a file-scheme Uri built from getOutputMediaFile's result.
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Always assigns the static outFile to Image.jpg in a directory at the external storage root,
     * creating that directory if needed. It returns outFile only when type equals MEDIA_TYPE_IMAGE
     * and the CameraDemo folder under Pictures exists or can be made; otherwise, or on any
     * exception, it returns null.
     */
    private static File getOutputMediaFile(int type) {
        File mediaFile = null;
        try {
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
            File direct = new File(Environment.getExternalStorageDirectory() + "/Reliance Entertainment/");
            if (!direct.exists()) {
                direct.mkdirs();
            }
            outFile = new File(direct.getAbsolutePath() + "/" + fileName + ".jpg");
            if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
                if (type == MEDIA_TYPE_IMAGE) {
                    File file = new File(mediaStorageDir.getPath() + File.separator
                            + "IMG_jordan.jpg");
                    mediaFile = outFile;
                }
            }
        } catch (Exception ex) {
        }

        return mediaFile;
    }

    // call service to load all near me contacts ----------
    private void callNearMe() {
        try {
            // call near me FIRST NAME ADDRESS LAT LOT
            new getAllMapsDetailsService().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callAddMoney() {
        // Replaces whatever fragment fills R.id.container, and addToBackStack lets Back return to
        // this home screen.
        FragmentAddMoneyFirstScreen fragmentAddMoneyFirstScreen = new FragmentAddMoneyFirstScreen();
        FragmentManager fragmentManagerAddMoney = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManagerAddMoney.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragmentAddMoneyFirstScreen);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void callTopUpScreen() {
        // Top-up screen, opened in place of send money for role "A", with the same
        // replace-and-back-stack transaction.
        FragmentTopUpScreen fragmentTopUpScreen = new FragmentTopUpScreen();
        FragmentManager fragmentManagerTopUp = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransactionTopUp = fragmentManagerTopUp.beginTransaction();
        fragmentTransactionTopUp.replace(R.id.container, fragmentTopUpScreen);
        fragmentTransactionTopUp.addToBackStack(null);
        fragmentTransactionTopUp.commit();
    }

    private void callSendMoney() {
        // Send money screen for every role other than "A", opened with the same
        // replace-and-back-stack transaction.
        FragmentSendMoneyScreen fragmentSendMoneyScreen = new FragmentSendMoneyScreen();
        FragmentManager fragmentManagerSendMoney = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransactionSendMoney = fragmentManagerSendMoney.beginTransaction();
        fragmentTransactionSendMoney.replace(R.id.container, fragmentSendMoneyScreen);
        fragmentTransactionSendMoney.addToBackStack(null);
        fragmentTransactionSendMoney.commit();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void chooseMPQRDialog() {
        // The screen tag must change before the transaction so the host sees the decoder as
        // current.
        ActivityHomeScreen.whichFragment = "FragQRDecoder";
        Bundle bundle = new Bundle();
        // The "CALL" argument set to "PAY_BY_QR" is read by the decoder fragment; setArguments
        // runs before commit, while the fragment is not yet attached.
        bundle.putString("CALL", "PAY_BY_QR");
        FragmentDecoderActivity fragmentDecoderActivity = new FragmentDecoderActivity();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentDecoderActivity.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragmentDecoderActivity);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * onPreExecute shows a blocking progress dialog on the main thread, doInBackground makes the
     * network call, and onPostExecute dismisses the dialog and parses the result back on the main
     * thread.
     */
    private class getAllMapsDetailsService extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = ProgressDialog.show(getActivity(), "", "Processing..", true);
            // Not cancelable, so the user cannot leave this screen until the request finishes.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpClient1 hp = new HttpClient1();
                // The response is stored in a static on ActivityHomeScreen instead of the task; if
                // the call throws, the exception is swallowed and the previous value stays.
                ActivityHomeScreen.map_details = hp.getDataFromUrl
                        (ConstantDeclaration.GUID, "FunGetLatLongUserDetails");
                Log.e("Response: ", "> " + ActivityHomeScreen.map_details);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dialog.dismiss();
            try {
                // An empty string does nothing, the literal "No Response From Server" shows an
                // error dialog, and any other text is parsed as a JSON array; a null value throws
                // and is caught below.
                if (!ActivityHomeScreen.map_details.equals("") && !ActivityHomeScreen.map_details.equalsIgnoreCase("No Response From Server")) {
                    // Clearing first keeps repeated fetches from appending duplicates. The six
                    // lists stay parallel, index i in each belonging to record i; for a two-object
                    // array, each ends with size 2.
                    ActivityHomeScreen.listOfFirstName.clear();
                    ActivityHomeScreen.listOfLastName.clear();
                    ActivityHomeScreen.listOfAddress.clear();
                    ActivityHomeScreen.listOfLat.clear();
                    ActivityHomeScreen.listOfLan.clear();
                    ActivityHomeScreen.listOfRole.clear();

                    JSONArray jsonArray = new JSONArray(ActivityHomeScreen.map_details);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        ActivityHomeScreen.listOfFirstName.add(obj.getString("First_Name").toString());
                        ActivityHomeScreen.listOfLastName.add(obj.getString("Last_Name").toString());
                        ActivityHomeScreen.listOfAddress.add(obj.getString("Address").toString());
                        ActivityHomeScreen.listOfLat.add(obj.getString("Lat").toString());
                        // The longitude list is filled from the key "Lot". A missing key makes
                        // getString throw, which stops the loop with the lists partly filled and
                        // skips MapsActivity.
                        ActivityHomeScreen.listOfLan.add(obj.getString("Lot").toString());
                        ActivityHomeScreen.listOfRole.add(obj.getString("Role").toString());
                    }

                    // call GOOGLE MAPS -----
                    intent = new Intent(getActivity(), MapsActivity.class);
                    // MapsActivity starts only after every record has been copied into the shared
                    // lists it reads.
                    startActivity(intent);
                } else if (ActivityHomeScreen.map_details.equalsIgnoreCase("No Response From Server")) {
                    MESSAGE = "Something went wrong !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads a profile picture given as a Base64 string, then shows the same string decoded and
     * round-cropped in userProfile.
     */
    private class proUpload extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;
        String profilePictureString;

        public proUpload(String profilePictureString) {
            this.profilePictureString = profilePictureString;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = ProgressDialog.show(getActivity(), "", "Please wait...", true);
                dialog.setCancelable(false);
                dialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpClient1 hp = new HttpClient1();
                // The request body joins the static mobile number and the picture with a pipe, as
                // "<mb_no>|<base64>"; the reply is kept in jsonStr and not examined by this task.
                jsonStr = hp.getDataFromUrl(FragmentLoginScreen.mb_no + "|" + profilePictureString, "uploadPic");
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                //set image on image view......

                byte[] encodeByte = Base64.decode(profilePictureString, Base64.DEFAULT);
                // decodeByteArray returns null when the bytes are not a supported image; any
                // exception while setting the view is caught and only logged.
                Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);


                GraphicsUtil graphicUtil = new GraphicsUtil();
                userProfile.setImageBitmap(graphicUtil.getCircleBitmap(bitmap, 16));


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
