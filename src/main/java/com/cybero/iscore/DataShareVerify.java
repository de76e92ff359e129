/*
 * Declares an empty activity with no members or behavior.
 */
package com.cybero.iscore;

import android.app.Activity;

public class DataShareVerify extends Activity 
{
}
