/*
 * Shows the game-rule and app-preference settings and saves them when the screen pauses. Values
 * come from a stored game when the launching intent carries a non-empty "game_guid", and otherwise
 * from the default shared preferences. onCreate fills every numeric cell and radio group. onSave
 * runs from the toolbar button: it puts innings and fielder count on the game, flushes the game
 * and finishes. Finishing leads to onPause, which parses every cell, writes all values to
 * preferences as strings, copies the count rules and mode onto the game, flushes it again and
 * hides the soft keyboard. The game field is the state all three methods share; while it is null,
 * only preferences change.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybero.iscore.data.GameRecord;
import com.cybero.iscore.util.Utility;

public class GameSettings extends Activity
{
    
    /**
     * Game being edited, or null when no guid was passed; each method tests it to choose between
     * per-game values and app-wide preferences.
     */
    GameRecord game = null;

    /**
     * Toolbar save handler that only delegates to onSave; that method ends the screen, so onPause
     * does most of the persisting.
     */
    private View.OnClickListener rightToolbarButtonListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {

            onSave();
        }
    };

    /**
     * Resolves the target game, labels each numeric cell and sets it to number input, then seeds
     * every control. Rule cells take the game's value first and fall back to the stored preference
     * or a literal default.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gamesettings);
        Bundle b = getIntent().getExtras();
        String gameGuid = b.getString("game_guid");
        // A null or empty guid leaves game null, so the screen then edits only the app-wide
        // defaults.
        if (gameGuid != null && !gameGuid.equals(""))
        {
            game = DataAccess.getGameByGuid(gameGuid);
        }

        ((TextView) findViewById(R.id.navbar_title)).setText(R.string.mm_game_settings);

        ((Button) findViewById(R.id.rightbutton)).getBackground().setColorFilter(0xFF62726C, PorterDuff.Mode.MULTIPLY);

        // The same button gets the save label and this listener; the colour filter above
        // multiplies its background drawable by a fixed colour.
        findViewById(R.id.rightbutton).setOnClickListener(rightToolbarButtonListener);
        ((Button) findViewById(R.id.rightbutton)).setText(R.string.btn_txt_save);

        ((TextView) findViewById(R.id.innings).findViewById(R.id.cell_value)).setInputType(InputType.TYPE_CLASS_NUMBER);
        ((TextView) findViewById(R.id.innings).findViewById(R.id.cell_name)).setText(getString(R.string.gamesettings_innings));

        ((TextView) findViewById(R.id.balkPerWalk).findViewById(R.id.cell_value)).setInputType(InputType.TYPE_CLASS_NUMBER);
        ((TextView) findViewById(R.id.balkPerWalk).findViewById(R.id.cell_name)).setText(getString(R.string.gamesettings_balkPerWalk));
        ((TextView) findViewById(R.id.strikesForOut).findViewById(R.id.cell_value)).setInputType(InputType.TYPE_CLASS_NUMBER);
        ((TextView) findViewById(R.id.strikesForOut).findViewById(R.id.cell_name)).setText(getString(R.string.gamesettings_strikesForOut));
        ((TextView) findViewById(R.id.outsPerInning).findViewById(R.id.cell_value)).setInputType(InputType.TYPE_CLASS_NUMBER);
        ((TextView) findViewById(R.id.outsPerInning).findViewById(R.id.cell_name)).setText(getString(R.string.gamesettings_outsPerInning));
        ((TextView) findViewById(R.id.startingBalls).findViewById(R.id.cell_value)).setInputType(InputType.TYPE_CLASS_NUMBER);
        ((TextView) findViewById(R.id.startingBalls).findViewById(R.id.cell_name)).setText(getString(R.string.gamesettings_startingBalls));
        ((TextView) findViewById(R.id.startingStrikes).findViewById(R.id.cell_value)).setInputType(InputType.TYPE_CLASS_NUMBER);
        ((TextView) findViewById(R.id.startingStrikes).findViewById(R.id.cell_name)).setText(getString(R.string.gamesettings_startingStrikes));

        ((TextView) findViewById(R.id.pitchCountWarning1).findViewById(R.id.cell_value)).setInputType(InputType.TYPE_CLASS_NUMBER);
        ((TextView) findViewById(R.id.pitchCountWarning1).findViewById(R.id.cell_name)).setText(getString(R.string.gamesettings_pitchCountWarning1));

        ((TextView) findViewById(R.id.pitchCountWarning2).findViewById(R.id.cell_value)).setInputType(InputType.TYPE_CLASS_NUMBER);
        ((TextView) findViewById(R.id.pitchCountWarning2).findViewById(R.id.cell_name)).setText(getString(R.string.gamesettings_pitchCountWarning2));

        // Every preference is read with getString, which matches onPause storing numbers and flags
        // as strings; SharedPreferences throws ClassCastException if a key holds another type.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());

        // A game's number becomes text by concatenation with an empty string, so 7 becomes "7";
        // without a game the stored text is shown as is, defaulting to 9 innings.
        if (game != null)
            ((TextView) findViewById(R.id.innings).findViewById(R.id.cell_value)).setText(game.inningsScheduled + "");
        else
            ((TextView) findViewById(R.id.innings).findViewById(R.id.cell_value)).setText(prefs.getString(AppDelegate.KEY_INNINGS, "9"));

        // Balls, strikes, outs and starting counts follow the same game-first rule with defaults
        // 4, 3, 3, 0 and 0. The two pitch-count warning cells never read the game and come only
        // from preferences, default 0.
        if (game != null) ((TextView) findViewById(R.id.balkPerWalk).findViewById(R.id.cell_value)).setText(game.getBallPerWalk() + "");
        else ((TextView) findViewById(R.id.balkPerWalk).findViewById(R.id.cell_value)).setText(prefs.getString(AppDelegate.KEY_BALLS_FOR_WALK, "4"));

        if (game != null) ((TextView) findViewById(R.id.strikesForOut).findViewById(R.id.cell_value)).setText(game.getStrikesPerOut() + "");
        else ((TextView) findViewById(R.id.strikesForOut).findViewById(R.id.cell_value)).setText(prefs.getString(AppDelegate.KEY_STRIKES_FOR_OUT, "3"));

        if (game != null) ((TextView) findViewById(R.id.outsPerInning).findViewById(R.id.cell_value)).setText(game.getOutsPerInning() + "");
        else ((TextView) findViewById(R.id.outsPerInning).findViewById(R.id.cell_value)).setText(prefs.getString(AppDelegate.KEY_OUTS_PER_INNING, "3"));

        if (game != null) ((TextView) findViewById(R.id.startingBalls).findViewById(R.id.cell_value)).setText(game.getStartingBalls() + "");
        else ((TextView) findViewById(R.id.startingBalls).findViewById(R.id.cell_value)).setText(prefs.getString(AppDelegate.KEY_STARTING_BALLS, "0"));

        if (game != null) ((TextView) findViewById(R.id.startingStrikes).findViewById(R.id.cell_value)).setText(game.getStartingStrikes() + "");
        else ((TextView) findViewById(R.id.startingStrikes).findViewById(R.id.cell_value)).setText(prefs.getString(AppDelegate.KEY_STARTING_STRIKES, "0"));

        ((TextView) findViewById(R.id.pitchCountWarning1).findViewById(R.id.cell_value)).setText(prefs.getString(AppDelegate.KEY_PITCH_COUNT_WARNING_1,"0"));
        ((TextView) findViewById(R.id.pitchCountWarning2).findViewById(R.id.cell_value)).setText(prefs.getString(AppDelegate.KEY_PITCH_COUNT_WARNING_2,"0"));

        // With a game, any fielder count other than 9 selects the ten button, so a stored 11 would
        // show as ten.
        if (game != null)
            ((RadioGroup) findViewById(R.id.fieldersGroup)).check(game.fielderCount == 9 ? R.id.nineButton : R.id.tenButton);
        else
        {
            // The match ignores case, and any stored text other than "9" selects ten.
            if (prefs.getString(AppDelegate.KEY_FIELDERS, "9").equalsIgnoreCase("9"))
                ((RadioGroup) findViewById(R.id.fieldersGroup)).check(R.id.nineButton);
            else
                ((RadioGroup) findViewById(R.id.fieldersGroup)).check(R.id.tenButton);
        }

        // Yes/no groups show yes unless the stored text is "NO", ignoring case. The same yes and
        // no button ids recur in several groups, so check is always called on the specific group.
        if (prefs.getString(AppDelegate.KEY_SOUNDS_ON, "YES").equalsIgnoreCase("NO"))
            ((RadioGroup) findViewById(R.id.playSoundsGroup)).check(R.id.noButton);
        else
            ((RadioGroup) findViewById(R.id.playSoundsGroup)).check(R.id.yesButton);

        if (prefs.getString(AppDelegate.KEY_PRE_PITCH, "YES").equalsIgnoreCase("NO"))
            ((RadioGroup) findViewById(R.id.pitchLocationFirstGroup)).check(R.id.noButton);
        else
            ((RadioGroup) findViewById(R.id.pitchLocationFirstGroup)).check(R.id.yesButton);

        if (prefs.getString(AppDelegate.KEY_RECORD_HITS, "YES").equalsIgnoreCase("NO"))
            ((RadioGroup) findViewById(R.id.recordHitLocationsGroup)).check(R.id.noButton);
        else
            ((RadioGroup) findViewById(R.id.recordHitLocationsGroup)).check(R.id.yesButton);

        // Only stored text equal to CATCHER, ignoring case, selects the catcher view; anything
        // else selects pitcher.
        if (prefs.getString(AppDelegate.KEY_VIEWER_LOCATION, "CATCHER").equalsIgnoreCase("CATCHER"))
            ((RadioGroup) findViewById(R.id.viewFromBehindGroup)).check(R.id.catcherButton);
        else
            ((RadioGroup) findViewById(R.id.viewFromBehindGroup)).check(R.id.pitcherButton);
            
        // The skin row is visible only on tablets, but its group is still set below, so onPause
        // writes the current skin back unchanged on phones too.
        if (Utility.isTablet())
            findViewById(R.id.skinSelector).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.skinSelector).setVisibility(View.GONE);

        if (prefs.getString(AppDelegate.KEY_SKIN, "DARK").equalsIgnoreCase("DARK"))
            ((RadioGroup) findViewById(R.id.skinGroup)).check(R.id.darkButton);
        else
            ((RadioGroup) findViewById(R.id.skinGroup)).check(R.id.lightButton);
            
        if (prefs.getString(AppDelegate.KEY_SHOW_NAMES, "YES").equalsIgnoreCase("NO"))
            ((RadioGroup) findViewById(R.id.showNamesGroup)).check(R.id.noButton);
        else
            ((RadioGroup) findViewById(R.id.showNamesGroup)).check(R.id.yesButton);
        
        
        // The show-names row is made visible whatever its layout default.
        findViewById(R.id.showNamesSelector).setVisibility(View.VISIBLE);

        // A game's own mode wins only when its setting is exactly BASEBALL or SOFTBALL,
        // case-sensitive unlike the preference checks; any other value falls through to the
        // preference.
        if (game != null && game.getSetting("game_mode").equals("BASEBALL"))
            ((RadioGroup) findViewById(R.id.modeGroup)).check(R.id.baseballButton);
        else if (game != null && game.getSetting("game_mode").equals("SOFTBALL"))
            ((RadioGroup) findViewById(R.id.modeGroup)).check(R.id.softballButton);
        else
        {
            if (prefs.getString(AppDelegate.KEY_MODE, "BASEBALL").equalsIgnoreCase("BASEBALL"))
                ((RadioGroup) findViewById(R.id.modeGroup)).check(R.id.baseballButton);
            else
                ((RadioGroup) findViewById(R.id.modeGroup)).check(R.id.softballButton);
        }

        // Only ADVANCED selects advanced. Verbosity and coach pitch below default to no and need
        // YES, ignoring case, to select yes.
        if (prefs.getString(AppDelegate.KEY_ADVANCED, "BASIC").equalsIgnoreCase("ADVANCED"))
            ((RadioGroup) findViewById(R.id.scorekeeperLevelGroup)).check(R.id.advancedButton);
        else
            ((RadioGroup) findViewById(R.id.scorekeeperLevelGroup)).check(R.id.basicButton);

        if (prefs.getString(AppDelegate.KEY_VERBOSITY, "NO").equalsIgnoreCase("YES"))
            ((RadioGroup) findViewById(R.id.verboseGroup)).check(R.id.yesButton);
        else
            ((RadioGroup) findViewById(R.id.verboseGroup)).check(R.id.noButton);
            
        if (prefs.getString(AppDelegate.KEY_COACH_PITCH_MODE, "NO").equalsIgnoreCase("YES"))
            ((RadioGroup) findViewById(R.id.coachPitchGroup)).check(R.id.yesButton);
        else
            ((RadioGroup) findViewById(R.id.coachPitchGroup)).check(R.id.noButton);
    }

    /**
     * Runs only from the save button. It stores innings and fielder count on the game, which
     * onPause never does, then finishes; finishing leads to onPause, which saves everything else.
     */
    protected void onSave()
    {
        if (game != null)
        {

            // Empty or unparseable text keeps this default: "" or "9a" leaves 9, while "7" gives
            // 7, because the NumberFormatException is swallowed.
            int innings = 9;
            try
            {
                innings = Integer.parseInt(((TextView) findViewById(R.id.innings).findViewById(R.id.cell_value)).getText().toString());
            }
            catch (Exception e)
            {
            }
            game.inningsScheduled = innings;

            int fielderCount = 9;
            int checkedId = ((RadioGroup) findViewById(R.id.fieldersGroup)).getCheckedRadioButtonId();
            // Any state but the nine button checked yields 10, including no selection, where
            // getCheckedRadioButtonId returns -1.
            if (checkedId == R.id.nineButton) fielderCount = 9;
            else
                fielderCount = 10;
            game.updateFielderCount(fielderCount);

            // Flushes the game now; onPause flushes it again after adding the rule settings.
            game.flushToDatabase();

        }

        // Tells the caller the settings were saved; leaving any other way keeps the default
        // RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Persists every control each time the screen pauses, so leaving by back or switching apps
     * also saves preferences and the game's rule settings. Innings and fielder count reach the
     * game only through onSave.
     */
    protected void onPause()
    {
        super.onPause();

        // All edits go into one editor and take effect together at the commit near the end.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(Utility.getContext()).edit();
        int innings = 9;
        try
        {
            innings = Integer.parseInt(((TextView) findViewById(R.id.innings).findViewById(R.id.cell_value)).getText().toString());
        }
        catch (Exception e)
        {
        }
        // Stored as text, so 9 becomes "9" and onCreate can read it back with getString.
        edit.putString(AppDelegate.KEY_INNINGS, innings + "");

        int fielderCount = 9;
        int checkedId = ((RadioGroup) findViewById(R.id.fieldersGroup)).getCheckedRadioButtonId();
        if (checkedId == R.id.nineButton) fielderCount = 9;
        else
            fielderCount = 10;
        edit.putString(AppDelegate.KEY_FIELDERS, fielderCount + "");

        boolean playSounds = true;
        checkedId = ((RadioGroup) findViewById(R.id.playSoundsGroup)).getCheckedRadioButtonId();
        // Yes/no flags store YES for every state except the no button, including no selection.
        if (checkedId == R.id.noButton) playSounds = false;
        else
            playSounds = true;
        edit.putString(AppDelegate.KEY_SOUNDS_ON, playSounds ? "YES" : "NO");

        boolean preGamePitching = true;
        checkedId = ((RadioGroup) findViewById(R.id.pitchLocationFirstGroup)).getCheckedRadioButtonId();
        if (checkedId == R.id.noButton) preGamePitching = false;
        else
            preGamePitching = true;
        edit.putString(AppDelegate.KEY_PRE_PITCH, preGamePitching ? "YES" : "NO");

        boolean recordHits = true;
        checkedId = ((RadioGroup) findViewById(R.id.recordHitLocationsGroup)).getCheckedRadioButtonId();
        if (checkedId == R.id.noButton) recordHits = false;
        else
            recordHits = true;
        edit.putString(AppDelegate.KEY_RECORD_HITS, recordHits ? "YES" : "NO");

        boolean viewerLocation = true;
        checkedId = ((RadioGroup) findViewById(R.id.viewFromBehindGroup)).getCheckedRadioButtonId();
        // Only the catcher button gives CATCHER; any other state, even no selection, is stored as
        // PITCHER.
        if (checkedId == R.id.catcherButton) viewerLocation = true;
        else
            viewerLocation = false;
        edit.putString(AppDelegate.KEY_VIEWER_LOCATION, viewerLocation ? "CATCHER" : "PITCHER");

        boolean skinDark = true;
        checkedId = ((RadioGroup) findViewById(R.id.skinGroup)).getCheckedRadioButtonId();
        // Likewise only the dark button gives DARK, and below only the baseball button gives
        // BASEBALL.
        if (checkedId == R.id.darkButton) skinDark = true;
        else
            skinDark = false;
        edit.putString(AppDelegate.KEY_SKIN, skinDark ? "DARK" : "LIGHT");

        boolean showNames = true;
        checkedId = ((RadioGroup) findViewById(R.id.showNamesGroup)).getCheckedRadioButtonId();
        if (checkedId == R.id.noButton) showNames = false;
        else
            showNames = true;
        edit.putString(AppDelegate.KEY_SHOW_NAMES, showNames ? "YES" : "NO");

        boolean isBaseball = true;
        checkedId = ((RadioGroup) findViewById(R.id.modeGroup)).getCheckedRadioButtonId();
        if (checkedId == R.id.baseballButton) isBaseball = true;
        else
            isBaseball = false;
        edit.putString(AppDelegate.KEY_MODE, isBaseball ? "BASEBALL" : "SOFTBALL");

        boolean advanced = true;
        checkedId = ((RadioGroup) findViewById(R.id.scorekeeperLevelGroup)).getCheckedRadioButtonId();
        // Inverted test: only the basic button gives BASIC, and any other state gives ADVANCED.
        if (checkedId == R.id.basicButton) advanced = false;
        else
            advanced = true;
        edit.putString(AppDelegate.KEY_ADVANCED, advanced ? "ADVANCED" : "BASIC");

        boolean verbose = true;
        checkedId = ((RadioGroup) findViewById(R.id.verboseGroup)).getCheckedRadioButtonId();
        if (checkedId == R.id.noButton) verbose = false;
        else
            verbose = true;
        edit.putString(AppDelegate.KEY_VERBOSITY, verbose ? "YES" : "NO");

        boolean isCoachPitch = false;
        checkedId = ((RadioGroup) findViewById(R.id.coachPitchGroup)).getCheckedRadioButtonId();
        // Starts false but ends YES for any state except the no button.
        if (checkedId == R.id.noButton) isCoachPitch = false;
        else
            isCoachPitch = true;
        edit.putString(AppDelegate.KEY_COACH_PITCH_MODE, isCoachPitch ? "YES" : "NO");
            
        // Numeric cells parse with the same defaults onCreate shows (4, 3, 3, 0, 0), so blank or
        // bad text stores the default instead of failing.
        int ballsPerWalk = 4;
        try
        {
            ballsPerWalk = Integer.parseInt(((TextView) findViewById(R.id.balkPerWalk).findViewById(R.id.cell_value)).getText().toString());
        }
        catch (Exception e)
        {
        }
        edit.putString(AppDelegate.KEY_BALLS_FOR_WALK, ballsPerWalk + "");

        int strikesPerOut = 3;
        try
        {
            strikesPerOut = Integer.parseInt(((TextView) findViewById(R.id.strikesForOut).findViewById(R.id.cell_value)).getText().toString());
        }
        catch (Exception e)
        {
        }
        edit.putString(AppDelegate.KEY_STRIKES_FOR_OUT, strikesPerOut + "");

        int outsPerInning = 3;
        try
        {
            outsPerInning = Integer.parseInt(((TextView) findViewById(R.id.outsPerInning).findViewById(R.id.cell_value)).getText().toString());
        }
        catch (Exception e)
        {
        }
        edit.putString(AppDelegate.KEY_OUTS_PER_INNING, outsPerInning + "");

        int startingBalls = 0;
        try
        {
            startingBalls = Integer.parseInt(((TextView) findViewById(R.id.startingBalls).findViewById(R.id.cell_value)).getText().toString());
        }
        catch (Exception e)
        {
        }
        edit.putString(AppDelegate.KEY_STARTING_BALLS, startingBalls + "");

        int startingStrikes = 0;
        try
        {
            startingStrikes = Integer.parseInt(((TextView) findViewById(R.id.startingStrikes).findViewById(R.id.cell_value)).getText().toString());
        }
        catch (Exception e)
        {
        }
        edit.putString(AppDelegate.KEY_STARTING_STRIKES, startingStrikes + "");
        
        
        // Pitch-count warnings go only to preferences; they are not copied onto the game below.
        int pitchCountWarning1 = 0;
        try
        {
            pitchCountWarning1 = Integer.parseInt(((TextView) findViewById(R.id.pitchCountWarning1).findViewById(R.id.cell_value)).getText().toString());
        }
        catch (Exception e)
        {
        }
        edit.putString(AppDelegate.KEY_PITCH_COUNT_WARNING_1, pitchCountWarning1 + "");
        
        
        int pitchCountWarning2 = 0;
        try
        {
            pitchCountWarning2 = Integer.parseInt(((TextView) findViewById(R.id.pitchCountWarning2).findViewById(R.id.cell_value)).getText().toString());
        }
        catch (Exception e)
        {
        }
        edit.putString(AppDelegate.KEY_PITCH_COUNT_WARNING_2, pitchCountWarning2 + "");
        

        // With a game, the mode and the five count rules are copied onto it as strings, under the
        // literal game_mode key and the same preference keys used above.
        if (game != null)
        {
            // Re-reads the mode group; the result matches isBaseball computed above.
            checkedId = ((RadioGroup) findViewById(R.id.modeGroup)).getCheckedRadioButtonId();
            if (checkedId == R.id.baseballButton) isBaseball = true;
            else
                isBaseball = false;
            game.setSetting("game_mode", isBaseball ? "BASEBALL" : "SOFTBALL");

            game.setSetting(AppDelegate.KEY_BALLS_FOR_WALK, ballsPerWalk + "");
            game.setSetting(AppDelegate.KEY_STRIKES_FOR_OUT, strikesPerOut + "");
            game.setSetting(AppDelegate.KEY_OUTS_PER_INNING, outsPerInning + "");
            game.setSetting(AppDelegate.KEY_STARTING_BALLS, startingBalls + "");
            game.setSetting(AppDelegate.KEY_STARTING_STRIKES, startingStrikes + "");

            // When reached through onSave, this is the second flush of the same game, and it
            // persists the settings just set.
            game.flushToDatabase();
        }
        
        // commit writes the preferences synchronously before the screen goes away.
        edit.commit();
        
        // Hides the soft keyboard for each numeric cell so it does not stay open after the screen
        // leaves.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((TextView) findViewById(R.id.innings).findViewById(R.id.cell_value)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((TextView) findViewById(R.id.balkPerWalk).findViewById(R.id.cell_value)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((TextView) findViewById(R.id.strikesForOut).findViewById(R.id.cell_value)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((TextView) findViewById(R.id.outsPerInning).findViewById(R.id.cell_value)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((TextView) findViewById(R.id.startingBalls).findViewById(R.id.cell_value)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((TextView) findViewById(R.id.startingStrikes).findViewById(R.id.cell_value)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((TextView) findViewById(R.id.pitchCountWarning1).findViewById(R.id.cell_value)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((TextView) findViewById(R.id.pitchCountWarning2).findViewById(R.id.cell_value)).getWindowToken(), 0);
        
        // Runs only when a game is being edited, after its settings have been flushed.
        if(game != null)
          game.sendGamecastMetadata(false);
        
    }
}
