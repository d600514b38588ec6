/*
 * Shows each SelectDate as a list row with its date text, a check image only when that date is
 * selected, and alternating grey and white backgrounds. The manager's date list sets the row count
 * through ArrayAdapter, while getView reads each row's content back through getDateAt(position),
 * so the list and the manager must agree on positions.
 */
package com.cytario.oregoninspectionrequest.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.datastructures.SelectDate;
import com.cytario.oregoninspectionrequest.datastructures.SelectDateManager;

public class AdapterDate extends ArrayAdapter<SelectDate> {

	private SelectDateManager dateManager;

	public AdapterDate(Context context, int textViewResourceId, SelectDateManager dateManager){
		super(context, textViewResourceId, dateManager.getDateList());
		this.dateManager = dateManager;
	}

	/**
	 * Inflates a new row on every call instead of reusing convertView. If any step throws, the
	 * exception is dropped and the view reached so far is returned: convertView if inflation
	 * failed, otherwise a partly filled row.
	 */
	public View getView(int position, View convertView, ViewGroup parent){
		View view = convertView;
		try{
			LayoutInflater inflater  = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_inspection_date, null);

			// Odd positions get grey and even ones white, so position 3 gives 3 % 2 == 1 and a
			// grey row.
			if (position%2==1) {
				((RelativeLayout)view.findViewById(R.id.relativeLayoutInspection)).setBackgroundColor(Color.parseColor("#dfdfdf"));
			}
			else {
				((RelativeLayout)view.findViewById(R.id.relativeLayoutInspection)).setBackgroundColor(Color.parseColor("#ffffff"));
			}

			TextView textViewInspection = (TextView) view.findViewById(R.id.textViewInspection);
			textViewInspection.setText(dateManager.getDateAt(position).getDate());

			ImageView imageViewSelect = (ImageView) view.findViewById(R.id.imageViewSelect);
			// GONE also removes the image's space from the layout, which INVISIBLE would keep.
			if (dateManager.getDateAt(position).isSelected())
				imageViewSelect.setVisibility(View.VISIBLE);
			else
				imageViewSelect.setVisibility(View.GONE);
		}
		catch (Exception e){
		}
		return view;
	}
}
