/*
 * Lets the user enter an amount to add and pick a payment mode, then hands both to the next
 * add-money screen. onCreateView inflates the layout, records this fragment as the home screen's
 * current one and wires listeners in setUpViews. onClick routes taps on the background, the option
 * picker, the dialog close button and the proceed button. The option dialog feeds onItemClick,
 * which stores the chosen label and its one-letter code for the proceed step. Proceeding checks
 * the amount range and connectivity before starting ActivityAddMoneyNextScreen with AMOUNT and
 * MODE extras.
 */
package com.veldanor.View;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanor.R;
import com.veldanor.main.ActivityAddMoneyNextScreen;
import com.veldanor.main.ActivityHomeScreen;
import com.veldanor.utils.ConnectionDetector;
import com.veldanor.utils.ConstantDeclaration;

import java.util.regex.Pattern;

public class FragmentAddMoneyFirstScreen extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Root view inflated in onCreateView; setUpViews and the keyboard-hiding call reach their
     * widgets through it.
     */
    View view;
    EditText etdAmount;
    ImageView dialogCancel;
    TextView addmoney_text;
    RelativeLayout mainLayout;
    RelativeLayout spinnerView;
    TextView dialogTitle, selectOption, btnProceed, limitText, textTitle, textInfo;
    ListView listOfOperators;
    /**
     * selectedOptionValue holds the code set by onItemClick and stays null until an option is
     * picked; it becomes the MODE extra.
     */
    String MESSAGE, selectedOption, selectedOptionValue;
    Intent intent;
    Typeface face;
    /**
     * Created anew each time the option picker opens; the close button and onItemClick dismiss
     * whichever instance is current.
     */
    Dialog dialog;
    Pattern regex, regexPaste;
    ImageView backArraow;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    /**
     * options and option_value are parallel arrays: the label shown at list position i maps to the
     * code at the same index.
     */
    String[] options = new String[]{
            "Credit Card",
            "Internet Banking"
    };

    String[] option_value = new String[]{
            "C",
            "N"
    };

    /**
     * Public static, so it outlives this instance and holds the trimmed text from the last proceed
     * tap, even when validation then rejects it.
     */
    public static String am;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so layout parameters from the root element of the XML are not
        // applied.
        view = inflater.inflate(R.layout.fragment_add_money_screen, null, false);
        // Marks this fragment as current on ActivityHomeScreen each time its view is created.
        ActivityHomeScreen.whichFragment = "ADDMONEY_SCREEN";
        setUpViews();
        return view;
    }

    private void setUpViews() {
        // Loads the font from assets on every setup; each labelled widget below gets it.
        face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");
        ImageView userProfile = (ImageView) view.findViewById(R.id.userProfile);

        cd = new ConnectionDetector(getActivity());
        // This first reading is overwritten by a fresh check when proceed is tapped.
        isInternetPresent = cd.isConnectingToInternet();

        addmoney_text = (TextView) view.findViewById(R.id.addmoney_text);
        addmoney_text.setTypeface(face);

        mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
        mainLayout.setOnClickListener(this);

        etdAmount = (EditText) view.findViewById(R.id.etdAmount);
        etdAmount.setTypeface(face);

        limitText = (TextView) view.findViewById(R.id.limit);
        limitText.setTypeface(face);

        spinnerView = (RelativeLayout) view.findViewById(R.id.spinnerView);

        selectOption = (TextView) view.findViewById(R.id.selectOption);
        selectOption.setTypeface(face);

        btnProceed = (TextView) view.findViewById(R.id.btnPayNow);
        btnProceed.setTypeface(face);

        spinnerView.setOnClickListener(this);
        btnProceed.setOnClickListener(this);

        backArraow = (ImageView) view.findViewById(R.id.backArraow);
        backArraow.setOnClickListener(this);

        textInfo = (TextView) view.findViewById(R.id.textInfo);
        textInfo.setTypeface(face);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.mainLayout:
                // Tapping the background closes the soft keyboard.
                ConstantDeclaration.hideKeyboard(getActivity(), getActivity(), view);
                break;

            case R.id.cancelDialogView:
                // dialog is set by the spinnerView case, which is also the only place this close
                // button gets its listener, so it is non-null here.
                dialog.dismiss();
                break;

            case R.id.spinnerView:
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_operator_slection);
                // Outside taps do not close it; the close button or a list pick dismisses it.
                dialog.setCanceledOnTouchOutside(false);

                dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
                dialogTitle.setTypeface(face);
                dialogTitle.setText("Select Option");

                dialogCancel = (ImageView) dialog.findViewById(R.id.cancelDialogView);
                listOfOperators = (ListView) dialog.findViewById(R.id.listOfOperators);

                // Rows use the platform's one-line list layout, bound to the options labels in
                // order.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, options);

                listOfOperators.setAdapter(adapter);
                listOfOperators.setOnItemClickListener(this);

                dialogCancel.setOnClickListener(this);

                dialog.show();
                break;

            case R.id.btnPayNow:
                // Stores the trimmed text before any check runs.
                am = etdAmount.getText().toString().trim();
                // Rejects empty input, a lone dot and the text 0.00; other strings go on to
                // Double.parseDouble below.
                if (etdAmount.getText().toString().trim().length() > 0 && etdAmount.getText().toString().trim() != null && !etdAmount.getText().toString().trim().equalsIgnoreCase("0.00") && !etdAmount.getText().toString().trim().equals(".")) {
                    // Example: 99.5 shows the minimum message, 150 passes both bounds, and 6000000
                    // fails the upper test against 5000001.
                    if (Double.parseDouble(etdAmount.getText().toString().trim()) < 100) {
                        MESSAGE = "Amount should be more than Rs. 100 !";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    } else if (Double.parseDouble(etdAmount.getText().toString().trim()) > 5000001) {
                        MESSAGE = "Amount can not be more than Rs. 50,00,000 !";
                        ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                    } else {
                        // Connectivity is rechecked at tap time, so a lost connection shows the
                        // message instead of opening the next screen.
                        cd = new ConnectionDetector(getActivity());
                        isInternetPresent = cd.isConnectingToInternet();

                        try {
                            if (isInternetPresent) {
                                intent = new Intent(getActivity(), ActivityAddMoneyNextScreen.class);
                                // AMOUNT is the raw, untrimmed field text, unlike am.
                                intent.putExtra("AMOUNT", etdAmount.getText().toString());
                                // MODE is C or N from onItemClick, or null if no option was
                                // picked.
                                intent.putExtra("MODE", selectedOptionValue);
                                startActivity(intent);
                            } else {
                                MESSAGE = "No internet connection !";
                                ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    MESSAGE = "Enter amount !";
                    ConstantDeclaration.showMessageDialog(getActivity(), MESSAGE);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row is a TextView from the one-line list layout, so its text is the label;
        // this view parameter hides the field of the same name.
        selectedOption = ((TextView) view).getText().toString();
        selectOption.setText(selectedOption);
        // The same position indexes option_value, e.g. position 1 gives Internet Banking and N.
        selectedOptionValue = option_value[position];
        dialog.dismiss();
    }

    /**
     * These lifecycle overrides only call through to Fragment.
     */
    @Override
    public void onStart() {
        super.onStart();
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
}
