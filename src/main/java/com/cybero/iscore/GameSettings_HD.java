/*
 * Variant of the settings screen that removes the window title bar.
 */
package com.cybero.iscore;

import android.os.Bundle;
import android.view.Window;

public class GameSettings_HD extends GameSettings
{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        getWindow();
        // Must come before super.onCreate, because a feature requested after setContentView fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
