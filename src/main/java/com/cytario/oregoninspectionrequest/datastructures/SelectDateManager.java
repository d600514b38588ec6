package com.cytario.oregoninspectionrequest.datastructures;

import java.util.ArrayList;

public class SelectDateManager {

	private ArrayList<SelectDate> dateList = new ArrayList<SelectDate>();

	/**
	 * This method returns the size of the date list.
	 */
	public int getSize() {
		return dateList.size();
	}

	/**
	 * This method adds a date to the list.
	 */
	public void addDate(SelectDate selectDate) {
		dateList.add(selectDate);
	}

	/**
	 * This method returns the date object at the given position.
	 */
	public SelectDate getDateAt(int position) {
		return dateList.get(position);
	}

	/**
	 * This method sets the date object at specified position.
	 */
	public void setDateAt(int position, SelectDate selectDate) {
		dateList.set(position, selectDate);
	}

	/**
	 * This method removes the date object from the list.
	 */
	public void removeDateAt(int position) {
		dateList.remove(position);
	}

	/**
	 * Returns the backing list itself, not a copy, so changes made through it change this manager.
	 */
	public ArrayList<SelectDate> getDateList() {
		return dateList;
	}

	/**
	 * This method clears the list.
	 */
	public void Clear() {
		dateList.clear();
	}

	/**
	 * This method adds the dates of another manager to the list.
	 */
	public void addCollection(SelectDateManager manager) {
		// Appends the other manager's entries after the existing ones; the SelectDate objects are
		// shared between both lists, not copied.
		dateList.addAll(manager.getDateList());
	}

}
