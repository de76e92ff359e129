/*
 * Shows the program options screen: navigation rows that open other activities, two on/off toggles
 * saved straight to the default shared preferences, and buttons that run database import and
 * export in background workers. Each import or export first asks for confirmation, then opens a
 * progress dialog and starts a worker that reports back through importComplete or exportComplete,
 * which dismiss the dialog and clear the worker field. A running worker survives a configuration
 * change by being handed to the recreated activity, which rebuilds the dialog and re-attaches
 * itself as listener. Pressing No on the export prompt repeatedly selects a numbered backup file
 * to export from and shows its details.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybero.iscore.util.Utility;

import java.io.File;
import java.util.Date;

/**
 * Acts as listener for both database workers; at most one worker field is normally set, since each
 * is cleared when its completion callback runs.
 */
public class ProgramOptions extends Activity implements Utility.ImportListener, Utility.ExportListener
{
    /**
     * Non-null only while an export is running; onRetainNonConfigurationInstance and onDestroy use
     * this to decide what to hand over or detach.
     */
    Utility.ExportDatabaseTask                    exportWorker;
    Utility.ImportDatabaseTask                    importWorker;
    /**
     * Shared by import and export; whichever create*Dialog ran last owns it, and it is set back to
     * null when the worker completes or the activity is destroyed.
     */
    ProgressDialog                                progressDialog;
    
    /**
     * Counts presses of No on the export prompt since the last export; reset to 0 when an export
     * starts.
     */
    private int                                   m_noCount = 0;
    /**
     * Backup number handed to the export worker; 0 unless No-presses picked an existing backup
     * file.
     */
    private int                                   m_nFile = 0;   

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
        setContentView(R.layout.programoptions);
        
        ((TextView)findViewById(R.id.navbar_title)).setText(R.string.mm_program_options);

        ((Button)findViewById(R.id.rightbutton)).getBackground().setColorFilter(0x8852624C, PorterDuff.Mode.MULTIPLY);
        ((Button)findViewById(R.id.rightbutton)).setText(R.string.btn_txt_save);
        ((Button)findViewById(R.id.rightbutton)).setVisibility(View.INVISIBLE);

        ((ViewGroup)findViewById(R.id.navbar)).setBackgroundResource(R.drawable.gradient1);

        // setup the static text
        ((TextView)findViewById(R.id.addons).findViewById(R.id.cell_name)).setText(getString(R.string.addons));
        ((TextView)findViewById(R.id.adminwebsite).findViewById(R.id.cell_name)).setText(
                getString(R.string.mm_admin_website));
        ((TextView)findViewById(R.id.datasharing).findViewById(R.id.cell_name)).setText(getString(R.string.datasharing));
        ((TextView)findViewById(R.id.synchronization).findViewById(R.id.cell_name)).setText(
                getString(R.string.mm_synchronization));
        ((TextView)findViewById(R.id.credits).findViewById(R.id.cell_name)).setText(getString(R.string.mm_credits));
        ((TextView)findViewById(R.id.scorecast).findViewById(R.id.cell_name)).setText(getString(R.string.scorecast));
        ((TextView)findViewById(R.id.uimode).findViewById(R.id.cell_name)).setText(getString(R.string.mm_uimode));

        ((TextView)findViewById(R.id.addons).findViewById(R.id.cell_value)).setText(">  ");
        ((TextView)findViewById(R.id.adminwebsite).findViewById(R.id.cell_value)).setText(">  ");
        ((TextView)findViewById(R.id.datasharing).findViewById(R.id.cell_value)).setText(">  ");
        ((TextView)findViewById(R.id.synchronization).findViewById(R.id.cell_value)).setText(">  ");
        ((TextView)findViewById(R.id.credits).findViewById(R.id.cell_value)).setText(">  ");
        ((TextView)findViewById(R.id.scorecast).findViewById(R.id.cell_value)).setText(">  ");

