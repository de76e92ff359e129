/*
 * Activity that only shows the teamwebsite layout, with no behaviour of its own.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.os.Bundle;

public class TeamWebsite extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.teamwebsite);        
    }
}
