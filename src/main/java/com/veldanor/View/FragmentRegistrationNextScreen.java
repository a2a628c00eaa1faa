package com.veldanor.View;

import android.support.v4.app.Fragment;

/**
 * Second registration step: the customer's name, date of birth and PIN.
 */
public class FragmentRegistrationNextScreen extends Fragment {
	public static String f_name, l_name;
}
