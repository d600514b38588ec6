package com.zennolin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.Display;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for file persistence, dialogs, geocoding, assets and device state.
 */
public class UtilityMethods 
{	
	/**
	 * A null list writes nothing and leaves any existing file in place. The list's elements must
	 * be Serializable, or the write fails. Returns whether the list was saved.
	 */
	public static boolean serializeManager(ArrayList<?> myArrayList, String filePath)// This method is used to serialize the list
	{
		// to the disk
		if (myArrayList != null) // myArrayList should not be null for the
									// serialization to work correctly
		{
			ObjectOutputStream out = null;
			FileOutputStream fileOut = null;
			try 
			{
				// The list is written to a temporary file, which replaces the old file only once the
				// write has succeeded. If the write fails, the old data stays and false is returned.
				File myFile = new File(filePath); // This line of code creates
													// an object of the file who
													// path will be passed
													// through the String
													// filePath
				fileOut = new FileOutputStream(filePath + ".tmp"); // This line is used
															// to open the
															// file to which
															// the object has
															// to be written
				out = new ObjectOutputStream(fileOut);// This line creates an
														// object of
														// ObjectOutputStream
														// class that will be
														// used to serialize
						
				out.writeObject(myArrayList); // This line of code is used to
												// serialize the list
				out.flush(); // This method empties the data of the buffer and
								// forces them to be written
				out.close(); // This method closes the output stream
				if (myFile.exists())
					myFile.delete();
				return new File(filePath + ".tmp").renameTo(myFile);
			} catch (Exception ex) {
			} 
			finally // the finally block ensures that whatever happens in the try
					// catch block the control will come here and the streams
					// would be closed
			{
				// Closing an already closed stream has no effect. These closes matter when
				// writeObject throws before the close in the try block runs.
				if (out != null) {
					try {
						out.close();
					} catch (Exception ex) {
					}
				}
				if (fileOut != null) {
					try {
						fileOut.close();
					} catch (Exception ex) {
					}
				}
			}
		}
		return false;
	}

	/**
	 * Never returns null. A missing file, a read error, or content that is not an ArrayList all
	 * give an empty list. The element type is unchecked, so the caller must know what was stored.
	 */
	public static ArrayList<?> deserializeManager(String filePath)// This method is used to deserialize the list
	{
		// from the disk
		ArrayList<?> myArrayList = new ArrayList<String>();
		ObjectInputStream in = null;
		FileInputStream fileIn = null;
		try 
		{
			File myFile = new File(filePath);
			if (myFile.exists()) {
				fileIn = new FileInputStream(filePath);
				in = new ObjectInputStream(fileIn);

				myArrayList = (ArrayList<?>) in.readObject(); // This line of code is used to read the input stream
			}
		} catch (Exception ex) {
		} 
		finally 
		{
			if (in != null) 
			{
				try {
					in.close();
				} 
				catch (Exception ex)
				{
				}
			}
			if (fileIn != null) 
			{
				try {
					fileIn.close();
				} catch (Exception ex) {
				}
			}
		}
		return myArrayList;
	}
	
