/*
 * Holds a name and an optional value. setName turns null into "", so hasNameOrValue can call
 * length safely. reuse clears both fields so the object can be filled again, and copy refers to
 * the same value object.
 */
package com.lanmetra.util;

public class NamedValue<T>
{
	
	private String	name;
	private T		value;
	
	public NamedValue()
	{
		this.setName("");
	}
	
	public NamedValue(String n)
	{
		this.setName(n);
	}
	
	public NamedValue(String n, T value)
	{
		this.setName(n);
		this.value = value;
	}
	
	public NamedValue<T> copy()
	{
		return new NamedValue<T>(name, value);
	}
	
	public void reuse()
	{
		this.setName("");
		this.value = null;
	}
	
	public boolean hasNameOrValue()
	{
		return (name.length() > 0 || value != null);
	}
	
	@Override
	public String toString()
	{
		return value != null ? name + " => [" + value.toString() + "]" : name + " => [null]"; 
	}
	
	// Setters & Getters
	
	public final void setName(String n)
	{
		this.name = (n != null ? n : "");
	}
	
	public void setValue(T val)
	{
		this.value = val;
	}
	
	public String getName()
	{
		return name;
	}
	
	public T getValue()
	{
		return value;
	}
	
}
