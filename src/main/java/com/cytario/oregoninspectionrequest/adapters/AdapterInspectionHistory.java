/*
 * Renders past inspections as rows. Each row shows the type name, the inspector, the status,
 * optional comments, and the scheduled date split into a large day number beside month and year.
 * Data is read from the InspectionManager by position. The manager's list also supplies
 * ArrayAdapter's row count. Unlike the other list adapters here, even rows are grey and odd rows
 * white.
 */
package com.cytario.oregoninspectionrequest.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.datastructures.Inspection;
import com.cytario.oregoninspectionrequest.datastructures.InspectionManager;

public class AdapterInspectionHistory extends ArrayAdapter<Inspection> {

	private InspectionManager inspectionManager;
	
	public AdapterInspectionHistory(Context context, int textViewResourceId, InspectionManager inspectionManager){
		super(context, textViewResourceId, inspectionManager.getInspectionList());
		this.inspectionManager = inspectionManager;
	}

	/**
	 * Inflates a fresh row each call, so label text changes below never carry over between rows.
	 * Exceptions are dropped, and the view reached so far is returned.
	 */
	public View getView(int position, View convertView, ViewGroup parent){
		View view = convertView;
		try{
			LayoutInflater inflater  = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_inspection_history, null);
					
			Inspection inspection = inspectionManager.getInspectionAt(position);
			
			TextView textViewInspectionType = (TextView) view.findViewById(R.id.textViewInspectionType);
			textViewInspectionType.setText(inspection.getName());
			
			TextView textViewInspectorName = (TextView) view.findViewById(R.id.textViewInspectorName);
			textViewInspectorName.setText(inspection.getInspectordisplay());
			
			TextView textViewStatus = (TextView) view.findViewById(R.id.textViewStatus);
			textViewStatus.setText(inspection.getStatus());
			
			TextView textViewComments = (TextView) view.findViewById(R.id.textViewComments);
			
			TextView tvComments = (TextView) view.findViewById(R.id.tvComments);
			
			// A comment of exactly "N/A" hides both the comments label and its text. A null
			// comment throws here, is caught, and leaves the rest of the row unfilled.
			if (inspection.getComments().equals("N/A")) {
				textViewComments.setVisibility(View.GONE);
				tvComments.setVisibility(View.GONE);
			}
			else {
				// Uppercases the label text taken from the layout; this stays idempotent because
				// the row was just inflated.
				tvComments.setText(tvComments.getText().toString().toUpperCase());
				textViewComments.setText(inspection.getComments());
			}
			
			TextView textViewDateNo = (TextView) view.findViewById(R.id.textViewDateNo);
			textViewDateNo.setText(inspection.getScheduleDateDay());
			
			TextView textViewDateMonth = (TextView) view.findViewById(R.id.textViewDateMonth);
			// Month and year go on two lines in one view, under the day number.
			textViewDateMonth.setText(inspection.getScheduleDateMonth() + "\n" + inspection.getScheduleDateYear());
			
			// Row 0 is grey, row 1 white, and so on.
			if(position%2 == 0)
				((RelativeLayout)view.findViewById(R.id.relativelayoutBody)).setBackgroundColor(Color.parseColor("#dfdfdf"));
			else
				((RelativeLayout)view.findViewById(R.id.relativelayoutBody)).setBackgroundColor(Color.parseColor("#ffffff"));
		}
		catch (Exception e){
		}
		return view;		
	}
}
