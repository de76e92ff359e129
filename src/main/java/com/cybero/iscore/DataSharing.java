/*
 * Shows the data sharing screen and logs the user in to the league server before opening
 * DataShareSelect. Tapping the web row opens a login dialog prefilled with the saved customer id.
 * Its OK button sends the user name and password through a Utility.LoadDataAsync worker and shows
 * a spinner. loadDataComplete dismisses the spinner, reads the device guid and key from a reply of
 * the form SUCCESS:guid:key, saves the user name under PREFERENCE_CID and starts DataShareSelect
 * with those two values.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cybero.iscore.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DataSharing extends Activity implements Utility.LoadDataListener
{
       
    private static final String PREFERENCE_CID = "Datashare.Customer.Id";

    ProgressDialog progressDialog;
    
    /**
     * Set to the user name when OK is pressed and written to preferences only after a reply splits
     * into at least three parts.
     */
    String custID = "";

    Utility.LoadDataAsync loadWorker;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.datasharing);
        
        ((TextView)findViewById(R.id.navbar_title)).setText(R.string.mm_share_data);
        
    	((Button) findViewById(R.id.rightbutton)).getBackground().setColorFilter(0x8852624C, PorterDuff.Mode.MULTIPLY);
    	
    	((Button) findViewById(R.id.rightbutton)).setText(R.string.btn_txt_save);
    	((Button) findViewById(R.id.rightbutton)).setVisibility(View.INVISIBLE);
    	((ViewGroup) findViewById(R.id.navbar)).setBackgroundResource(R.drawable.gradient1);
        ((TextView)findViewById(R.id.getWeb).findViewById(R.id.cell_name)).setText(getString(R.string.get_web_datebase));
        ((TextView)findViewById(R.id.getWeb).findViewById(R.id.cell_value)).setText(">  ");

        findViewById(R.id.getWeb).setOnClickListener(onWebSharingClick);
        
        TextView t = (TextView) findViewById(R.id.data_sharing_text);
        t.setMovementMethod(LinkMovementMethod.getInstance());
        String s = getString(R.string.data_sharing_instructions);
        // The markup is rendered by Html.fromHtml and made clickable by the LinkMovementMethod set
        // above.
        s += "<BR>" + "<a href=\"http://scorekeeper.example/baseball/dsfaq.php\">Data Sharing</a>";
        t.setLinkTextColor(0xFFFFCC66);
        t.setText(Html.fromHtml(s));
        
    }
    
    /**
     * Keeps the last entered credentials in its own fields; they are overwritten on each OK press
     * and used to build that request.
     */
    private View.OnClickListener onWebSharingClick = new View.OnClickListener() {
		
		private String user;
		private String pwd;

		@Override
		public void onClick(View v) {
            SharedPreferences prefs = 
                PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
            // The empty default leaves the user field blank until a login has succeeded once.
            String cid = prefs.getString(PREFERENCE_CID, "");

			final Dialog dialog = new Dialog(DataSharing.this);
            dialog.setTitle(getString(R.string.login_to_db));
            dialog.setContentView(R.layout.logindialog);
            ((EditText) dialog.findViewById(R.id.user)).setText(cid);
            ((EditText) dialog.findViewById(R.id.pwd)).setText("");
            Button button = (Button) dialog.findViewById(R.id.ok);
            button.setOnClickListener(new View.OnClickListener() {
		        

				@Override
		        public void onClick(View arg0) {
					EditText textViewUser = (EditText) dialog.findViewById(R.id.user);
					user = textViewUser.getText().toString();
					
					// Each field is emptied right after its value is read, before the dialog is
					// dismissed.
					textViewUser.setText("");
					
					EditText textViewPwd = (EditText) dialog.findViewById(R.id.pwd);
					pwd = textViewPwd.getText().toString();
					textViewPwd.setText("");
					custID = user;
					dialog.dismiss();
					try{

						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						
						// The keyboard is hidden through the window tokens of the dialog's two
						// fields, since the dialog has just been dismissed.
						inputManager.hideSoftInputFromWindow(textViewUser.getWindowToken(), 0);
						inputManager.hideSoftInputFromWindow(textViewPwd.getWindowToken(), 0);

					    List<NameValuePair> params = new ArrayList<NameValuePair>();
	                    params.add(new BasicNameValuePair("c", user));
	                    params.add(new BasicNameValuePair("p", pwd));

	                    loadWorker = new Utility.LoadDataAsync(DataSharing.this, 0);
					    loadWorker.execute("http://leagues.scorekeeper.example/login.php", params);
		                
		                // The spinner is created right after execute; loadDataComplete dismisses
		                // it without a null check, so this call must stay on this path.
		                createProgressDialog(getString(R.string.retrieving_data));
		                
                    }
                    catch(Exception ex)
                    {
                        System.out.println(ex.toString());
                    }
		        	
		        }
		    });

		    Button cancelbtn = (Button) dialog.findViewById(R.id.cancel);
		    cancelbtn.setOnClickListener(new View.OnClickListener() {

		        

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		    
		    dialog.show();
			
		}
	};
    
    
    protected void createProgressDialog(String msg)
    {
		progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    
    /**
     * Example: the reply SUCCESS:abc:xyz passes the prefix check, splits into SUCCESS, abc and
     * xyz, and opens DataShareSelect with device guid abc and key xyz.
     */
    public void loadDataComplete(String result, int errorCode) {
    	
    	progressDialog.dismiss();
    	progressDialog = null;
 
        loadWorker = null;
        
    	// Only replies longer than eight characters are checked for the SUCCESS: prefix; shorter
    	// ones go straight to the split, which returns silently unless it yields three parts.
    	if(result.length() > 8)	
    	{
    		String prefix = result.substring(0, 8); 
    		
	        if(!prefix.equalsIgnoreCase("SUCCESS:"))
	        {
	            showAlert("Login Failed", "Unable to login with that username and password");
	            return;
	        }
    	}

        // Only the second and third parts are used, so any text after a third colon is ignored.
        String[] split = result.split(":");
        
        if(split.length < 3) {
            return;
        }
        
        String deviceGuid = split[1];
        String fsKey = split[2];
        
        SharedPreferences prefs = 
            PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFERENCE_CID, custID);
        editor.commit();

    	if (result.length() > 0){

   		   	Intent myIntent = new Intent(DataSharing.this, DataShareSelect.class);
   		   	Bundle b = new Bundle();
   		   	b.putString("device_guid", deviceGuid);
   		   	b.putString("key", fsKey);
   		   	myIntent.putExtras(b);
	 	   	startActivityForResult(myIntent, 0);
        }

    }
    
    /**
     * The OK button's listener does nothing, so pressing it just closes the alert.
     */
    public void showAlert(String title, String msg)
    {
        new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(title)
        .setMessage(msg)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        })
        .show();
        
    }

}
