/*
 * Shows the result screen after an operation finishes. It picks the title, message, amount, time,
 * reference and picture from the WHICH_SCREEN intent extra. onCreate reads the extras and stores
 * the balance, then setUpViews fills the layout. Several branches read static fields left by the
 * home, add-money, send-money, top-up, fund-transfer and registration screens, so those must be
 * set before this activity starts. Both back images and the hardware back key open a confirmation
 * dialog, and its Yes button calls leaveResultScreen, which starts the login or home activity and
 * finishes this one.
 */
package com.veldanor.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.veldanor.R;
import com.veldanor.View.FragmentLoginScreen;
import com.veldanor.View.FragmentRegistrationNextScreen;
import com.veldanor.View.FragmentSendMoneyScreen;
import com.veldanor.View.FragmentTopUpScreen;
import com.veldanor.View.Fragment_FundTransfer;
import com.veldanor.utils.ConnectionDetector;
import com.veldanor.utils.ConstantDeclaration;
import com.veldanor.utils.GraphicsUtil;
import com.veldanor.utils.SaveUtils;

/**
 * Serves as the click listener for imgBack, backArraow and userProfile, which setUpViews
 * registers. onClick tells them apart by view id.
 */
public class ActivitySuccessfullScreen extends AppCompatActivity implements View.OnClickListener{
    private ImageView backArraow,imgBack,userProfile;
    private RelativeLayout transactionInfolayout;
    private LinearLayout layoutBillInfo,layoutRemarkIfo;
    private TextView btnGo,screenTitle,txtUserName,createdText,txtTransactionMessageOne,txtTransactionMessageOneValue
            ,txtTransactionMessageTwo,txtTransactionMessageTwoValue,txtTransactionMessageThree,txtTransactionMessageThreeView
            ,txtBillNoTitleText,txtBillNoText,txtRemarksTitleText,txtRemarksText,txtBillNoDot,txtRemarkDot,txtShowText;
    /**
     * Holds the launching intent at first. leaveResultScreen later reassigns it to the intent that
     * opens the home screen.
     */
    private Intent intent;
    private Typeface face;

    /**
     * Set once in onCreate from the ConnectionDetector and not refreshed afterwards.
     */
    private Boolean isInternetPresent = false;
    private ConnectionDetector cd;
    /**
     * whichScreen is the case-insensitive key that selects every branch below. stan and datetime
     * are shown as the reference and time rows, and bal is handed to SaveUtils.
     */
    private String whichScreen,stan,bal,datetime;

