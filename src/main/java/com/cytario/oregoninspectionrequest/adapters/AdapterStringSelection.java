/*
 * Shows a list of strings as checkbox rows, each checked when its value appears in
 * arraySelectedValues by equals. Rows are reused through a ViewHolder stored in the view tag. The
 * checkbox state is set from the selected list on every bind, and this adapter never writes user
 * checks back into that list.
 */
package com.cytario.oregoninspectionrequest.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.cytario.oregoninspectionrequest.R;

import java.util.ArrayList;

public class AdapterStringSelection extends ArrayAdapter<String> {

	private ArrayList<String> arraySelectedValues;
	private ArrayList<String> arrayValues;

	public AdapterStringSelection(Context context, int resource, ArrayList<String> arrayValues, ArrayList<String> arraySelectedValues){
		super(context, resource, arrayValues);
		this.arrayValues = arrayValues;
		this.arraySelectedValues = arraySelectedValues;
	}

	public View getView(int position, View convertView, ViewGroup parent){
		LayoutInflater inflater  = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		ViewHolder viewHolder = null;
		String key = arrayValues.get(position);
		// A new row is inflated only when there is nothing to recycle. Otherwise the holder saved
		// in the tag avoids repeated findViewById calls.
		if (convertView == null) { 
			convertView = inflater.inflate(R.layout.rowstringselection, null);  
			viewHolder = new ViewHolder();  
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox); 
			convertView.setTag(viewHolder); 
		}  
		else  {  
			viewHolder = (ViewHolder) convertView.getTag();  
		}

		// A recycled row may still show an earlier row's check, so the state is reset and then set
		// again from the selected list below.
		viewHolder.checkBox.setChecked(false);
		viewHolder.checkBox.setText("");
		viewHolder.checkBox.setText(key);

		if (arraySelectedValues.contains(key))
			viewHolder.checkBox.setChecked(true);
		else
			viewHolder.checkBox.setChecked(false);

		return convertView;
	}

	/**
	 * Caches the row's checkbox so a recycled row can be rebound without searching its views
	 * again.
	 */
	private static class ViewHolder{  
		CheckBox checkBox;  
	}
}
