/*
 * Pairs a name with a list that observers can watch. setName turns null into "", so getName never
 * returns null. The list may be null, and readers treat that as empty. Only setList notifies
 * observers, and copy shares the same list object.
 */
package com.lanmetra.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class NamedList<T> extends Observable
{
	
	private String	name;
	private List<T>	list;
	
	public NamedList()
	{
		this.setName("");
	}
	
	public NamedList(String n)
	{
		this.setName(n);
	}
	
	public NamedList(String n, List<T> l)
	{
		this.setName(n);
		this.list = l;
	}
	
	public NamedList<T> copy()
	{
		return new NamedList<T>(name, list);
	}
	
	@Override
	public String toString()
	{
		String s = (list != null ? list.toString() : "null");
		return name + ": <" + s + ">";
	}
	
	public int size()
	{
		return (list != null ? list.size() : 0);
	}
	
	public final void setName(String n)
	{
		this.name = (n != null ? n : "");
	}
	
	public void setList(List<T> l)
	{
		this.list = l;
		this.setChanged();
		this.notifyObservers();
	}
	
	public String getName()
	{
		return name;
	}
	
	public List<T> getList()
	{
		// When list is null a new empty ArrayList is returned on each call, and items added to it
		// are not kept.
		return (list != null ? list : new ArrayList<T>());
	}
	
	public boolean isEmpty()
	{
		return list == null || list.isEmpty();
	}
	
}
