/*
 * Opens Program Options from the start screen and checks the Customer ID, the two on/off choices
 * and the rows that open other screens. The first test runs with tablet landscape qualifiers,
 * where the UI mode row is shown; the second runs with the default qualifiers, where it is gone. A
 * click on an off button is read back twice: once from the default shared preferences, and once
 * from a second Options screen, whose radio groups start from the saved values. The helpers read a
 * TextView's text and a preference string.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybero.iscore.util.Utility;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Program options: the saved choices, the Customer ID and the rows that open the other screens. */
public class OptionsTest extends AppTestCase {

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-xlarge-land")
	public void choicesAreSavedAndRowsOpenTheirScreens() {
		Baseball splash = startApp();
		ProgramOptions options = clickToStart(splash, R.id.btnOptions);
		// The ID is 10 characters long and is shown with its label here; the Scorecast screen
		// later shows it bare.
		String customerId = Utility.getCustomerId();
		assertEquals(10, customerId.length());
		assertEquals("Customer ID: " + customerId, text(options, R.id.customerID));

		// first launch turned i-Scorecast on; turn it off, and the tablet's mode to Small
		RadioGroup scorecast = options.findViewById(R.id.scorecast).findViewById(R.id.onOffGroup);
		RadioGroup uimode = options.findViewById(R.id.uimode).findViewById(R.id.onOffGroup);
		// Both groups start on the on button before any choice is made in this test.
		assertEquals(R.id.onButton, scorecast.getCheckedRadioButtonId());
		assertEquals(R.id.onButton, uimode.getCheckedRadioButtonId());
		assertEquals("Small", ((RadioButton) uimode.findViewById(R.id.offButton)).getText().toString());
		click(scorecast.findViewById(R.id.offButton));
		click(uimode.findViewById(R.id.offButton));
		// The choices are in the preferences right after the clicks, with no save step or leaving
		// the screen.
		assertEquals("OFF", pref(AppDelegate.KEY_GAMECAST_TOGGLE));
		assertEquals("SMALL", pref(AppDelegate.KEY_UIMODE_TOGGLE));

		ProgramOptions again = clickToStart(splash, R.id.btnOptions);
		assertEquals(R.id.offButton, ((RadioGroup) again.findViewById(R.id.scorecast).findViewById(R.id.onOffGroup)).getCheckedRadioButtonId());
		assertEquals(R.id.offButton, ((RadioGroup) again.findViewById(R.id.uimode).findViewById(R.id.onOffGroup)).getCheckedRadioButtonId());

		// Each row starts its own screen; clickToStart returns the activity it started, checked
		// here by type.
		assertTrue(clickToStart(again, R.id.addons) instanceof AddOns);
		assertTrue(clickToStart(again, R.id.adminwebsite) instanceof AdminWebsite);
		assertTrue(clickToStart(again, R.id.datasharing) instanceof DataSharing);
		assertTrue(clickToStart(again, R.id.synchronization) instanceof SynchronizerView);
		Activity credits = clickToStart(again, R.id.credits);
		assertEquals(credits.getString(R.string.mm_credits), text(credits, R.id.navbar_title));
		// The Scorecast row shows the viewer address built from the server constant, with the same
		// Customer ID as the options screen.
		Scorecast info = clickToStart(again, R.id.scorecast);
		assertEquals("http://" + AppDelegate.SCORECAST_SERVER_URL, text(info, R.id.viewerURL));
		assertEquals(customerId, text(info, R.id.customerID));
	}

	@Test
	public void phoneHasNoUiModeRow() {
		ProgramOptions options = clickToStart(startApp(), R.id.btnOptions);
		assertEquals(View.GONE, options.findViewById(R.id.uimode).getVisibility());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String pref(String key) {
		// The default is null, so a key never written reads as null and fails the string checks
		// above.
		return PreferenceManager.getDefaultSharedPreferences(Utility.getContext()).getString(key, null);
	}
}
