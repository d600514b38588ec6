/*
 * Wraps an ordered, growable list of permits with index-based add, get, replace and remove
 * operations.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.util.ArrayList;

public class PermitManager 
{
	private ArrayList<Permit> permitList;
	
	public PermitManager()
	{
		permitList = new ArrayList<Permit>();
	}
	
	public int getSize()
	{
		return permitList.size();
	}
	
	public void addPermit(Permit recordToBeAdded)
	{
		permitList.add(recordToBeAdded);
	}
	
	public Permit getPermitAt(int index)
	{
		// An index outside 0..getSize()-1 throws IndexOutOfBoundsException.
		return permitList.get(index);
	}
	
	public void setPermitAt(int index,Permit record)
	{
		permitList.set(index, record);
	}
	
	public void removePermitAt(int index)
	{
		permitList.remove(index);
	}

	public ArrayList<Permit> getPermitList()
	{
		// Returns the live list, so changes made through it show up in this manager.
		return permitList;
	}
	
	public void Clear()
	{
		permitList.clear();
	}
	
	public void addCollection(PermitManager records)
	{
		// Appends the other manager's permits in order; both managers then hold the same objects.
		permitList.addAll(records.getPermitList());
	}
}
