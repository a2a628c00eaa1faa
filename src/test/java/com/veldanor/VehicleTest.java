package com.veldanor;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;
import com.veldanor.main.ActivityHomeScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VehicleTest {

	/** Logs Asha in, opens drawer row 4 "RFID" and there the add or view row. */
	private ActivityHomeScreen openRfid(int row) {
		ActivityHomeScreen home = Screens.logIn("9876543210", "1234");
		ListView drawer = home.findViewById(R.id.left_drawer);
		drawer.performItemClick(null, 4, 4);
		Screens.idle();
		Screens.click(home, row);
		return home;
	}

	/** Opens the picker behind the view id and taps the row with this text. */
	private void pick(ActivityHomeScreen home, int id, String text) {
		Screens.click(home, id);
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lstFuelGrade);
		for (int i = 0; i < list.getCount(); i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list);
			if (row.getText().toString().equals(text)) {
				list.performItemClick(row, i, i);
			}
		}
		Screens.idle();
	}

	private String register(ActivityHomeScreen home, String number) {
		Screens.type(home, R.id.etdVehicleNumber, number);
		pick(home, R.id.txtVehicleType, "Truck");
		pick(home, R.id.txtFuelGrade, "Diesel");
		Screens.type(home, R.id.etdTankCapacity, "60");
		Screens.click(home, R.id.btnSubmit);
		return Screens.awaitDialog();
	}

	@Test
	public void registeredVehicleIsListedWithItsCard() {
		Screens.server();
		ActivityHomeScreen home = openRfid(R.id.tvAddVehicle);
		assertEquals("Your vehicle registered successfully.", register(home, "MH12XY9876"));

		home.finish();
		home = openRfid(R.id.tvViewVehicle);
		ListView list = home.findViewById(R.id.lstVehicles);
		Screens.waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getCount());
		TextView row = (TextView) list.getAdapter().getView(0, null, list);
		assertEquals("7080000000000002", row.getText().toString());
		row.performClick();
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals("MH12XY9876 Truck Diesel 60", ((TextView) detail.findViewById(R.id.tvValue2)).getText() + " "
				+ ((TextView) detail.findViewById(R.id.tvValue3)).getText() + " "
				+ ((TextView) detail.findViewById(R.id.tvValue4)).getText() + " "
				+ ((TextView) detail.findViewById(R.id.tvValue5)).getText());
	}

	@Test
	public void registrationNeedsTypeAndRefusesAKnownNumber() {
		Screens.server();
		ActivityHomeScreen home = openRfid(R.id.tvAddVehicle);
		Screens.type(home, R.id.etdVehicleNumber, "MH12XY9876");
		Screens.click(home, R.id.btnSubmit);
		assertEquals("Select vehicle type !", Screens.awaitDialog());

		assertEquals("Vehicle number already registered !", register(home, "KA01AB1234"));
	}
}
