package com.veldanor.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import com.veldanor.R;
import com.veldanor.adapters.TransactionPagerAdapter;
import com.veldanor.utils.ClsAppTimer;

/**
 * Transaction history: one FragmentSendMoneyTransactionHistory page per option it loads.
 */
public class ActivityTransactionHistoryScreen extends FragmentActivity {
	String tabtitles[] = { "All transactions", "Send/Receive Money", "Add Money", "Pay Merchant", "Bank Transfer" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_history_screen);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new TransactionPagerAdapter(getSupportFragmentManager(), tabtitles));
	}

	@Override
	public void onResume() {
		super.onResume();
		ClsAppTimer.resetDisconnectTimer();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		ClsAppTimer.resetDisconnectTimer();
	}
}
