/*
 * Two no-argument callbacks: one sets up references, one shows data.
 */
package com.cytario.oregoninspectionrequest;

public interface ActivityInterface
{
	void initializeActivityReferences();

	void displayData();
}
