/*
 * Larger-screen variant of the score adjustment screen: it drops the title bar and sizes its
 * window to 340 by 500 dp.
 */
package com.cybero.iscore;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.cybero.iscore.util.Utility;

public class AdjustScoreActivity_HD extends AdjustScoreActivity {
    @Override
    public void onCreate(Bundle bundle) {
        this.getWindow();
        // Must come before super.onCreate, which calls setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(bundle);

        // Example: density 2.0 gives 680 by 1000 pixels; adding 0.5 rounds to the nearest pixel.
        final float scale = Utility.getContext().getResources()
                .getDisplayMetrics().density;
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // Convert the dps to pixels, based on density scale
        lp.width = (int) (340 * scale + 0.5f);
        lp.height = (int) (500 * scale + 0.5f);

        getWindow().setAttributes(lp);
    }

}
