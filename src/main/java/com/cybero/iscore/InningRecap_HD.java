/*
 * Shows the inning recap without a title bar; the feature must be requested before super.onCreate
 * sets the content view.
 */
package com.cybero.iscore;

import android.os.Bundle;
import android.view.Window;

public class InningRecap_HD extends InningRecap {

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	 getWindow();
    	 requestWindowFeature(Window.FEATURE_NO_TITLE);
         super.onCreate(savedInstanceState);
    }
}
