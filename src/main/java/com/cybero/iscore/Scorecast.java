package com.cybero.iscore;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cybero.iscore.util.Utility;

//****************************************************************************
// Scorecast Activity
//
public class Scorecast extends Activity
{
    

//****************************************************************************
// onCreate()
//
public void onCreate(Bundle savedInstanceState) 
{
    super.onCreate(savedInstanceState);

    // The layout must be set before any findViewById call below, or those lookups return null.
    setContentView(R.layout.scorecast);
    
    TextView tv = (TextView)findViewById(R.id.navbar_title);
    tv.setText(R.string.mm_scorecast_info);

    Button btn = (Button)findViewById(R.id.rightbutton);
    // Multiplies the button background by an ARGB tint; the same button is made invisible a few
    // lines later.
    btn.getBackground().setColorFilter(0x8852624C, PorterDuff.Mode.MULTIPLY);
    
    ((Button)findViewById(R.id.rightbutton)).setText(R.string.btn_txt_save);
    ((Button)findViewById(R.id.leftbutton)).setText(R.string.btn_txt_save);
    ((Button)findViewById(R.id.rightbutton)).setVisibility(View.INVISIBLE);

    ViewGroup vg = (ViewGroup)findViewById(R.id.navbar);
    vg.setBackgroundResource(R.drawable.gradient1);
    
    // Set up the viewer URL link.
    ((TextView)findViewById(R.id.viewerURL)).setText("http://" + AppDelegate.SCORECAST_SERVER_URL);
    
    // Set up the customer ID.
    ((TextView)findViewById(R.id.customerID)).setText(Utility.getCustomerId());

}




}
