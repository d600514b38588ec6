/*
 * Sorts permits by their dateTimeStamp text, with the largest string first.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.util.Comparator;

public class PermitComparatorDate implements Comparator<Permit>
{
	public int compare(Permit left, Permit right)
	{
		// Plain string comparison; the result is inverted below.
		int compval = left.getDateTimeStamp().compareTo(right.getDateTimeStamp());
		if (compval < 0) // for descending order
		{
			return 1;
		} 
		else if (compval > 0) 
		{
			return -1;
		} 
		else 
		{
			return 0;
		}
	}
}
