/*
 * Keeps values both in position order and by string key: get(int) reads the list, get(String)
 * reads the map, put appends, and add inserts at a given index.
 */
package com.cybero.iscore.util;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderedHashMap <T>
{
	ArrayList<T> arrayList;
	HashMap<String,T> hashMap;

	public OrderedHashMap()
	{
		arrayList = new ArrayList<T>();
		hashMap = new HashMap<String,T>();
	}

	public T get(int index)
	{
		return arrayList.get(index);
	}

	public T get(String key)
	{
		return hashMap.get(key);
	}

	public void put(String key, T obj)
	{
		arrayList.add(obj);
		hashMap.put(key, obj);
	}

	public void add(int index, String key, T obj)
	{
		arrayList.add(index, obj);
		hashMap.put(key, obj);
	}

	public int size()
	{
		return arrayList.size();
	}
	
	/**
	 * Drops the first equal value from the list and, only if one was found, one map entry holding
	 * an equal value.
	 */
	public boolean remove(T obj)
	{
		boolean removed = this.arrayList.remove(obj);
		if (removed)
			this.hashMap.values().remove(obj);
		return removed;
	}

 	public void clear()
	{
		arrayList.clear();
		hashMap.clear();
	}

}
