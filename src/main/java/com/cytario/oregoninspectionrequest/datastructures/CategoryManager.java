/*
 * Wraps an ArrayList of Category with add, indexed get, set and remove, removal by object,
 * clearing and appending another manager's list. getCategoryList returns the live list, so changes
 * made through it change the manager.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.util.ArrayList;

public class CategoryManager
{
	private ArrayList<Category> categoryList=new ArrayList<Category>(); //need to instantiate it
	
	public int getSize()
	{
		return categoryList.size();
	}
	
	public void addCategory(Category category)
	{
		categoryList.add(category);
	}
	
	public Category getCategoryAt(int index)
	{
		// An index outside 0..size-1 throws IndexOutOfBoundsException.
		return categoryList.get(index); //Get Category At the Specified index
	}
	
	public void setCategoryAt(int index,Category category)
	{
		categoryList.set(index,category);
	}
	
	public void removeCategory(Category category)
	{
		// Category does not override equals, so only the same instance is removed.
		categoryList.remove(category);
	}
	
	public void removeCategoryAt(int index)
	{
		categoryList.remove(index);
	}
	
	public ArrayList<Category> getCategoryList()
	{
		return categoryList;
	}
	
	public void Clear()
	{
		categoryList.clear();
	}
	
	public void addCollection(CategoryManager manager)
	{
		categoryList.addAll(manager.getCategoryList());
	}
}
