/*
 * Runs continuous QR decoding in an embedded camera view and routes each decoded text to the next
 * screen. Text containing "|" is split into a mobile and a pump value and handed to
 * FragmentPayByQR. Any other text clears the back stack down to its first entry and opens
 * FragmentHomeScreen with a toast. The camera is resumed in onResume and paused in onPause, and a
 * failed resume leads to a camera permission request. The tag-length helpers share the strMain,
 * strLast21, strFirstFour and strLastTwo fields and collect their values in arrayListMPQR.
 */
package com.veldanor.View;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.veldanor.R;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Scanner screen: decodes QR codes from the camera continuously and, on each result but a pay code
 * without its pump, opens either the pay screen or the home screen.
 */
public class FragmentDecoderActivity extends Fragment implements View.OnClickListener {

    /**
     * Bound in onCreateView and used by the callback, onResume and onPause, so it must be set
     * before any of them run.
     */
    CompoundBarcodeView barcodeView;
    Intent intent;
    private ImageView line_image;
    public String strName, strMName, strMId,strAmount,strCode,strTID,strCity,strCountry,strMccCode,strCurrencyCode;
    private TextView myTextView;
    TextView txtMPQR;
    String strCall;
    public static String  mob = null;
    public static String masterPassAmount = null;
    public static String masterPassPanNumber = null ;
    public static int i=0;
    /**
     * Filled only by getDataFromString and never cleared, so entries from earlier calls stay in
     * the list.
     */
    ArrayList<String> arrayListMPQR = new ArrayList<>();
    String sampleQrCode = "0002010102120415555544443333111520412345303356540583.805802IN5915GO GO TRANSPORT6009NEW DELHI62210708457843120305A60086304";
    /**
     * Working fields for getDataFromString: strMain is consumed as it is parsed, and strFirstFour
     * and strLastTwo hold the current header and its length digits.
     */
    String strMain,strMain1,strFirstFour,strLastTwo,strLast21,strTerminalID , strQRMobile;
    TranslateAnimation mAnimation;
    String MESSAGE;
    boolean boolStatDyna;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_decoder, null ,false);
        Bundle bundle = getArguments();
        // Without arguments, strCall stays null.
        if(bundle!=null)
        {
            strCall = bundle.getString("CALL");
        }

        // The static marker is set again in onResume, so it is restored when this screen returns
        // from the back stack.
        ActivityHomeScreen.whichFragment = "FragQRDecoder";
        barcodeView =(CompoundBarcodeView) view.findViewById(R.id.qrdecoderview);
        barcodeView.setStatusText("Scan the QR Code in the above view.");
        // Continuous mode calls the callback for every decode until pause(); the callback pauses
        // when it leaves this screen, so one QR held in view navigates once.
        barcodeView.decodeContinuous(callback);
        barcodeView.setStatusText("Scan the QR Code in the above view.");
        myTextView = (TextView)view.findViewById(R.id.exampleTextView);
        txtMPQR = (TextView)view.findViewById(R.id.txtMPQR);
        txtMPQR.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try
        {
            Log.e("Which","GNGRESUME");
            // If resume throws, the exception goes to the catch, which asks for camera permission
            // instead of showing an error.
            barcodeView.resume();
            ActivityHomeScreen.whichFragment = "FragQRDecoder";
        }
        catch (Exception e)
        {
           doAllowPermission();
        }
    }

    private void doAllowPermission()
    {
        try
        {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                // Request code 100 is the case handled in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CAMERA},100);
            }
        }
        catch (Exception e){}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        // Only code 100 is matched, and a grant takes no further action here.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                }
                break;
            default:
                break;
        }
    }

    public BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // A result with null text is ignored and scanning continues.
            if (result.getText() != null) {
                barcodeView.setStatusText("Scan the QR Code in the above view.");
                Log.d("MainActivity", "Scanned");
                strQRMobile = result.getText();

                try
                {
                    // A "|" marks a pay QR in the form mobile|pump. For example, "9876543210|P1"
                    // gives mobile "9876543210" and pump "P1". Java's split drops trailing empty
                    // parts, so "9876543210|" has no index 1. That shows a toast and scanning goes
                    // on.
                    if(strQRMobile.contains("|"))
                    {
                        Bundle b = new Bundle();
                        try
                        {
                            // For the text "|" alone, split returns an empty array, so this index
                            // also fails. Two toasts then appear before the return below.
                            b.putString("mobile", strQRMobile.split("\\|")[0]);
                        }
                        catch (Exception e)
                        {
                            Toast.makeText(getActivity(),"Invalid QR code",Toast.LENGTH_SHORT).show();
                        }

                        try
                        {
                            b.putString("pump", strQRMobile.split("\\|")[1]);
                        }
                        catch (Exception e)
                        {
                            Toast.makeText(getActivity(),"Invalid QR code",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        barcodeView.pause();


                        FragmentPayByQR fragmentPayByQR = new FragmentPayByQR();
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentPayByQR.setArguments(b);

                        // The pay screen is added to the back stack, so Back returns here and
                        // onResume restarts the camera.
                        fragmentTransaction.replace(R.id.container, fragmentPayByQR);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        Log.e("Which","GNGQR");
                    }

                    else
                    {
                        barcodeView.pause();
                        FragmentManager fm = (getActivity()).getSupportFragmentManager();
                        // popBackStack is asynchronous, so the count does not change during the
                        // loop and the loop queues count−1 pops. For example, 3 entries give 2
                        // pops and leave the first entry. The pops run before the commit below.
                        for (int i = 0; i < fm.getBackStackEntryCount() - 1; ++i)
                            fm.popBackStack();
                        FragmentHomeScreen fragmentHomeScreen = new FragmentHomeScreen();
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        fragmentTransaction.replace(R.id.container, fragmentHomeScreen);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        Toast.makeText(getActivity(),"Unable to scan QR",Toast.LENGTH_LONG).show();
                        Log.e("Which","GNGHOME");
                    }

                }

                catch (Exception e)
                {

                }
            }
        }
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };


    @Override
    public void onPause() {
        super.onPause();
        Log.e("Which","GNGPAUSE");
        // Stops the camera, which pairs with barcodeView.resume() in onResume.
        barcodeView.pause();
    }

    /**
     * Folds the characters left to right as val = 16·val + digit. For example, "1A" gives 1, then
     * 16·1+10 = 26. An empty string gives 0. A character outside 0–9/A–F makes indexOf return -1,
     * and that -1 is added as is. More than seven digits overflow int: "FFFFFFFF" wraps to -1.
     */
    public static int hex2Decimal(String s) {

        String digits = "0123456789ABCDEF";
        String upperHex = s.toUpperCase();
        int val = 0;
        for (int i = 0; i < upperHex.length(); i++) {
            char c = upperHex.charAt(i);
            int d = digits.indexOf(c);
            val = 16 * val + d;
        }
        return val;
    }

    // Splits strMain into its values; each entry starts with a 4-digit header whose last two digits give the value length
    public void getDataFromString()
    {
        int i = 0;
        try
        {
            // Each pass reads a 4-character header, takes its last two digits as the value length
            // and cuts header plus value from strMain. For example, "0103ABC0202XY" yields "ABC"
            // and then "XY", and the loop stops on the empty rest. A remainder of 4 characters or
            // fewer is dropped. A short value or non-numeric length throws and ends the loop
            // through the catch, keeping the entries found so far.
            while(strMain.length()>4) {
                strFirstFour = strMain.substring(0, 4);
                strLastTwo = getLastTwoDigit(strFirstFour);
                // Inserting at index i puts this call's entries at positions 0..i, ahead of any
                // entries left from earlier calls.
                arrayListMPQR.add(i,strMain.substring(4, Integer.parseInt(strLastTwo) + 4));
                Log.e("Element in ArrayList",i+strMain.substring(4, Integer.parseInt(strLastTwo) + 4));
                strMain = strMain.substring(Integer.parseInt(strLastTwo)+4);
                Log.e("Remaining String",""+strMain);
                i++;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        for (String member : arrayListMPQR) {
            Log.e("Member name before: ", member);
        }

        // Needs at least two entries, otherwise get throws out of this method, because this part
        // is outside the try.
        strLast21 = arrayListMPQR.get(arrayListMPQR.size()-2);
        // Only a 12-character entry is parsed again, and its values are appended at the end. For
        // example, "0102AB0202CD" adds "AB" and "CD". This loop also accepts a remainder of
        // exactly 4 characters, and its exceptions are not caught.
        if(strLast21.length()==12) {
            i= 0;
            while(strLast21.length()>=4) {
                strFirstFour = strLast21.substring(0, 4);
                strLastTwo = getLastTwoDigit(strFirstFour);
                arrayListMPQR.add(strLast21.substring(4, Integer.parseInt(strLastTwo) + 4));
                strLast21 = strLast21.substring(Integer.parseInt(strLastTwo)+4);

                i++;
            }
        }
        for (String member : arrayListMPQR) {
            Log.e("Member name After: ", member);
        }
    }

    /**
     * Returns the last two characters, for example "0305" → "05". A string of length 2 or less is
     * returned whole.
     */
    public String getLastTwoDigit(String strAmountTag){
        String strFrmAmt = "";
        if(strAmountTag.length() > 2){
            strFrmAmt = strAmountTag.substring(strAmountTag.length() - 2); // The last two digit
        }
        else{
            strFrmAmt = strAmountTag;
        }
        return strFrmAmt;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("Which","GNGSTOP");
    }

    @Override
    public void onClick(View v) {
        // The switch has no cases, so a click on txtMPQR does nothing.
        switch (v.getId())
        {

        }

    }
}
