/*
 * Builds a placeholder roster for a team given by guid: the user picks a player count, a batter
 * count, a shared first name and whether last names are numbers or letters. A sample label
 * previews the naming and is refreshed on every text or radio change. Tapping Create shows a
 * blocking progress dialog and runs a background task that creates temporary players, adds them to
 * the team roster with the first ones marked as starters, then updates the batting order; on
 * completion the activity returns RESULT_OK and finishes.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybero.iscore.data.PlayerRecord;
import com.cybero.iscore.data.TeamPlayerRecord;
import com.cybero.iscore.data.TeamRecord;

public class QuickRoster extends Activity
{
    /**
     * Read from the launching intent's extras under guid; the extras must be present or onCreate
     * fails.
     */
    String teamGuid = "";
    private ProgressDialog m_dialog;

    @Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
        setContentView(R.layout.quickroster);
        
        teamGuid = getIntent().getExtras().getString("guid");
        
        ((TextView)findViewById(R.id.navbar_title)).setText(R.string.mm_quick_roster);

        ((Button)findViewById(R.id.rightbutton)).getBackground().setColorFilter(0x8852624C, PorterDuff.Mode.MULTIPLY);
        ((Button)findViewById(R.id.rightbutton)).setText(R.string.btn_txt_create);

        ((ViewGroup)findViewById(R.id.navbar)).setBackgroundResource(R.drawable.gradient1);
        
        findViewById(R.id.rightbutton).setOnClickListener(rightToolbarButtonListener);

        // setup the static text
        ((TextView)findViewById(R.id.numPlayers).findViewById(R.id.cell_name)).setText(getString(R.string.number_of_players));
        ((TextView)findViewById(R.id.numBatters).findViewById(R.id.cell_name)).setText(getString(R.string.number_of_batters));
        ((TextView)findViewById(R.id.firstName).findViewById(R.id.cell_name)).setText(getString(R.string.quick_roster_first_name));

        // setup base info
        ((TextView)findViewById(R.id.numPlayers).findViewById(R.id.cell_value)).setText("12");
        ((TextView)findViewById(R.id.numBatters).findViewById(R.id.cell_value)).setText("9");
        ((TextView)findViewById(R.id.firstName).findViewById(R.id.cell_value)).setText("Player");        
        ((RadioGroup)findViewById(R.id.lastNameGroup)).check(R.id.numberButton);
        
        ((TextView)findViewById(R.id.numPlayers).findViewById(R.id.cell_value)).setInputType(InputType.TYPE_CLASS_NUMBER);
        ((TextView)findViewById(R.id.numBatters).findViewById(R.id.cell_value)).setInputType(InputType.TYPE_CLASS_NUMBER);
        
        findViewById(R.id.numberButton).setOnClickListener(groupListener);
        findViewById(R.id.letterButton).setOnClickListener(groupListener);

        ((TextView)findViewById(R.id.firstName).findViewById(R.id.cell_value)).addTextChangedListener(new CustomTextWatcher());
        
        // Runs once so the sample matches the default first name and number choice before any
        // edits.
        updateSample();
    }
    
    /**
     * Previews only the first player, so the suffix is always 1 or A depending on the checked
     * button.
     */
    protected void updateSample()
    {
        int id = ((RadioGroup)findViewById(R.id.lastNameGroup)).getCheckedRadioButtonId();
        String name = ((TextView)findViewById(R.id.firstName).findViewById(R.id.cell_value)).getText().toString();
        
        ((TextView)findViewById(R.id.exampleText)).setText("Example: " + name + " " + (id == R.id.numberButton?"1":"A"));
    }
    
    private View.OnClickListener rightToolbarButtonListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            createRoster();
        }
    };

    private View.OnClickListener groupListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            updateSample();
        }
    };

    private View.OnKeyListener keyListener = new View.OnKeyListener()
    {        
        public boolean onKey(View v, int keyCode, KeyEvent event) 
        {
            updateSample();     
            return(true);
        }
    };


    /**
     * Only afterTextChanged is used, so the sample updates once per edit to the first name.
     */
    private class CustomTextWatcher implements TextWatcher
    {
        public CustomTextWatcher()
        {         
        }

        public void afterTextChanged(Editable arg0)
        {
            updateSample();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {            
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }        
    }
    
    private void showProgress()
    {            
        TextView nPlayers = ((TextView)findViewById(R.id.numPlayers).findViewById(R.id.cell_value));
        TextView nBatters = ((TextView)findViewById(R.id.numBatters).findViewById(R.id.cell_value));
        TextView firstName = ((TextView)findViewById(R.id.firstName).findViewById(R.id.cell_value));

        InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nPlayers.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(nBatters.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(firstName.getWindowToken(), 0);

        
        m_dialog = new ProgressDialog(this);
        m_dialog.setMessage("Creating quick roster...");
        m_dialog.setIndeterminate(true);
        m_dialog.setCancelable(false);
        m_dialog.show();
    }
    
    /**
     * The string argument passed to execute is not used; the task always reports true.
     */
    private class CreateRosterTask extends AsyncTask<String, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(String... params)
        {
            QuickRoster.this.doCreateRosterTask();            
            return(true);
        }
        
        @Override
        protected void onPostExecute(Boolean success)
        {
            // Runs on the UI thread after the roster is built, so the dialog is closed before the
            // activity finishes.
            QuickRoster.this.m_dialog.dismiss();            
            setResult(RESULT_OK);
            finish();
        }
    }
    
    protected void createRoster()
    {
        showProgress();
        // showProgress goes first so the keyboard is hidden and input is blocked while the roster
        // is built.
        new CreateRosterTask().execute("iscoresports");
    }
    
    /**
     * Turns a zero-based index into spreadsheet-style letters: 0 gives A, 25 gives Z, 26 gives AA,
     * 27 gives AB.
     */
    private static String letterSuffix(int i)
    {
        String s = "";
        // Works one-based so each step takes a letter from (i-1) mod 26 and moves to (i-1)/26; for
        // 26 it becomes 27, takes A, then 1, takes A again, giving AA.
        for(++i; i > 0; i = (i - 1) / 26)
            s = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt((i - 1) % 26) + s;
        return s;
    }
    
    private void doCreateRosterTask()
    {
        String number = "12";

        // The team is looked up once and every new player is added to this same record before the
        // batting order is updated.
        TeamRecord team = DataAccess.getDataAccess().getTeamByGuid(teamGuid);
        
        number = ((TextView)findViewById(R.id.numPlayers).findViewById(R.id.cell_value)).getText().toString();
        int nPlayers = 12;
        
        // An empty or non-numeric entry keeps the default of 12 players; a zero or negative count
        // creates no players.
        try
        {
            nPlayers = Integer.parseInt(number);
        }
        catch(Exception e)
        {
            
        }
        
        number = ((TextView)findViewById(R.id.numBatters).findViewById(R.id.cell_value)).getText().toString();
        int nBatters = 9;
        
        try
        {
            nBatters = Integer.parseInt(number);
        }
        catch(Exception e)
        {
            
        }
        
        // Each player is stored before its roster entry is made, because the entry is keyed by the
        // player's guid.
        for(int i = 0; i < nPlayers; ++i)
        {
            PlayerRecord pr = new PlayerRecord();
            pr.firstName = ((TextView)findViewById(R.id.firstName).findViewById(R.id.cell_value)).getText().toString();
            // In letter mode players after Z continue as AA, AB and so on.
            pr.lastName = (((RadioGroup)findViewById(R.id.lastNameGroup)).getCheckedRadioButtonId() == R.id.numberButton? "" + (i + 1) : letterSuffix(i));
            pr.throwsStr = "r";
            pr.bats = "r";
            pr.isTemp = true;
            
            DataAccess.getDataAccess().addPlayer(pr);
            
            TeamPlayerRecord tpr = new TeamPlayerRecord(pr.guid);
            
            tpr.setPlayerNumber(0);
            tpr.playerPosition = 0;
            // The first nBatters players become starters; with 12 players and 9 batters, indexes 0
            // to 8 start and 9 to 11 do not.
            tpr.isStarter = (i < nBatters) ? 1 : 0;
            tpr.playerGuid = pr.guid;
            team.addTeamPlayerToRoster(tpr);
        }
        
        // Called once after all players are added rather than inside the loop.
        team.updateBattingOrder();
    }
}
