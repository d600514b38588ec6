/*
 * Keeps a fixed id and value, plus one slot for the user's value that can be changed; nothing here
 * checks or converts values.
 */
package com.cytario.oregoninspectionrequest.datastructures;

/**
 * One field of a record custom form: its id and stored value, plus the value the user gives,
 * which stays null until it is set.
 */
public class CustomFormField extends AccelaDataStructure {

	private String id;
	private String value;
	private String userProvidedValue;
	private static final long serialVersionUID = 1L;

	public CustomFormField(String id, String value) {
		this.id = id;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	public String getUserProvidedValue() {
		return userProvidedValue;
	}

	/**
	 * Overwrites any earlier value; passing null returns the field to its unset state.
	 */
	public void setUserProvidedValue(String userProvidedValue) {
		this.userProvidedValue = userProvidedValue;
	}
}
