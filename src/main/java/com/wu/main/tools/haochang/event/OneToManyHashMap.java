/*
 * Keeps, for each key, an ArrayList of distinct values on top of a HashMap; EventObservable uses
 * it to hold observers per event id. A key's list is created on its first put and is dropped only
 * by remove(k) or clear, so removing single values can leave an empty list behind that containsKey
 * and size still count.
 */
package com.wu.main.tools.haochang.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OneToManyHashMap<K, V> {

	private HashMap<K,ArrayList<V>> mMap;
	
	public OneToManyHashMap()
	{
		mMap = new HashMap<K, ArrayList<V>>(8);
	}

	public void put(K k,V v)
	{
		ArrayList<V> list = mMap.get(k);
		if (list == null) {
			list = new ArrayList<V>();
			mMap.put(k, list);
		}
		// contains uses equals, so putting the same value twice under a key keeps one copy, e.g.
		// put(5, a) twice leaves [a].
		if (!list.contains(v)) {
			list.add(v);
		}
	}

	public boolean containsKey(K k)
	{
		return mMap.containsKey(k);
	}

	public ArrayList<V> get(K k)
	{
		// Returns the live list, not a copy; EventObservable.notify clones it before iterating so
		// observers may unregister during a callback.
		return mMap.get(k);
	}
	
	public boolean containsValue(V v)
	{
		boolean result = false;
		Iterator<ArrayList<V>> iter = mMap.values().iterator();
		while (iter.hasNext()) {
			ArrayList<V> list = iter.next();
			if(list.contains(v)){
				result = true;
				break;
			}
		}
		return result;
	}

	public int size()
	{
		return mMap.size();
	}

	public boolean isEmpty()
	{
		return mMap.isEmpty();
	}
	
	public void clear()
	{
		mMap.clear();
	}

	public ArrayList<V> remove(K k)
	{
		return mMap.remove(k);
	}
	
	public void remove(K k, V v)
	{
		ArrayList<V> list = mMap.get(k);
		if (list != null) {
			list.remove(v);
		}
	}
	
	public void removeValue(V v)
	{
		// Removes the first equal element from every key's list; keys stay even when their list
		// becomes empty.
		Iterator<ArrayList<V>> iter = mMap.values().iterator();
		while (iter.hasNext()) {
			ArrayList<V> list = iter.next();
			list.remove(v);
		}
	}

	public Set<K> keySet()
	{
		return mMap.keySet();
	}
	
	public Collection<ArrayList<V>> values()
	{
		return mMap.values();
	}
	
	public Set<Map.Entry<K, ArrayList<V>>> entrySet()
	{
		return mMap.entrySet();
	}
}
