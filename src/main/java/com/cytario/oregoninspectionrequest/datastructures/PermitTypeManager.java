/*
 * Keeps an ordered, growable list of PermitType objects behind index-based add, get, replace and
 * remove calls.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.util.ArrayList;

public class PermitTypeManager
{
	private ArrayList<PermitType> permitList;
	
	public PermitTypeManager()
	{
		permitList = new ArrayList<PermitType>();
	}
	
	public int getSize()
	{
		return permitList.size();
	}
	
	public void addPermit(PermitType recordToBeAdded)
	{
		permitList.add(recordToBeAdded);
	}
	
	public PermitType getPermitAt(int index)
	{
		// Indexes outside 0..getSize()-1 throw IndexOutOfBoundsException, here and in setPermitAt
		// and removePermitAt.
		return permitList.get(index);
	}
	
	public void setPermitAt(int index,PermitType record)
	{
		permitList.set(index, record);
	}
	
	public void removePermitAt(int index)
	{
		permitList.remove(index);
	}

	
	public ArrayList<PermitType> getPermitList()
	{
		// Returns the live list rather than a copy, so callers' changes affect this manager.
		return permitList;
	}
	
	public void Clear()
	{
		permitList.clear();
	}
	
	public void addCollection(PermitTypeManager records)
	{
		// Appends the other manager's types in order, sharing the same objects.
		permitList.addAll(records.getPermitList());
	}
}
