/*
 * Shows the credits layout with the navigation bar titled and its right-hand button hidden.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class Credits extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credits);
		((TextView) findViewById(R.id.navbar_title)).setText(R.string.mm_credits);
		((ViewGroup) findViewById(R.id.navbar)).setBackgroundResource(R.drawable.gradient1);
		((Button) findViewById(R.id.rightbutton)).setVisibility(View.INVISIBLE);
	}
}
