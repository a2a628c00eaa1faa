/*
 * Shows a two-choice menu that sends the user either to vehicle registration or to the list of
 * registered vehicles. Each choice is drawn as a row, an icon and a label, and all six views share
 * this fragment as their click listener. onClick maps each view id to one of two navigation
 * helpers. Each helper swaps the fragment in the host's container view and records the swap on the
 * back stack.
 */
package com.veldanor.View;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanor.R;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.mee.ClsVehicleRegistration;

public class Fragment_RFID extends Fragment implements View.OnClickListener {

    View rootView;
    private LinearLayout llAddVehicle;
    private LinearLayout llViewVehicle;
    private ImageView ivAddVehicle;
    private ImageView ivViewVehicle;
    private TextView tvAddVehicle;
    private TextView tvViewVehicle;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        rootView = inflater.inflate(R.layout.fragment__rfid, container, false);
        // Sets the host activity's shared static screen marker; Fragment_View writes the same
        // value.
        ActivityHomeScreen.whichFragment = "SENDMONEY_SCREEN";
        // Must run after inflation, since every lookup searches rootView.
        setUpWidgets();

        return rootView;
    }

    private void setUpWidgets() {

        llAddVehicle = (LinearLayout) rootView.findViewById(R.id.llAddVehicle);
        llAddVehicle.setOnClickListener(this);

        llViewVehicle = (LinearLayout) rootView.findViewById(R.id.llViewVehicle);
        llViewVehicle.setOnClickListener(this);

        ivAddVehicle = (ImageView) rootView.findViewById(R.id.ivAddVehicle);
        ivAddVehicle.setOnClickListener(this);

        ivViewVehicle = (ImageView) rootView.findViewById(R.id.ivViewVehicle);
        ivViewVehicle.setOnClickListener(this);

        tvAddVehicle = (TextView) rootView.findViewById(R.id.tvAddVehicle);
        tvAddVehicle.setOnClickListener(this);

        tvViewVehicle = (TextView) rootView.findViewById(R.id.tvViewVehicle);
        tvViewVehicle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The row, icon and label of one choice all lead to the same screen, so a tap works
        // whichever of the three views takes it.
        switch (v.getId()) {
            case R.id.llAddVehicle:
                callVehicleRegistration();
                break;

            case R.id.ivAddVehicle:
                callVehicleRegistration();
                break;

            case R.id.tvAddVehicle:
                callVehicleRegistration();
                break;


            case R.id.llViewVehicle:
                callVehicleView();
                break;

            case R.id.ivViewVehicle:
                callVehicleView();
                break;

            case R.id.tvViewVehicle:
                callVehicleView();
                break;

            // Ids not listed here do nothing.
            default:
                break;
        }
    }

    private void callVehicleRegistration() {

        ClsVehicleRegistration fragVehicleRegistration = new ClsVehicleRegistration();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment sits in R.id.container, this menu included, and adds
        // the new screen there.
        fragmentTransaction.replace(R.id.container, fragVehicleRegistration);
        // Recording the transaction lets the back button undo the replace and bring this menu
        // back; without it, back would not return here.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void callVehicleView() {

        // Same transaction as callVehicleRegistration, but opens the vehicle list, which starts
        // its server request when its view is created.
        Fragment_View fragVehicleView = new Fragment_View();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragVehicleView);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

}