    // profile
    private FrameLayout profilepicView;
    private ImageView userProfileBig,bigViewCancel;
    String status,jsonStr,MESSAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must contain every id looked up in setUpViews, or the casts and setter calls
        // there fail.
        setContentView(R.layout.activity_sucessfull_screen);
        intent = getIntent();
        // The caller must supply WHICH_SCREEN. setUpViews, the dialog and leaveResultScreen call
        // equalsIgnoreCase on it without a null check.
        whichScreen= intent.getStringExtra("WHICH_SCREEN");
        try{
             stan= intent.getStringExtra("STAN");
             bal= intent.getStringExtra("BAL");
             datetime= intent.getStringExtra("DATETIME");
        }catch (Exception e){
            e.printStackTrace();
            // If reading the extras throws, all three values fall back to empty strings so the
            // text rows built from them still concatenate.
            stan="";bal="";datetime="";
        }
        // Passes the received balance to SaveUtils under the PREFERENCE file name and BALANCE key,
        // with this activity as context.
        SaveUtils.saveUserBalance("PREFERENCE", ActivitySuccessfullScreen.this, "BALANCE", bal);
        // One typeface is loaded here and applied to most text views in setUpViews, so it must be
        // set before that call.
        face = Typeface.createFromAsset(getAssets(),"fonts/Hero.otf");
        cd = new ConnectionDetector(this);
        isInternetPresent = cd.isConnectingToInternet();
        setUpViews();
        // Hands this activity to the AppsFlyer helpers and reports the screen with the label
        // "Transaction Successful Screen".
        ConstantDeclaration.appsFlyersSetUpViews(this);
        ConstantDeclaration.AppSFlyersClickEvent(this, "Transaction Successful Screen");
    }

    @SuppressLint("SetTextI18n")
    private void setUpViews() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
        backArraow = (ImageView) findViewById(R.id.backArraow);
        backArraow.setOnClickListener(this);
        btnGo = (TextView) findViewById(R.id.btnGo);
        // The name comes from index 1 of static arrays kept by the home and top-up screens. Those
        // arrays need at least two entries when this screen opens for those flows.
        if (whichScreen.equalsIgnoreCase("PAYMERCHANT_FROM_HOME")){
            btnGo.setText(ActivityHomeScreen.merchant_u_name[1]);
        }
        else if (whichScreen.equalsIgnoreCase("SENDMONEY")){
            // send money leaves the name text unchanged
        }
        else if (whichScreen.equalsIgnoreCase("TOPUP")){
            btnGo.setText(FragmentTopUpScreen.u_name[1]);
        }
        else if (whichScreen.equalsIgnoreCase("ADDMONEY")){
            btnGo.setText("");
        }
        else if (whichScreen.equalsIgnoreCase("REGISTER")){
            // Joins the registration screen's static first and last name with a single space.
            btnGo.setText(FragmentRegistrationNextScreen.f_name+" "+FragmentRegistrationNextScreen.l_name);
        }
        btnGo.setTypeface(face);
        screenTitle = (TextView) findViewById(R.id.screenTitle);
        screenTitle.setTypeface(face);
        // Values with no branch here, such as LOGIN, keep the title text from the layout.
        if (whichScreen.equalsIgnoreCase("CREATE_PIN")) {
            screenTitle.setText("Create Password");
        }
        else if (whichScreen.equalsIgnoreCase("REGISTER")) {
            screenTitle.setText("Registration");
        }
        else if (whichScreen.equalsIgnoreCase("PAYNOW")) {
            screenTitle.setText("pay now");
        }
        else if (whichScreen.equalsIgnoreCase("PAYMERCHANT")) {
            screenTitle.setText("pay merchant");
        }
        else if (whichScreen.equalsIgnoreCase("PAYBYMASTERPASS")) {
            screenTitle.setText("Pay By MasterPass QR");
        }
        else if (whichScreen.equalsIgnoreCase("PAYMERCHANT_FROM_HOME")) {
            screenTitle.setText("pay merchant");
        }
        else if (whichScreen.equalsIgnoreCase("SENDMONEY")) {
            screenTitle.setText("send money");
        }
        else if (whichScreen.equalsIgnoreCase("TOPUP")) {
            screenTitle.setText("top Up");
        }
        else if (whichScreen.equalsIgnoreCase("BANKTRANSFER")) {
            screenTitle.setText("bank transfer");
        }
        else if (whichScreen.equalsIgnoreCase("RECHARGE")) {
            screenTitle.setText("recharge");
        }
        else if (whichScreen.equalsIgnoreCase("ADDMONEY")) {
            screenTitle.setText("add money");
        }
        else if (whichScreen.equalsIgnoreCase("FundTransfer")) {
            screenTitle.setText("Fund Transfer");
        }

        userProfile = (ImageView) findViewById(R.id.userProfile);
        userProfile.setOnClickListener(this);

        txtUserName = (TextView) findViewById(R.id.txtUserName);
        txtUserName.setTypeface(face);
        // A registering user has no saved first name yet, so that flow reads the registration
        // screen's static field instead. All other flows read the saved FIRST_NAME value, with
        // null as the default.
        if (!whichScreen.equalsIgnoreCase("REGISTER")) {
            txtUserName.setText(SaveUtils.getUserFirstName("PREFERENCE", ActivitySuccessfullScreen.this, "FIRST_NAME", null));
        }else if (whichScreen.equalsIgnoreCase("REGISTER")) {
            txtUserName.setText(FragmentRegistrationNextScreen.f_name);
        }

        transactionInfolayout = (RelativeLayout) findViewById(R.id.transactionInfo);
        txtTransactionMessageOne = (TextView) findViewById(R.id.txtTransactionMessageOne);
        txtTransactionMessageOneValue = (TextView) findViewById(R.id.txtTransactionMessageOneValue);
        txtTransactionMessageTwo = (TextView) findViewById(R.id.txtTransactionMessageTwo);
        txtTransactionMessageTwoValue = (TextView) findViewById(R.id.txtTransactionMessageTwoValue);
        txtTransactionMessageThree = (TextView) findViewById(R.id.txtTransactionMessageThree);
        txtTransactionMessageThreeView = (TextView) findViewById(R.id.txtTransactionMessageThreeView);
        txtTransactionMessageOne.setTypeface(face);
        txtTransactionMessageOneValue.setTypeface(face);
        txtTransactionMessageTwo.setTypeface(face);
        txtTransactionMessageTwoValue.setTypeface(face);
        txtTransactionMessageThree.setTypeface(face);
        txtTransactionMessageThreeView.setTypeface(face);

        layoutBillInfo = (LinearLayout) findViewById(R.id.layoutBillInfo);
        layoutRemarkIfo = (LinearLayout) findViewById(R.id.layoutRemarkIfo);
        profilepicView = (FrameLayout) findViewById(R.id.profilepicView);
        userProfileBig = (ImageView) findViewById(R.id.userProfileBig);
        bigViewCancel = (ImageView) findViewById(R.id.bigViewCancel);
        // Closes the enlarged picture overlay without leaving the screen.
        bigViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profilepicView.setVisibility(View.GONE);
            }
        });
        txtShowText = (TextView) findViewById(R.id.txtShowText);
        createdText = (TextView) findViewById(R.id.createdText);
        createdText.setTypeface(face);
        // Only these seven values change the message and show the transaction block. REGISTER,
        // PAYNOW, PAYMERCHANT, BANKTRANSFER, RECHARGE and LOGIN keep the layout's defaults.
        if (whichScreen.equalsIgnoreCase("CREATE_PIN")) {
            createdText.setText("Your Password have been\n changed successfully.");
        }
        else if (whichScreen.equalsIgnoreCase("PAYBYMASTERPASS")) {
            createdText.setText("Transaction successful.");
            // The block has three label/value rows. Row two gets the date-time and row three the
            // STAN, each with a leading space.
            transactionInfolayout.setVisibility(View.VISIBLE);
            txtTransactionMessageOne.setText("Amount");
            txtTransactionMessageTwoValue.setText(" "+datetime);
            txtTransactionMessageThreeView.setText(" "+stan);
            txtShowText.setText("");
            txtShowText.setVisibility(View.GONE);
            layoutBillInfo.setVisibility(View.VISIBLE);
            layoutRemarkIfo.setVisibility(View.VISIBLE);
            // The bill and remark views are looked up only in this branch and the merchant branch.
            // Outside them these fields stay null, so other code must look them up before using
            // them.
            txtBillNoTitleText = (TextView) findViewById(R.id.txtBillNoTitleText);
            txtBillNoTitleText.setTypeface(face);
            txtBillNoText = (TextView) findViewById(R.id.txtBillNoText);
            txtBillNoText.setTypeface(face);
            txtRemarksTitleText = (TextView) findViewById(R.id.txtRemarksTitleText);
            txtRemarksTitleText.setTypeface(face);
            txtBillNoDot = (TextView) findViewById(R.id.txtBillNoDot);
            txtRemarkDot  = (TextView) findViewById(R.id.txtRemarkDot);
            txtRemarksText = (TextView) findViewById(R.id.txtRemarksText);
            txtRemarksText.setTypeface(face);
            // The two layouts are made visible while every text view inside them is hidden.
            txtRemarksText.setVisibility(View.GONE);
            txtRemarksTitleText.setVisibility(View.GONE);
            txtBillNoTitleText.setVisibility(View.GONE);
            txtBillNoText.setVisibility(View.GONE);
            txtBillNoDot.setVisibility(View.GONE);
            txtRemarkDot.setVisibility(View.GONE);
        }
        else if (whichScreen.equalsIgnoreCase("PAYMERCHANT_FROM_HOME")) {
            try{
                // Decodes the Base64 picture into a bitmap. The small view gets a circular version
                // from GraphicsUtil, called with 16, and the overlay gets the full bitmap. Any
                // exception is printed and both views keep their default images.
                byte[] encodeByte = Base64.decode(ActivityHomeScreen.merchant_propic, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                GraphicsUtil graphicUtil = new GraphicsUtil();
                userProfile.setImageBitmap(graphicUtil.getCircleBitmap(bitmap, 16));
                userProfileBig.setImageBitmap(bitmap);
            }catch (Exception e){
                e.printStackTrace();
            }

            createdText.setText("Transaction successful.");
            transactionInfolayout.setVisibility(View.VISIBLE);
            txtTransactionMessageOne.setText("Amount");
            // Builds a space, the rup_sym string resource, another space, then the merchant amount
            // passed through ConstantDeclaration.getRoundOffValue.
            txtTransactionMessageOneValue.setText(" "+getResources().getString(R.string.rup_sym)+" "+ConstantDeclaration.getRoundOffValue(ActivityHomeScreen.merchant_am));
            txtTransactionMessageTwoValue.setText(" "+datetime);
            txtTransactionMessageThreeView.setText(" "+stan);
            txtShowText.setText("");
            txtShowText.setVisibility(View.GONE);
            layoutBillInfo.setVisibility(View.VISIBLE);
            layoutRemarkIfo.setVisibility(View.VISIBLE);
            txtBillNoTitleText = (TextView) findViewById(R.id.txtBillNoTitleText);
            txtBillNoTitleText.setTypeface(face);
            txtBillNoText = (TextView) findViewById(R.id.txtBillNoText);
            txtBillNoText.setTypeface(face);
            txtRemarksTitleText = (TextView) findViewById(R.id.txtRemarksTitleText);
            txtRemarksTitleText.setTypeface(face);
            txtRemarksText = (TextView) findViewById(R.id.txtRemarksText);
            txtRemarksText.setTypeface(face);

            // A null or empty bill number shows as "NA".
            if (ActivityHomeScreen.merchant_strBillNo!=null && !ActivityHomeScreen.merchant_strBillNo.equalsIgnoreCase("")){
                txtBillNoText.setText(ActivityHomeScreen.merchant_strBillNo);
            }else{txtBillNoText.setText("NA");}

            // Remarks show "NA" in every case.
            txtRemarksText.setText("NA");
        }
        else if (whichScreen.equalsIgnoreCase("ADDMONEY")) {
            try{
                // Decodes ActivityHomeScreen.propic, not the merchant picture used in the branch
                // above, with the same fallback on exceptions.
                byte[] encodeByte = Base64.decode(ActivityHomeScreen.propic, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                GraphicsUtil graphicUtil = new GraphicsUtil();
                userProfile.setImageBitmap(graphicUtil.getCircleBitmap(bitmap, 16));
                userProfileBig.setImageBitmap(bitmap);
            }catch (Exception e){
                e.printStackTrace();
            }

            createdText.setText("Transaction Successful.");
            transactionInfolayout.setVisibility(View.VISIBLE);
            txtShowText.setVisibility(View.GONE);
            txtTransactionMessageOne.setText("Money Added");
            // The added amount is shown as ActivityAddMoneyNextScreen holds it, without the
            // rounding applied in the merchant branch.
            txtTransactionMessageOneValue.setText(" "+getResources().getString(R.string.rup_sym)+" "+ActivityAddMoneyNextScreen.am);
            txtTransactionMessageTwoValue.setText(" "+datetime);
            txtTransactionMessageThreeView.setText(" "+stan);
        }
        else if (whichScreen.equalsIgnoreCase("SENDMONEY")) {
            try{
                // Uses the picture kept by the send-money screen. leaveResultScreen clears that
                // picture on the way home.
                byte[] encodeByte = Base64.decode(FragmentSendMoneyScreen.propic, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                GraphicsUtil graphicUtil = new GraphicsUtil();
                userProfile.setImageBitmap(graphicUtil.getCircleBitmap(bitmap, 16));
                userProfileBig.setImageBitmap(bitmap);
            }catch (Exception e){
                e.printStackTrace();
            }

            createdText.setText("Transaction successful.");
            transactionInfolayout.setVisibility(View.VISIBLE);
            txtShowText.setVisibility(View.GONE);
            txtTransactionMessageOne.setText("Money Sent");
            txtTransactionMessageOneValue.setText(" "+getResources().getString(R.string.rup_sym)+" "+FragmentSendMoneyScreen.am);
            txtTransactionMessageTwoValue.setText(" "+datetime);
            txtTransactionMessageThreeView.setText(" "+stan);
        }

        else if (whichScreen.equalsIgnoreCase("TOPUP")) {
            // Top-up shows no picture, so userProfile keeps its layout image.
            createdText.setText("Transaction successful.");
            transactionInfolayout.setVisibility(View.VISIBLE);
            txtShowText.setVisibility(View.GONE);
            txtTransactionMessageOne.setText("Top Up");
            txtTransactionMessageOneValue.setText(" "+getResources().getString(R.string.rup_sym)+" "+FragmentTopUpScreen.am);
            txtTransactionMessageTwoValue.setText(" "+datetime);
            txtTransactionMessageThreeView.setText(" "+stan);
        }
        else if (whichScreen.equalsIgnoreCase("FundTransfer")) {
            // The amount comes from Fragment_FundTransfer's static field, shown after the symbol
            // without rounding.
            createdText.setText("Transaction successful.");
            transactionInfolayout.setVisibility(View.VISIBLE);
            txtShowText.setVisibility(View.GONE);
            txtTransactionMessageOne.setText("Amount");
            txtTransactionMessageOneValue.setText(" "+getResources().getString(R.string.rup_sym)+" "+Fragment_FundTransfer.am);
            txtTransactionMessageTwoValue.setText(" "+datetime);
            txtTransactionMessageThreeView.setText(" "+stan);
        }
    }

    @Override
    public void onClick(View v) {
        // Both back images lead to the same confirmation dialog. userProfile only reveals the
        // enlarged picture.
        switch (v.getId()){
            case R.id.backArraow:{
                showCancelRegistrationDialog();
                break;
            }
            case R.id.userProfile:{
                profilepicView.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.imgBack:{
                showCancelRegistrationDialog();
                break;
            }
        }
    }

    /**
     * Runs only from the dialog's Yes button. CREATE_PIN and REGISTER go to login, and the listed
     * transaction values go home. Any other value starts nothing and leaves this screen open.
     */
    private void leaveResultScreen(){
        if (whichScreen.equalsIgnoreCase("CREATE_PIN")) {
            Intent i = new Intent(ActivitySuccessfullScreen.this,LoginActivity.class);
            startActivity(i);
            finish();
        }else
            if (whichScreen.equalsIgnoreCase("REGISTER")) {
            // The login screen is its own activity (LoginActivity shows the login fragment), so
            // it is started before this one finishes.
            startActivity(new Intent(ActivitySuccessfullScreen.this, LoginActivity.class));
                finish();
        }
        else if (whichScreen.equalsIgnoreCase("LOGIN")
                ||whichScreen.equalsIgnoreCase("PAYNOW")
                ||whichScreen.equalsIgnoreCase("PAYMERCHANT")
                ||whichScreen.equalsIgnoreCase("PAYBYMASTERPASS")
                ||whichScreen.equalsIgnoreCase("SENDMONEY")
                ||whichScreen.equalsIgnoreCase("TOPUP")
                ||whichScreen.equalsIgnoreCase("BANKTRANSFER")
                ||whichScreen.equalsIgnoreCase("RECHARGE")
                ||whichScreen.equalsIgnoreCase("ADDMONEY")
                ||whichScreen.equalsIgnoreCase("FundTransfer")
                ||whichScreen.equalsIgnoreCase("PAYMERCHANT_FROM_HOME")){
            // Clears the static pictures shared with the send-money, top-up and home screens
            // before going home. A later success screen then shows a picture only if those screens
            // set it again.
            FragmentSendMoneyScreen.propic = null ;
            FragmentTopUpScreen.propic = null ;
            ActivityHomeScreen.merchant_propic = null ;
            // The intent field is reused here, so it no longer refers to the launching intent
            // after this point.
            intent = new Intent(getBaseContext(), ActivityHomeScreen.class);
            startActivity(intent);
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. The user must confirm in the dialog, which then
        // routes through leaveResultScreen.
        showCancelRegistrationDialog();
    }
    @SuppressLint("SetTextI18n")
    private void showCancelRegistrationDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Touching outside or pressing back does not dismiss the dialog, so the user must pick Yes
        // or No.
        builder.setCancelable(false);
        TextView msg=new TextView(this);
        // Registration and password creation end at login, so the prompt wording follows where
        // leaveResultScreen will go.
        if(whichScreen.equalsIgnoreCase("REGISTER")||whichScreen.equalsIgnoreCase("CREATE_PIN")){
            msg.setText("Do you want to login ?");
        }else {
            msg.setText("Do you want to go back ?");
        }
        // Padding is in pixels: 10 on the sides and bottom, with 35 on top to separate the text
        // from the dialog edge.
        msg.setPadding(10, 35, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);
        builder.setView(msg);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes is the only path out of this screen in the shown code.
                leaveResultScreen();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No closes the dialog and the result screen stays as it is.
                dialog.cancel();
            }
        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The AppsFlyer resume hook is called from onStart rather than onResume.
        AppsFlyerLib.onActivityResume(this);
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

    /**
     * Adds 4 percent to the amount. For example, 250 gives 250*4/100 + 250 = 10 + 250 = 260.0.
     */
    public double getIncludeServiceTax(double amount) {
        double calculated_amt = (amount*4)/100+amount;
        // Uses print rather than println, so the value is not followed by a line break in standard
        // output.
        System.out.print("Local Calculated Amount is"+ calculated_amt);
        return calculated_amt;
    }
    /**
     * Swaps the given fragment into the frameLayout container as one committed transaction with a
     * fade transition.
     */
    public void replaceScreen(Fragment frag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // Every fragment is tagged "Login", whatever its class, so a tag lookup finds the one
        // added most recently.
        fragmentTransaction.replace(R.id.frameLayout, frag, "Login");
        fragmentTransaction
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // The entry goes on the back stack. Because onBackPressed never calls super, the back key
        // opens the dialog instead of popping this entry.
        fragmentTransaction.addToBackStack("Login");
        fragmentTransaction.commit();
    }
}
