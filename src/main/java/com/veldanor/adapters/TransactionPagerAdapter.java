/*
 * Serves one tab page per entry of the titles array, and the tab count comes from that array's
 * length. Each page is a new FragmentSendMoneyTransactionHistory whose "OPTION" argument is that
 * entry, and the same entry is the tab label, so the page, its option and its title stay matched
 * by index.
 */
package com.veldanor.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.veldanor.transactionhistory.FragmentSendMoneyTransactionHistory;

public class TransactionPagerAdapter extends FragmentPagerAdapter {
	final int PAGE_COUNT = 5;
	String tabtitles[];
	Typeface face;
	Context context;

	public TransactionPagerAdapter(FragmentManager fm, String[] titles) {
		super(fm);
		this.tabtitles = titles;
	}

	@Override
	public int getCount() {
		return tabtitles.length;
	}
	
	public void setFace(Typeface f) {
		this.face = f;
	}
	
	public Typeface getFace() {
		return face;
	}

	@Override
	public Fragment getItem(int position) {
		 FragmentSendMoneyTransactionHistory fragmentSendMoneyTransactionHistory = new FragmentSendMoneyTransactionHistory();
		  Bundle bundle=new Bundle();
	      // Position indexes the titles array directly; with titles {"A","B"}, position 1 gives a
	      // fragment with OPTION "B".
	      bundle.putString("OPTION", tabtitles[position]);
          fragmentSendMoneyTransactionHistory.setArguments(bundle);
		return fragmentSendMoneyTransactionHistory;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabtitles[position];
	}
}
