/*
 * Drives the add-ons screen through the app's own navigation, from the launcher screen via
 * Options, and checks what the user sees after each action, using Robolectric shadows for toasts
 * and dialogs.
 */
package com.cybero.iscore;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add-ons: the MLB rosters row, Buy with no store on the device, and a refused activation code. */
public class AddOnsTest extends AppTestCase {

	@Test
	public void buyAndActivationLeaveTheRostersUnpaid() {
		Baseball splash = startApp();
		ProgramOptions options = clickToStart(splash, R.id.btnOptions);
		AddOns addOns = clickToStart(options, R.id.addons);
		ListView list = addOns.getListView();
		// waitUntil keeps idling the main looper until exactly one row is laid out.
		waitUntil(() -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals("iScore Major League Rosters 2024", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("$19.99", ((TextView) row.findViewById(R.id.price)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.buy).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.refresh).getVisibility());

		click(row.findViewById(R.id.buy));
		// No toast exists at first, so this waits for one rather than reading it at once.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Unable to buy item: "));
		// The failed purchase must leave the product unpurchased.
		assertFalse(addOns.appStoreProducts.get(0).purchased);

		((EditText) addOns.findViewById(R.id.activation)).setText("ABC-123");
		// Called directly, bypassing the button, with the code typed above.
		addOns.onActivate(null);
		// Until a dialog shows, getLatestDialog is null and the lambda throws, which waitUntil
		// treats as not ready yet.
		waitUntil(() -> addOns.getString(R.string.activation_failed).equals(
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString()));
		AlertDialog refused = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Invalid activation code", shadowOf(refused).getMessage().toString());
		// The refused code stays in the field, and the list still offers Buy.
		assertEquals("ABC-123", ((EditText) addOns.findViewById(R.id.activation)).getText().toString());
		assertEquals(1, list.getCount());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.buy).getVisibility());
	}

	@Test
	public void emptyActivationCodeIsNotSent() {
		AddOns addOns = clickToStart(clickToStart(startApp(), R.id.btnOptions), R.id.addons);
		// The activation field is left empty, so the app shows its prompt instead of sending a
		// code.
		addOns.onActivate(null);
		idle();
		assertEquals("You must enter an activation code to activate rosters this way.",
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
	}
}
