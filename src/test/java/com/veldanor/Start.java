package com.veldanor;

import com.veldanor.main.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

/**
 * The app's start (README): the stand-in server, then the real LoginActivity in Robolectric as its
 * host; prints what the screen shows. Not a test: surefire runs it only when named (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		System.out.println("stand-in server at " + StandInServer.shared().baseUrl());
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Screens.idle();
		System.out.println("---- " + activity.getClass().getSimpleName() + " ----");
		System.out.print(Screens.describe(activity.getWindow().getDecorView()));
	}
}
