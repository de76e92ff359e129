/*
 * Joins several adapters into one list, with each section preceded by a header row showing the
 * section name. Positions are flat: a section takes one header slot plus its adapter's count.
 * Every lookup walks the sections in insertion order, subtracting each size until the position
 * falls inside one. With sections of 2 and 3 items, position 0 is the first header, 1–2 are its
 * items, 3 is the second header, 4–6 are its items, and getCount is 7.
 */
package com.cybero.iscore.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.cybero.iscore.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class SeparatedListAdapter extends BaseAdapter
{
	/**
	 * LinkedHashMap keeps insertion order, so the i-th key lines up with header i. This holds only
	 * while names are distinct, because a repeated name replaces its adapter in the map but still
	 * adds a second header.
	 */
	public final Map<String,Adapter> sections = new LinkedHashMap<String,Adapter>();
	public final ArrayAdapter<String> headers;
	public final static int TYPE_SECTION_HEADER = 0;
	
	public SeparatedListAdapter(Context context)
	{
		headers = new ArrayAdapter<String>(context, R.layout.list_header);
	}
	
	public void addSection(String section, Adapter adapter)
	{
		headers.add(section);
		sections.put(section, adapter);
	}
	
	public void clear()
	{
		headers.clear();
		sections.clear();
	}
	
	public boolean areAllItemsSelectable() { return(false); }
	
	@Override
	public boolean areAllItemsEnabled() { return(false); }
	
	/**
	 * Returns the flat position of the named section's header. If the name does not start with
	 * '#', it instead returns the header of the first section whose first character sorts after
	 * the name's. The name must be non-empty. With sections A (2 items) and C (3 items), "B" gives
	 * 3, the header of C.
	 */
	public int getIndexOf(String sectionName)
	{
		int totalItems = 0;
		for (String section : this.sections.keySet())
		{
			if(sectionName.equals(section)
			   || (sectionName.charAt(0) != '#' && section.charAt(0) > sectionName.charAt(0)))
				break;
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			totalItems += size;
		}
		
		return(totalItems);
	}
	
	public Object getItem(int position)
	{
		for (Object section : this.sections.keySet())
		{
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			// check if position inside this section 
			if (position == 0) return section;
			if (position < size) return adapter.getItem(position - 1);
				
			// otherwise jump into next section
			position -= size;
		}
		return null;
		}
	
	public int getSection(int position)
	{
		int sectNum = 0;
		for(Object section: this.sections.keySet())
		{
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;
			if(position < size)
				return(sectNum);
			position -= size;
			sectNum++;
		}
		
		// A position past the last row yields the number of sections.
		return(sectNum);
	}
	
	public int getCount()
	{
		// total together all sections, plus one for each section header
		int total = 0;
		for (Adapter adapter : this.sections.values())
			total += adapter.getCount() + 1;
		return total;
	}
	
	public int getViewTypeCount()
	{
		// assume that headers count as one, then total all sections
		int total = 1;
		for (Adapter adapter : this.sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}
	
	public int getItemViewType(int position)
	{
		// Item types are shifted past the header type 0, and each section's types start after all
		// the types of earlier sections, matching getViewTypeCount. If the first section has one
		// type, it becomes 1, and the second section's type 0 becomes 2.
		int type = 1;
		for (Object section : this.sections.keySet())
		{
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			// check if position inside this section 
			if (position == 0) return TYPE_SECTION_HEADER;
			if (position < size) return type + adapter.getItemViewType(position - 1);

			// otherwise jump into next section
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}
	
	public boolean isEnabled(int position)
	{
		// Headers are reported as disabled, so clicks on them are ignored.
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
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
			if (position < size) return adapter.getView(position - 1, convertView, parent);

			// otherwise jump into next section
			position -= size;
			sectionnum++;
		}
		return null;
	}

	@Override
	public long getItemId(int position)
	{
			return position;
	}
	}
