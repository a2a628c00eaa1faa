package com.veldanor.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import com.veldanor.R;
import com.veldanor.View.FragmentLoginScreen;
import com.veldanor.utils.SaveUtils;

/**
 * The launcher: hosts the login-side fragments in R.id.frameLayout. When "keep me logged in" was
 * ticked at the last login, it opens the home screen directly.
 */
public class LoginActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SaveUtils.getLogInFlag("PREFERENCE", this, "LOGGED_IN_FLAG", false)) {
			startActivity(new Intent(this, ActivityHomeScreen.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_login);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, new FragmentLoginScreen()).commit();
		}
	}
}