        // setup the 'menus'
        findViewById(R.id.addons).setOnClickListener(onAddOnsClick);
        findViewById(R.id.adminwebsite).setOnClickListener(onAdminWebsiteClick);
        findViewById(R.id.datasharing).setOnClickListener(onDataSharingClick);
        findViewById(R.id.synchronization).setOnClickListener(onSynchronizationClick);
        findViewById(R.id.credits).setOnClickListener(onCreditsClick);
        findViewById(R.id.scorecast).setOnClickListener(onScorecastClick);
        
        findViewById(R.id.importButton).setOnClickListener(onImport);
        findViewById(R.id.exportButton).setOnClickListener(onExport);
        
        ((TextView)findViewById(R.id.customerID)).setText("Customer ID: " + Utility.getCustomerId());       

        // setup the 'checkboxes'
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
        // The toggle is stored as the string ON or OFF, and a missing key counts as OFF.
        String scorecast = preferences.getString(AppDelegate.KEY_GAMECAST_TOGGLE, "OFF");
        if (scorecast.equalsIgnoreCase("ON"))
        {
            ((RadioGroup)findViewById(R.id.scorecast).findViewById(R.id.onOffGroup)).check(R.id.onButton);
        }
        else
        {
            ((RadioGroup)findViewById(R.id.scorecast).findViewById(R.id.onOffGroup)).check(R.id.offButton);
        }
        findViewById(R.id.scorecast).findViewById(R.id.onButton).setOnClickListener(scorecastChangeListener);
        findViewById(R.id.scorecast).findViewById(R.id.offButton).setOnClickListener(scorecastChangeListener);
        
