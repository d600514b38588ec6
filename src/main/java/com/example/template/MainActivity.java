/*
 * Screen that shows its layout and, on creation, builds a MyLocation with itself as both
 * constructor arguments, then asks it for the current location.
 */
package com.example.template;

import android.app.Activity;
import android.os.Bundle;

import com.cytario.oregoninspectionrequest.R;
import com.lansato.IUpdateLocation;
import com.lansato.MyLocation;

public class MainActivity extends Activity implements IUpdateLocation
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		locationObj = new MyLocation(this, this);
		locationObj.getCurrentLocation();
	}
	
	/**
	 * Assigned only in onCreate, so it is null before that runs.
	 */
	MyLocation locationObj;

	@Override
	public void updateLatLng() {
		
	}
}
