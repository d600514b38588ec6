/*
 * Plain holder for one date row. Fields start empty and unselected, so a new row has no text and
 * no check until they are set.
 */
package com.cytario.oregoninspectionrequest.datastructures;

/**
 * One available inspection date: the display text ("EEEE, MM-dd-yyyy"), the form sent to the
 * server ("yyyy-MM-dd") and whether the user picked it.
 */
public class SelectDate {

	private String date = "";
	private String dateServer = "";
	private boolean selected = false;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * The tests compare this value, not the display text, with the date the back end records.
	 */
	public String getDateServer() {
		return dateServer;
	}

	public void setDateServer(String dateServer) {
		this.dateServer = dateServer;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
