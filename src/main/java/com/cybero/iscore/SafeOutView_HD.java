/*
 * Shows the SafeOutView activity in a window sized in density-independent units and picks the
 * theme from the skin preference.
 */
package com.cybero.iscore;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.cybero.iscore.util.Utility;

public class SafeOutView_HD extends SafeOutView {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
      Window window = this.getWindow();
      // Title removal and setTheme come before super.onCreate, since both must take effect before
      // any content is set.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Utility.getContext());
      // Only "DARK", compared without regard to case, gives the dark theme; any other value gives
      // the light one.
      String skin = settings.getString(AppDelegate.KEY_SKIN, "DARK");
      if (skin.equalsIgnoreCase("DARK")) {
    	  setTheme(R.style.ThemeDark);
      } else {
    	  setTheme(R.style.ThemeLight);
      }
      super.onCreate(savedInstanceState);

      DisplayMetrics dm = Utility.getContext().getResources().getDisplayMetrics();
      float logicaldensity = dm.density; 

      WindowManager.LayoutParams lp;
      lp = window.getAttributes();
      // dp are converted to pixels with rounding. At density 2.0, 530*2+0.5 = 1060.5, which
      // truncates to 1060.
      lp.width = (int) (530 * logicaldensity + 0.5f);
      
      DisplayMetrics displayMetrics = Utility.getContext().getResources().getDisplayMetrics();
      int height = (int) (displayMetrics.heightPixels / logicaldensity + 0.5f);
  	  // Portrait sets the height to 680 dp. Landscape screens under 680 dp tall widen the window
  	  // to 940 dp instead; other cases keep a width of 530 dp.
  	  if (Utility.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
  		lp.height = (int) (680 * logicaldensity + 0.5f);
      } else if (height < 680) {
    	lp.width = (int) (940 * logicaldensity + 0.5f);
      }
      window.setAttributes(lp);


	}

	@Override
	protected void loadUI() {
		setContentView(R.layout.safe_out_tab_hd);
	}

}
