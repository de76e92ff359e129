/*
 * Same screen as TieBreaker without a title bar; the feature is requested before super.onCreate
 * sets the content view.
 */
package com.cybero.iscore;

import android.os.Bundle;
import android.view.Window;

public class TieBreaker_HD extends TieBreaker {
	public void onCreate(Bundle savedInstanceState) {
		getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
}
