/*
 * Decides at each launch whether to ask the user to rate the app in the store, keeping a launch
 * counter and the first-launch time in the "apprater" preferences. The dialog appears once
 * launches reach 7 and 3 days have passed since the first launch. It then reappears on every later
 * launch until the user picks "Rate" or "No, thanks", which set dontshowagain; "Remind me later"
 * changes nothing.
 */
package com.cybero.iscore.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater 
{
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;
	private final static String APP_TITLE = "iScore Baseball";
	private final static String APP_PNAME = "com.cybero.iscore";		
	
	public static void app_launched(Context mContext) 
	{
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences prefs = mContext.getSharedPreferences("apprater",	0);
	
		if (prefs.getBoolean("dontshowagain", false))
		{
			return;
		}
	
		SharedPreferences.Editor editor = prefs.edit();
		
		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		// The counter goes up before the check, so the 7th launch is the first that can prompt.
		editor.putLong("launch_count", launch_count);
	
		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		
		// A stored 0 means no first launch is recorded yet, so this launch's time becomes the
		// start of the waiting period.
		if (date_firstLaunch == 0)
		{
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
	
		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT)
		{
			// 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, that is three days.
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) 
			{
				// show() does not block, so the commit below saves the count and date before any
				// button is tapped. The buttons reuse the same editor to add dontshowagain.
				showRateDialog(mContext, editor);
			}
		}
		
		editor.commit();
	}
	
	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor)
	{
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("Rate " + APP_TITLE);
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(mContext);
		tv.setTextColor(Color.WHITE);
		tv.setText("If you enjoy using " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!");
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);
	
		Button b1 = new Button(mContext);
		b1.setText("Rate " + APP_TITLE);
		b1.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{           
				try
				{
					// The market: URI opens the store listing for APP_PNAME.
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
				}
				catch (ActivityNotFoundException e)
				{
					// No application can open the store link; the choice is still saved below.
				}
				editor.putBoolean("dontshowagain", true);
				editor.commit();
				dialog.dismiss();
			}
		});
		ll.addView(b1);
	
		Button b2 = new Button(mContext);
		b2.setText("Remind me later");
		b2.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Nothing is saved, so the next launch prompts again as long as both thresholds
				// still hold.
				dialog.dismiss();
			}
		});
		ll.addView(b2);
	
		Button b3 = new Button(mContext);
		b3.setText("No, thanks");
		b3.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// When no editor is given, the choice is not saved and only the dialog closes.
				if (editor != null)
				{
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b3);
	
		dialog.setContentView(ll);
		dialog.show();        
	}
}
