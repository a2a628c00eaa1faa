/*
 * Displays one transaction that arrives as a pipe-separated string in the TXNLIST intent extra,
 * putting five of its fields into five text views.
 */
package com.veldanor.View;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldanor.R;
import com.veldanor.utils.Log;

public class Fragment_Receipt extends Activity {

    View rootView;
    TextView tvTxnId;
    TextView tvDesc;
    TextView tvAmount;
    TextView tvDate;
    TextView tvTime;
    Intent i;
    Bundle b;
    String txn;
    String[] singleTransaction;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment__receipt);
        setUpWidgets();
    }

    private void setUpWidgets() {

        // The extra must be present, because the split below runs outside any try and a null
        // string would stop onCreate with an exception.
        txn = getIntent().getStringExtra("TXNLIST");
        Log.e("TRANSCTION", "" + txn);
        // The bar is escaped because split takes a regex; for "a|b|c" it gives ["a","b","c"].
        singleTransaction = txn.split("\\|");

        tvTxnId = (TextView) findViewById(R.id.tvTxnId);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvTime = (TextView) findViewById(R.id.tvTime);

        // Field positions used are 5 id, 2 description, 4 amount, 1 date and 6 time, and 0 and 3
        // are not shown; each set has its own try, so a short string leaves only the missing
        // fields unchanged instead of skipping the rest.
        try {
            tvTxnId.setText(singleTransaction[5]);
        } catch (Exception e) {
        }

        try {
            tvDesc.setText(singleTransaction[2]);
        } catch (Exception e) {
        }

        try {
            tvAmount.setText(singleTransaction[4]);
        } catch (Exception e) {
        }

        try {
            tvDate.setText(singleTransaction[1]);
        } catch (Exception e) {
        }

        try {
            tvTime.setText(singleTransaction[6]);
        } catch (Exception e) {
        }

    }

    @Override
    public void onBackPressed() {
        // The default back handling already finishes this activity, so the finish call only
        // repeats that.
        super.onBackPressed();
        this.finish();
    }
}
