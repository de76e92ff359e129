/*
 * Shows an email-stats options dialog and returns the user's choices to the caller. On first setup
 * it reads saved preference strings, selects the matching radio buttons, fills the recipient field
 * and wires the Send and Cancel buttons. Send reads the controls back, saves them as preferences
 * for the next email and dismisses with a Bundle of flags. Cancel dismisses with null and saves
 * nothing.
 */
package com.cybero.iscore;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.cybero.iscore.activities.FtmBaseDialogController;
import com.cybero.iscore.util.Utility;

public class EmailStatsView extends FtmBaseDialogController {

    /**
     * Preference keys: the four format keys hold "YES" or "NO", the VHB key holds "V", "H" or "B",
     * and the "to" key holds the raw recipient text.
     */
    private final static String PREFERENCE_EMAIL_EXCEL      = "Email.Excel";
    private final static String PREFERENCE_EMAIL_CSV        = "Email.CSV";
    private final static String PREFERENCE_EMAIL_HTML       = "Email.HTML";
    private final static String PREFERENCE_EMAIL_SCORECARD  = "Email.Scorecard";
    private final static String PREFERENCE_EMAIL_VHB        = "Email.VHB";
    private final static String PREFERENCE_EMAIL_TO         = "Email.to";

    /**
     * Guards initializeButtons so the radio selections, text and click listeners are applied only
     * once per instance.
     */
    private boolean isInitialized = false;

    public EmailStatsView(Dialog dialog, Bundle extras) {
        super(dialog);

        initializeButtons();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        initializeButtons();
    }

    private void initializeButtons() {

        // Both the constructor and onWindowFocusChanged call this.
    	// Don't want to initialize things again.
        if (isInitialized) {
            return;
        }

        // Set before any setup work, so a focus change during setup cannot start a second pass.
        isInitialized = true;

        //Get our defaults, then initialize view
        boolean isExcelOn       = Utility.getPreference(PREFERENCE_EMAIL_EXCEL, "YES").equals("YES");
        boolean isCsvOn         = Utility.getPreference(PREFERENCE_EMAIL_CSV, "YES").equals("YES");
        boolean isHtmlOn        = Utility.getPreference(PREFERENCE_EMAIL_HTML, "YES").equals("YES");
        boolean isScorebookOn   = Utility.getPreference(PREFERENCE_EMAIL_SCORECARD, "YES").equals("YES");
        String visitorHomePref  = Utility.getPreference(PREFERENCE_EMAIL_VHB, "B");

        // Any stored value other than "YES" counts as off, and a missing key defaults to on; e.g.
        // a stored "NO" under Email.CSV selects optionCsvOff.
        selectRadioButton(R.id.groupExcelOnOff,     isExcelOn ? R.id.optionExcelOn : R.id.optionExcelOff);
        selectRadioButton(R.id.groupCsvOnOff,       isCsvOn ? R.id.optionCsvOn : R.id.optionCsvOff);
        selectRadioButton(R.id.groupHtmlOnOff,      isHtmlOn ? R.id.optionHtmlOn : R.id.optionHtmlOff);
        selectRadioButton(R.id.groupScorebookOnOff, isScorebookOn ? R.id.optionScorebookOn : R.id.optionScorebookOff);

        // Any value other than "V" or "H", including the default "B", selects Both.
        if (visitorHomePref.equals("V"))
            selectRadioButton(R.id.groupVisitorHomeBoth, R.id.optionVisitor);
        else if (visitorHomePref.equals("H"))
            selectRadioButton(R.id.groupVisitorHomeBoth, R.id.optionHome);
        else
            selectRadioButton(R.id.groupVisitorHomeBoth, R.id.optionBoth);

        //Hide the scorebook attachment fields.
        setHidden(R.id.grpIncludeScorebook, true);
        // These groups are hidden but onSend still reads them, so the saved VHB value is written
        // back unchanged unless set elsewhere.
        setHidden(R.id.groupVisitorHomeBoth, true);

        setText(R.id.emailTo, Utility.getPreference(PREFERENCE_EMAIL_TO, ""));

        // Listeners are attached once because of the isInitialized guard.
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { EmailStatsView.this.onSend();}
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) { EmailStatsView.this.onCancel();}
        });
    }

    /**
     * Converts each radio group back to a boolean, persists it, then packs the same values into
     * the dismissal Bundle.
     */
    private void onSend() {
        int excelOnOff = getSelectedRadioButton(R.id.groupExcelOnOff);
        boolean isExcelOn = (excelOnOff == R.id.optionExcelOn) ? true : false;

        int csvOnOff = getSelectedRadioButton(R.id.groupCsvOnOff);
        boolean isCsvOn = (csvOnOff == R.id.optionCsvOn) ? true : false;

        int htmlOnOff = getSelectedRadioButton(R.id.groupHtmlOnOff);
        boolean isHtmlOn = (htmlOnOff == R.id.optionHtmlOn) ? true : false;

        int scorecardOnOff = getSelectedRadioButton(R.id.groupScorebookOnOff);
        boolean isScorebookOn = (scorecardOnOff == R.id.optionScorebookOn) ? true : false;

        int includeVhbScorebook = getSelectedRadioButton(R.id.groupVisitorHomeBoth);
        // Stays "B" unless Visitor or Home is selected, so no selection in the group also means
        // both.
        String includeVhb = "B";

        if (includeVhbScorebook == R.id.optionVisitor)
            includeVhb = "V";
        else if (includeVhbScorebook == R.id.optionHome)
            includeVhb = "H";

        // Saved and returned exactly as typed, including an empty string.
        String emailTo = ((EditText) findViewById(R.id.emailTo)).getText().toString();

        // Save user selections for next email
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(PREFERENCE_EMAIL_EXCEL, isExcelOn ? "YES" : "NO");
        editor.putString(PREFERENCE_EMAIL_CSV, isCsvOn ? "YES" : "NO");
        editor.putString(PREFERENCE_EMAIL_HTML, isHtmlOn ? "YES" : "NO");
        editor.putString(PREFERENCE_EMAIL_SCORECARD, isScorebookOn ? "YES" : "NO");
        editor.putString(PREFERENCE_EMAIL_VHB, includeVhb);
        editor.putString(PREFERENCE_EMAIL_TO, emailTo);

        // commit writes synchronously and returns only after the values are stored, before the
        // dialog is dismissed.
        editor.commit();

        // Save selection for response
        Bundle bundle = new Bundle();

        bundle.putBoolean("isExcelOn", isExcelOn);
        bundle.putBoolean("isCsvOn", isCsvOn);
        bundle.putBoolean("isHtmlOn", isHtmlOn);
        bundle.putBoolean("isScorebookOn", isScorebookOn);

        bundle.putString("to", emailTo);
        // Maps VHB to two flags: "V" gives home false and visitor true, "H" gives home true and
        // visitor false, and "B" sets both true.
        bundle.putBoolean("includeHome", !includeVhb.equals("V"));
        bundle.putBoolean("includeVisitor", !includeVhb.equals("H"));

        dismiss(bundle);
    }

    /**
     * A null result tells the caller it was cancelled, and preferences stay untouched.
     */
    private void onCancel() {
        dismiss(null);
    }
}
