/*
 * Extends the sectioned list adapter with one selected item, whose row is painted a tan shade
 * while every other item row is painted white.
 */
package com.cybero.iscore.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public class SelectableSeparatedListAdapter extends SeparatedListAdapter
{
	protected Object selectedItem = null;
	
	public SelectableSeparatedListAdapter(Context context)
	{
		super(context);
	}
	
	public void setSelected(Object item)
	{
		selectedItem = item;
	}
	
	public Object getSelected()
	{
		return(selectedItem);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int sectionnum = 0;
		for (Object section : this.sections.keySet())
		{
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			// check if position inside this section 
			if (position == 0) return headers.getView(sectionnum, convertView, parent);
			if (position < size)
			{
				View SectionView = adapter.getView(position - 1, convertView, parent);
				Object childObject = adapter.getItem(position - 1);
				// The match is by reference, not equals, so setSelected must get the very object
				// the section adapter returns. Painting the other rows white matters because a
				// recycled row may still carry the highlight.
				if(childObject == selectedItem)
						SectionView.setBackgroundColor(0xffcccc99);
				else SectionView.setBackgroundColor(0xffffffff);
				return(SectionView);
			}
				
			// otherwise jump into next section
			position -= size;
			sectionnum++;
		}
		return null;
	}
}