	// ##############  This function displays a simple message dialog when required ####################//
	public static void showSimpleMessageDialog(String textMessage,String textTitle, Activity activity)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity); //This line creates an object of AlertDialog class of Android SDK
		// Not cancelable, so back or an outside tap will not dismiss it; only OK does.
		builder.setMessage(textMessage)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{						
					}
				});
		AlertDialog alert = builder.create();
		alert.setTitle(textTitle);
		alert.show();
		
	}
	
	// ##############  This function creates a list dialog for single selection ####################//
	public static void showListDialogForSingleSelection(Activity activity,Boolean anyDefault, String alertTitle,final String defaultText, final ArrayAdapter<String>stringItems, final TextView displayTextView)
	{
		// ######## If defaultValue of TextView has not been set then put it at -1 ###############//
		if(displayTextView.getTag() == null)
			displayTextView.setTag(-1);
		
		// ######## If a default value is there then put that at -1 ###############//
		if(anyDefault && (Integer)displayTextView.getTag() == 0)
			displayTextView.setTag(-1);
		 		
		 // The view's tag holds the checked index and must be an Integer, with -1 meaning nothing
		 // is checked. When anyDefault is set, index 0 is the default entry and is never shown as
		 // checked.
		 new AlertDialog.Builder(activity).setTitle(""+alertTitle)  
          // Set the list of items from the adapter
          .setSingleChoiceItems(stringItems, (Integer)displayTextView.getTag(), new DialogInterface.OnClickListener() 
          {  
              @Override  
              public void onClick( DialogInterface dialog, int which )
              {  
                   // the selection is only applied when OK is pressed
              }  
         })  
         // Set the action buttons  
         .setPositiveButton(  "OK" , new DialogInterface.OnClickListener() 
         {  
              @Override  
              public void onClick( DialogInterface dialog, int which )
              {  
            	   ListView listView = ((AlertDialog) dialog).getListView();  
            	   int position = listView.getCheckedItemPosition();
                     
                   // The text and tag change only on OK. Cancel keeps the previous choice.
                   if (position != ListView.INVALID_POSITION) // if at least one item is selected then only
                   {
                        //Show the value which is at given position  
                        Object checkedItem = stringItems.getItem(position);
                         displayTextView.setText(""+checkedItem);
                         displayTextView.setTag(position);
                   }
                   
                   // With a default entry, choosing index 0 or nothing shows defaultText. The tag
                   // stays at 0 or its previous value.
                   if(anyDefault && (position == ListView.INVALID_POSITION || position==0) )
                   {
                	   displayTextView.setText(""+ defaultText);
                   }
              }  
         })  
         .setNegativeButton("Cancel" , new DialogInterface.OnClickListener() 
         { 
              @Override  
              public void onClick( DialogInterface dialog, int which ) 
              {  
                   // Do nothing but close the dialog  
              }  
         })  
         .show();  
	}
		
	
	/* This method is used to convert the address to latitude and longitude value*/
	public static LatLng getLocationFromAddress(String strAddress,Activity myActivity)
	{
		Geocoder coder = new Geocoder(myActivity);
		List<Address> address;
		// Callers must handle two failure results: null when the geocoder returns no list, and
		// (-1,-1) for an empty list or any exception. For example, an empty result makes get(0)
		// throw, which yields (-1,-1).
		LatLng latLng = new LatLng(-1,-1);
		
		try 
		{
			// Up to five matches are asked for, but only the first is used.
			address = coder.getFromLocationName(strAddress,5);
			
			if(address==null)
				return null;
			
			Address location = address.get(0);
			
		 	latLng = new LatLng(location.getLatitude(), location.getLongitude() );
		
		} catch (Exception ex) 
		{
			
    	}
		return latLng;
	} 
	
	public static boolean isSdPresent()  
	{
       return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static  Bitmap getImageFromAsset(final Activity mActivity, final String fileName) 
	{
	    Bitmap bitmap = null;
	    try 
	    {
	        // Returns null if the asset is missing or cannot be decoded.
	        InputStream stream = mActivity.getAssets().open(fileName);
	        bitmap = BitmapFactory.decodeStream(stream);
	        stream.close();
	    }
	    catch (Exception e)
		{
	    	bitmap=null;
	    }
	    return bitmap;
	}
	
	public static void deleteWholeDirectory(File fileOrDirectory) 
	{
	    // Children go first because File.delete cannot remove a non-empty directory.
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	        	deleteWholeDirectory(child);

	    fileOrDirectory.delete();
	}
	
	public static int getScreenWidth(Activity thisActivity)
	{
		Display display = thisActivity.getWindowManager().getDefaultDisplay(); 
		return display.getWidth();
	}
	
	public static int getScreenHeight(Activity thisActivity)
	{
		Display display = thisActivity.getWindowManager().getDefaultDisplay(); 
		return display.getHeight();
	}
	
	// ####### This method checks whether GPS is on or not #############//
	public static boolean isGPSEnabled(Activity thisActivity) {
		final LocationManager manager = (LocationManager) thisActivity
				.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider counts; network-based location being on still returns false.
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return false;
		} else
			return true;
	}

	// ###### This method returns true if either wifi or cellular data is
	// available ########//
	public static boolean isInternetConnectionAvailable(Context activityContext)
	{
		// Starts as true, so a missing ConnectivityManager reports a connection. A network that is
		// still connecting also counts as available.
		boolean result = true;
		ConnectivityManager cm = null;
		try {
			cm = (ConnectivityManager) activityContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception ex) {
		}

		if (cm != null) {
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				result = true;
			} else
				result = false;
		}
		return result;
	}

}