        // The UI mode row only makes sense on tablet-sized screens, so on phones it is hidden and
        // no preference is read or written.
        if(isTablet())
        {
            String uimodeStr = preferences.getString(AppDelegate.KEY_UIMODE_TOGGLE, "UNKNOWN");
            // With no stored choice the large layout is shown as selected, though nothing is
            // written until the user taps a button.
            if(uimodeStr.equalsIgnoreCase("UNKNOWN"))
            {
                uimodeStr = "LARGE";
            }
            
            if(uimodeStr.equalsIgnoreCase("LARGE"))
            {
                ((RadioGroup)findViewById(R.id.uimode).findViewById(R.id.onOffGroup)).check(R.id.onButton);
            }
            else
            {
                ((RadioGroup)findViewById(R.id.uimode).findViewById(R.id.onOffGroup)).check(R.id.offButton);
            }
            findViewById(R.id.uimode).findViewById(R.id.onButton).setOnClickListener(uimodeChangeListener);
            ((Button)findViewById(R.id.uimode).findViewById(R.id.onButton)).setText("Large");
            findViewById(R.id.uimode).findViewById(R.id.offButton).setOnClickListener(uimodeChangeListener);
            ((Button)findViewById(R.id.uimode).findViewById(R.id.offButton)).setText("Small");
        }
        else
        {
            findViewById(R.id.uimode).setVisibility(View.GONE);            
        }
        // See if we are restoring a state and a process is going on
        Object worker = getLastNonConfigurationInstance();
        // A worker is present only when the activity was recreated while an import or export was
        // still running, as returned by onRetainNonConfigurationInstance.
        if (worker != null)
        {
            String className = worker.getClass().getName();
            // The worker's type is identified by its runtime class name, so both nested task
            // classes must keep these exact names.
            if (className.equals("com.cybero.iscore.util.Utility$ExportDatabaseTask"))
            {
                exportWorker = (Utility.ExportDatabaseTask)worker;
                // The old dialog belonged to the destroyed activity, so a new one is shown before
                // the worker is re-attached and can report progress into it.
                createExportDialog();
                exportWorker.setListener(this);
            }
            if (className.equals("com.cybero.iscore.util.Utility$ImportDatabaseTask"))
            {
                importWorker = (Utility.ImportDatabaseTask)worker;
                createImportDialog();
                importWorker.setListener(this);
            }
        }
    }
	
    /**
     * Needs both a smallest width of at least 600 dp and a screen layout size of large or extra
     * large; either check failing gives false.
     */
    public boolean isTablet()
    {
    	float sw = Utility.getSmallestScreenWidthDp();
    	
    	// For example a 360 dp phone returns false here without looking at the configuration.
    	if(sw < 600)
    	{
    		return false;
    	}
    	
        boolean retval = false;
        // Any exception from reading the configuration is swallowed and leaves the result false.
        try
        {
            if(((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
                || ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE))
            {
                retval = true;
            }
        }
        catch(Exception e)
        {
        }
        
        return retval;
    }

    /**
     * Runs after a radio button click, when the group already reflects the new choice, so the
     * checked id is read rather than the clicked view.
     */
    private View.OnClickListener uimodeChangeListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
            SharedPreferences.Editor editor = preferences.edit();
    
            RadioGroup onoff = (RadioGroup)ProgramOptions.this.findViewById(R.id.uimode).findViewById(R.id.onOffGroup);
            if (onoff.getCheckedRadioButtonId() == R.id.onButton)
            {
                // The on button is labelled Large in onCreate, so it maps to LARGE and the off
                // button to SMALL.
                editor.putString(AppDelegate.KEY_UIMODE_TOGGLE, "LARGE");
            }
            else
            {
                editor.putString(AppDelegate.KEY_UIMODE_TOGGLE, "SMALL");
            }
            // commit writes synchronously, so the new value is on disk before the click handler
            // returns.
            editor.commit();
        }
    };

    
    /**
     * Same pattern as the UI mode listener, but stores ON or OFF under the gamecast key read in
     * onCreate.
     */
    private View.OnClickListener scorecastChangeListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
            SharedPreferences.Editor editor = preferences.edit();

            RadioGroup onoff = (RadioGroup)ProgramOptions.this.findViewById(R.id.scorecast).findViewById(R.id.onOffGroup);
            if (onoff.getCheckedRadioButtonId() == R.id.onButton)
            {
                editor.putString(AppDelegate.KEY_GAMECAST_TOGGLE, "ON");
            }
            else
            {
                editor.putString(AppDelegate.KEY_GAMECAST_TOGGLE, "OFF");
            }
            editor.commit();
        }
    };

    /**
     * Each navigation row starts its own activity with a plain intent; no result is expected back.
     */
    private View.OnClickListener onAddOnsClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Intent i = new Intent(ProgramOptions.this, AddOns.class);
            ProgramOptions.this.startActivity(i);
        }
    };

    private View.OnClickListener onScorecastClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Intent i = new Intent(ProgramOptions.this, Scorecast.class);
            ProgramOptions.this.startActivity(i);
        }
    };
    private View.OnClickListener onAdminWebsiteClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Intent i = new Intent(ProgramOptions.this, AdminWebsite.class);
            ProgramOptions.this.startActivity(i);
        }
    };
    private View.OnClickListener onDataSharingClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Intent i = new Intent(ProgramOptions.this, DataSharing.class);
            ProgramOptions.this.startActivity(i);
        }
    };
    private View.OnClickListener onSynchronizationClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Intent i = new Intent(ProgramOptions.this, SynchronizerView.class);
            ProgramOptions.this.startActivity(i);
        }
    };
    private View.OnClickListener onCreditsClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Intent i = new Intent(ProgramOptions.this, Credits.class);
            ProgramOptions.this.startActivity(i);
        }
    };
    
    /**
     * The worker is only created after the user confirms; No closes the prompt with no side
     * effects.
     */
    private View.OnClickListener onImport = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            new AlertDialog.Builder(ProgramOptions.this).setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.import_str)
                            .setMessage(R.string.confirm_import)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // The dialog must exist before execute, since
                                    // setProgressPercent writes to it without a null check.
                                    ProgramOptions.this.createImportDialog();
                                    ProgramOptions.this.importWorker = new Utility.ImportDatabaseTask(ProgramOptions.this);
                                    ProgramOptions.this.importWorker.execute();
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();        
        }
    };
    
    /**
     * Unlike import, the No button here has a handler that counts presses and may select a backup
     * file to export from.
     */
    private View.OnClickListener onExport = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            new AlertDialog.Builder(ProgramOptions.this).setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.export_str)
                    .setMessage(R.string.confirm_export)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            ProgramOptions.this.createExportDialog();
                            // Passes the backup number chosen by earlier No-presses; 0 when none
                            // was chosen.
                            ProgramOptions.this.exportWorker = new Utility.ExportDatabaseTask(ProgramOptions.this, m_nFile);
                            ProgramOptions.this.exportWorker.execute();
                            // Both counters reset so the next run of No-presses starts again from
                            // nothing.
                            m_noCount = 0;
                            m_nFile = 0;
                        }
                    })
                    .setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    ++m_noCount;
                                    // The first three presses only count; nothing is shown.
                                    if (m_noCount < 4)
                                    {
                                        return;
                                    }
                                    
                                    // Cycles through backups 1 to 4: press 4 gives 1, press 5
                                    // gives 2, press 7 gives 4, press 8 wraps to 1 again.
                                    m_nFile = ((m_noCount - 4) % 4) + 1;
                                    
                                    // Lookup backup file date.
                                    Database           db = new Database();
                                    
                                    // A backup is the database file with a dot and the number
                                    // appended, so backup 2 is the database filename followed by
                                    // .2.
                                    File               fTemp = new File(db.getDatabaseFilename()+ "." + m_nFile);

                                    // A missing backup resets the choice to 0 and clears the text,
                                    // so a later Yes exports with 0 instead of a nonexistent file.
                                    if (fTemp.exists() == false)
                                    {
                                        m_nFile = 0;
                                        ((TextView)findViewById(R.id.easterEgg)).setText("");
                                        return;
                                    }

                                    ((TextView)findViewById(R.id.easterEgg)).setText("Backup " + m_nFile + ":\r\n" + (new Date(fTemp.lastModified()).toString()) + "\r\n" + fTemp.length() + " bytes");
                                }
                            })
                    .show();        
        }
    };

    /**
     * Started activities return nothing this screen acts on, so results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }
    
    /**
     * Non-cancelable, so the user cannot dismiss progress while the worker is running; it stays up
     * until importComplete or onDestroy dismisses it.
     */
    protected void createImportDialog()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Importing...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    
    protected void createExportDialog()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getString(R.string.exporting));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    
    /**
     * Assumes a progress dialog is currently showing; once a worker completes, progressDialog is
     * null again.
     */
    public void setProgressPercent(int value)
    {
        progressDialog.setProgress(value);
    }
    
    /**
     * Ends the whole process with exit status 2 half a second after it is called, on the handler
     * of the calling thread.
     */
    private void restart()
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                System.exit(2);
            }
        }, 500);
    }

    /**
     * Only the exact string SUCCESS counts as success; any other result shows the failure message,
     * and either way OK ends the process through restart.
     */
    public void importComplete(String result)
    {
        String  finalResult;
        
        if(result.equals("SUCCESS"))
        {
            finalResult = getString(R.string.import_success);
        }
        else
        {
            finalResult = getString(R.string.import_failure);
        }
        
        new AlertDialog.Builder(ProgramOptions.this).setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.import_result_alert)
                .setMessage(finalResult)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        restart();                      
                    }
                })
                .show();
        
        // The result alert is already shown, so dismissing the progress dialog afterwards leaves
        // the user looking at the outcome rather than the bare screen.
        progressDialog.dismiss();
        progressDialog = null;
        importWorker = null;
    }

    /**
     * The worker's result string is shown as is, and OK only closes the alert.
     */
    public void exportComplete(String result)
    {
        new AlertDialog.Builder(ProgramOptions.this).setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.export_result_alert)
                .setMessage(result)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
                })
                .show();
        
        progressDialog.dismiss();
        progressDialog = null;
        exportWorker = null;
    }

    // Hand a running worker over to the recreated activity
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // If both workers were set, only the export worker would be handed over.
        if (exportWorker != null)
        {
            return exportWorker;
        }

        if (importWorker != null)
        {
            return importWorker;
        }
        return null;
    }

    @Override
    protected void onDestroy()
    {
        // Detaching the listeners stops a worker that outlives this activity from calling back
        // into it; during a configuration change the new instance re-attaches in onCreate.
        super.onDestroy();
        if (exportWorker != null)
        {
            exportWorker.setListener(null);
        }

        if (importWorker != null)
        {
            importWorker.setListener(null);
        }

        // A dialog left showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
