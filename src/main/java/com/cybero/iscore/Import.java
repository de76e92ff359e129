/*
 * Empty activity that declares no members and inherits all behaviour from Activity.
 */
package com.cybero.iscore;

import android.app.Activity;

public class Import extends Activity
{
}
