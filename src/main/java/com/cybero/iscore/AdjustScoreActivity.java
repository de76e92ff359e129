/*
 * Edits the game state handed in as intent extras (both scores, inning, outs, half-inning and each
 * team's lineup position) and returns the edited values as a RESULT_OK intent using the same extra
 * keys. onCreate copies the extras into fields and shows them, each position field is re-checked
 * when the user presses Done or leaves it so the batter names stay in step, and the Save button
 * parses every field, refuses a move to an earlier point in the game and finishes. Batter counts
 * and names come from DataAccess.getCurrentGame(), so a current game must exist while this screen
 * is open.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.cybero.iscore.activities.FtmBaseActivity;
import com.cybero.iscore.data.PlayerGameRecord;
import com.cybero.iscore.util.Utility;

/**
 * An activity that allows the user to change the score and other data of the
 * displayed game
 * 
 */
public class AdjustScoreActivity extends FtmBaseActivity {

    private int homeScore;
    private int visitorScore;
    private int inning;
    private int outs;
    private boolean topInning;
    /**
     * Ordinal of the game point when the screen opened, built as inning * 20, plus 10 for the
     * bottom half, plus outs; Save rejects any edit whose ordinal is lower.
     */
    private int start;
    private int visitorPosition;
    private int homePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_adjust_score);
        // reading on the navigation toolbar
        TextView v = (TextView) findViewById(R.id.navbar_title);
        v.setText(R.string.mm_adjustscore);

        // toolbar
        ((Button) findViewById(R.id.rightbutton)).getBackground().setColorFilter(0x8852624C,
                PorterDuff.Mode.MULTIPLY);
        ((Button) findViewById(R.id.rightbutton)).setText(R.string.btn_txt_save);
        ((ViewGroup) findViewById(R.id.navbar)).setBackgroundResource(R.drawable.gradient1);

        findViewById(R.id.rightbutton).setOnClickListener(rightToolbarButtonListener);

        // Callers must pass extras, since the bundle is read without a null check; a missing key
        // reads as 0 or false.
        Bundle bundle = this.getIntent().getExtras();
        topInning = bundle.getBoolean("top_inning");
        homeScore = bundle.getInt("home_score");
        visitorScore = bundle.getInt("visitor_score");
        inning = bundle.getInt("inning");
        outs = bundle.getInt("outs");
        visitorPosition = bundle.getInt("visitor_position");
        homePosition = bundle.getInt("home_position");

        // Display data in fields for editing
        ((TextView) findViewById(R.id.editText1)).setText("" + visitorScore);
        ((TextView) findViewById(R.id.editText2)).setText("" + homeScore);
        ((TextView) findViewById(R.id.EditText01)).setText("" + inning);
        ((TextView) findViewById(R.id.EditText02)).setText("" + outs);
        ((TextView) findViewById(R.id.visitorPosition)).setText(""
                + visitorPosition);
        ((TextView) findViewById(R.id.homePosition)).setText("" + homePosition);
        // radio0 stands for the top half and radio1 for the bottom; Save reads the group back the
        // same way.
        this.selectRadioButton(R.id.radioGroup1,
                topInning ? R.id.radio0 : R.id.radio1);

        // Fill in the player names for current positions.
        updatePlayerNames();

        // Computed after the fields are read and before any edit, so it fixes the starting point.
        // Example: bottom of the 3rd with 1 out gives 60 + 10 + 1 = 71.
        start = inning * 20 + (topInning ? 0 : 1) * 10 + outs;

        ((TextView) findViewById(R.id.visitorPosition))
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        // Validating on both Done and focus loss refreshes the name label however
                        // the user leaves the field; returning false lets the default handling of
                        // the action go on.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            visitorPositionChange();
                        }
                        return false;
                    }
                });
        ((TextView) findViewById(R.id.visitorPosition)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    visitorPositionChange();
                }
            }
        });
        ((TextView) findViewById(R.id.homePosition))
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            homePositionChange();
                        }
                        return false;
                    }
                });
        ((TextView) findViewById(R.id.homePosition)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    homePositionChange();
                }
            }
        });
    }

    private View.OnClickListener rightToolbarButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Get the input values from the fields in the view
            try {
                // Each field is parsed on its own; text that does not parse leaves that value as
                // it was, from the extras or the last position check.
                visitorScore = Integer
                        .parseInt(((TextView) findViewById(R.id.editText1))
                                .getText().toString());
            } catch (Exception e) {
            }
            try {
                homeScore = Integer
                        .parseInt(((TextView) findViewById(R.id.editText2))
                                .getText().toString());
            } catch (Exception e) {
            }
            try {
                inning = Integer
                        .parseInt(((TextView) findViewById(R.id.EditText01))
                                .getText().toString());
            } catch (Exception e) {
            }
            try {
                outs = Integer
                        .parseInt(((TextView) findViewById(R.id.EditText02))
                                .getText().toString());
            } catch (Exception e) {
            }
            try {
                visitorPosition = Integer.parseInt(((TextView) findViewById(
                        R.id.visitorPosition)).getText().toString());
            } catch (Exception e) {
            }
            try {
                homePosition = Integer.parseInt(((TextView) findViewById(R.id.homePosition))
                        .getText().toString());
            } catch (Exception e) {
            }
            // Positions are 1-based; a value outside 1 to the batter count falls back to the
            // team's current batter index, just as in the per-field checks.
            if (visitorPosition < 1
                    || visitorPosition > DataAccess.getCurrentGame().visitorTeam.getBatterCount()) {
                visitorPosition = DataAccess.getCurrentGame().visitorTeam.getCurrentBatterIndex();
            }
            if (homePosition < 1
                    || homePosition > DataAccess.getCurrentGame().homeTeam.getBatterCount()) {
                homePosition = DataAccess.getCurrentGame().homeTeam.getCurrentBatterIndex();
            }
            int currentSelection = getSelectedRadioButton(R.id.radioGroup1);

            boolean top = true;
            if (currentSelection == R.id.radio0) {
                top = true;
            } else {
                top = false;
            }

            // if the editted values are older than the original start point,
            // dont
            // make the change
            if (inning * 20 + (top ? 0 : 1) * 10 + outs < start) {
                // Example: opened at the top of the 4th with 2 outs gives start 82; an edit to the
                // bottom of the 3rd with 0 outs gives 70, so the toast shows and the screen stays
                // open with no result set.
                Utility.showToastMessage(AdjustScoreActivity.this,
                        "Adjustment can only be made to a future point in the game");
                return;
            }
            // save all the fields back to the bundle object
            Bundle bundle = new Bundle();
            // Uses the same keys as the incoming extras, so the caller reads back what it sent.
            bundle.putInt("home_score", homeScore);
            bundle.putInt("visitor_score", visitorScore);
            bundle.putInt("inning", inning);
            bundle.putInt("outs", outs);
            bundle.putInt("home_position", homePosition);
            bundle.putInt("visitor_position", visitorPosition);
            bundle.putBoolean("top_inning", top);

            Intent bundleIntent = new Intent();
            bundleIntent.putExtras(bundle);

            setResult(Activity.RESULT_OK, bundleIntent);
            finish();
        }
    };

    /**
     * Unparseable text becomes 0 so it falls into the fallback; the corrected value is written
     * back into the field so the user sees the position Save will use, then the names are redrawn.
     */
    public void visitorPositionChange() {
        int value;
        try {
            value = Integer
                    .parseInt(((TextView) findViewById(R.id.visitorPosition))
                            .getText().toString());
        } catch (Exception e) {
            value = 0;
        }
        if (value < 1
                || value > DataAccess.getCurrentGame().visitorTeam
                .getBatterCount()) {
            value = DataAccess.getCurrentGame().visitorTeam
                    .getCurrentBatterIndex();
        }
        ((TextView) findViewById(R.id.visitorPosition)).setText("" + value);
        visitorPosition = value;
        updatePlayerNames();
    }

    /**
     * Same steps as the visitor check, against the home team's batter count and current batter
     * index.
     */
    public void homePositionChange() {
        int value;
        try {
            value = Integer
                    .parseInt(((TextView) findViewById(R.id.homePosition))
                            .getText().toString());
        } catch (Exception e) {
            value = 0;
        }
        if (value < 1
                || value > DataAccess.getCurrentGame().homeTeam
                .getBatterCount()) {
            value = DataAccess.getCurrentGame().homeTeam
                    .getCurrentBatterIndex();
        }
        ((TextView) findViewById(R.id.homePosition)).setText("" + value);
        homePosition = value;
        updatePlayerNames();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_adjust_score, menu);
        return true;
    }

    /**
     * Fields hold 1-based positions while the lineup lookup takes a 0-based index, so position 1
     * shows the player at index 0. Both position fields must be set before this runs, as onCreate
     * does.
     */
    public void updatePlayerNames() {
        PlayerGameRecord visitorPlayer = DataAccess.getCurrentGame().visitorTeam
                .getPlayerAtLineupPosition(visitorPosition - 1);
        ((TextView) findViewById(R.id.visitorPlayerName))
                .setText(visitorPlayer.getPlayerNumberName());
        PlayerGameRecord homePlayer = DataAccess.getCurrentGame().homeTeam
                .getPlayerAtLineupPosition(homePosition - 1);
        ((TextView) findViewById(R.id.homePlayerName)).setText(homePlayer
                .getPlayerNumberName());
    }
}
