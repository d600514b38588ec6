/*
 * Lists scheduled inspections with type, record id, address, day and month, scheduled start time
 * and estimated arrival time. Each row has Reschedule and Cancel buttons. All rows share the two
 * listeners given to the constructor, and each button carries its row position as its tag. A
 * listener can therefore look up the tapped inspection through the same InspectionManager. Row
 * data is read by position from the manager, whose list also sets the row count.
 */
package com.cytario.oregoninspectionrequest.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.datastructures.Inspection;
import com.cytario.oregoninspectionrequest.datastructures.InspectionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AdapterInspections extends ArrayAdapter<Inspection> {

	private final InspectionManager inspectionManager;
	/**
	 * Shared by every Reschedule button; it tells rows apart only by the Integer position tag set
	 * below.
	 */
	private final View.OnClickListener clickListenerReschedule;
	private final View.OnClickListener clickListenerCancel;

	public AdapterInspections(Context context, int textViewResourceId, InspectionManager inspectionManager,
							  View.OnClickListener clickListenerReschedule,
							  View.OnClickListener clickListenerCancel){
		super(context, textViewResourceId, inspectionManager.getInspectionList());
		this.inspectionManager = inspectionManager;
		this.clickListenerReschedule = clickListenerReschedule;
		this.clickListenerCancel = clickListenerCancel;
	}

	/**
	 * If building the row throws, the stack trace is printed and convertView is returned instead,
	 * which may be null.
	 */
	public View getView(int position, View convertView, ViewGroup parent){
		View view;
		try {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			view = loadInspectionView(inflater, position);

		} catch (Exception e) {
			view = convertView;
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Inflates a new row each call and fills it from the inspection at this position.
	 */
	private View loadInspectionView(LayoutInflater inflater, int position) {
		View view;
		view = inflater.inflate(R.layout.row_inspection, null);

		Inspection inspection = inspectionManager.getInspectionAt(position);

		Button imageViewReschedule = (Button)view.findViewById(R.id.imageViewReschedule);
		Button imageViewCancel = (Button)view.findViewById(R.id.imageViewCancel);

		TextView textViewInspection = (TextView) view.findViewById(R.id.textViewInspection);
		TextView textViewRecordNo = (TextView) view.findViewById(R.id.textViewPermitRecordNo);
		TextView textViewAddress = (TextView) view.findViewById(R.id.textViewPermitAddress);
		TextView textViewDateNo = (TextView) view.findViewById(R.id.textViewDateNo);
		TextView textViewDateMonth = (TextView) view.findViewById(R.id.textViewDateMonth);

		TextView tv_scheduledStartTime = (TextView) view.findViewById(R.id.scheduled_start_time);
		TextView tv_estimatedArrivalTime = (TextView) view.findViewById(R.id.estimated_arrival_time);

		// Turns a 24-hour "HH:mm:ss" value into "h:mm a". For example, "14:30:00" becomes "2:30
		// PM", and Locale.US fixes the AM/PM marker.
		SimpleDateFormat sdf12Hour = new SimpleDateFormat("h:mm a", Locale.US);
		SimpleDateFormat sdf24Hour = new SimpleDateFormat("HH:mm:ss", Locale.US);
		// On a parse failure only the trace is printed, and the start time view keeps its layout
		// text.
		try {
			tv_scheduledStartTime.setText(sdf12Hour.format(sdf24Hour.parse(inspection.getScheduledStartTime())));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String valueEstimatedArrivalTime = inspection.getEstimatedStartTime();
		// Drops one leading zero, so "09:15 AM" shows as "9:15 AM". replaceFirst removes the first
		// "0", which the startsWith check makes the leading one. A null value throws here and
		// falls to getView's catch.
		if (valueEstimatedArrivalTime.startsWith("0")) {
			valueEstimatedArrivalTime = valueEstimatedArrivalTime.replaceFirst("0", "");
		}
		tv_estimatedArrivalTime.setText(valueEstimatedArrivalTime);

		textViewInspection.setText(inspection.getTypeDisplay());
		textViewRecordNo.setText(inspection.getRecordIdDisplay());
		textViewAddress.setText(inspection.getAddress());
		textViewDateNo.setText(inspection.getScheduleDateDay());
		textViewDateMonth.setText(inspection.getScheduleDateMonth());

		imageViewReschedule.setOnClickListener(clickListenerReschedule);
		imageViewCancel.setOnClickListener(clickListenerCancel);

		// The tag is the boxed position, so listeners must cast it to Integer.
		imageViewReschedule.setTag(position);
		imageViewCancel.setTag(position);
		return view;
	}
}
