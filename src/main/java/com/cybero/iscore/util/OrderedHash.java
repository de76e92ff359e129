package com.cybero.iscore.util;

import java.util.ArrayList;
import java.util.HashMap;

/* This is a special hash which provides the ability to store values indexed by a key
 * It also enforces that these values maintain a specific order. This allows us to
 * select values by their key name or by their insert position
 */
public class OrderedHash<T> {
	ArrayList<String> arrayList;
	HashMap<String, T> hashMap;
	
	public OrderedHash()
	{
		arrayList = new ArrayList<String>();
		hashMap = new HashMap<String, T>();		
	}
	
	// add a value to this array under the given key
	public void add(T val, String key)
	{
		arrayList.add(key);
		hashMap.put(key, val);
	}
	
	public void clear()
	{
		hashMap.clear();
		arrayList.clear();
	}
	public int count()
	{
		return arrayList.size();	
	}
	public int size()
	{
		return arrayList.size();	
	}
	
	public String keyAtIndex(int index)
	{
		if (index < arrayList.size())
		{
			return arrayList.get(index);
		}	
		return "";		
	}
	
	public T valueForKey(String keyName)
	{
		return hashMap.get(keyName);
	}
	
	public T valueAtIndex(int index)
	{
		if (index < arrayList.size())
		{
			String keyName = keyAtIndex(index);
			return hashMap.get(keyName);
		}	
		return (T) "";		
	}
	
	public void setValue(T value, int index)
	{
		if (index < arrayList.size())
		{
			String keyName = keyAtIndex(index);
			hashMap.put(keyName, value);
		}
	}
	
	public void setValue(T value, String name)
	{
		T testValue = hashMap.get(name);
		if (testValue == null)
		{
			this.add(value, name);	
		}
		else
		{
			hashMap.put(name, value);
		}
	}
	
	
}
