/*
 * Activity that only defers creation to its superclass, plus a helper that packs a title and
 * caption under the two key constants.
 */
package com.cybero.iscore.util;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class ListSample extends Activity  {

	public static final String ITEM_TITLE = "title";
	public static final String ITEM_CAPTION = "caption";

   /**
    * Each call builds a fresh map, and the wildcard return type keeps callers from putting values
    * back into it.
    */
   public Map<String, ?> createItem(String title, String caption)
   {
       Map<String, String> item = new HashMap<String, String>();
       item.put(ITEM_TITLE, title);
       item.put(ITEM_CAPTION, caption);
       return item;
   }
	   
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    }
	

}
