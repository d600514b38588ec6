/*
 * Lists permits as rows with opening date, project name, status, record id, type, agency, address
 * and description. Each row has Inspection History and Schedule Inspection buttons. When the last
 * item is named "LoadMore", it is drawn as a load-more row instead. Rows are grouped under a date
 * bar that is hidden when a permit's opened date equals the previous row's. The load-more row
 * reads the static FragmentPermit.loadMoreCalled flag to choose between its button and a spinner.
 */
package com.cytario.oregoninspectionrequest.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.datastructures.Permit;
import com.cytario.oregoninspectionrequest.datastructures.PermitManager;
import com.cytario.oregoninspectionrequest.fragments.FragmentPermit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdapterPermits extends ArrayAdapter<Permit> {

	private PermitManager permitManager;
	/**
	 * One listener each for load-more, history and scheduling, shared by all rows. Permit rows
	 * tell themselves apart by position tags.
	 */
	private View.OnClickListener clickListenerLoadMore;
	private View.OnClickListener clickListenerInspectionHistory;
	private View.OnClickListener clickListenerScheduleInspection;

	public AdapterPermits(Context context, int textViewResourceId, PermitManager permitManager,
						  View.OnClickListener clickListenerLoadMore,
						  View.OnClickListener clickListenerInspectionHistory,
						  View.OnClickListener clickListenerScheduleInspection){
		super(context, textViewResourceId, permitManager.getPermitList());
		this.permitManager = permitManager;
		this.clickListenerLoadMore = clickListenerLoadMore;
		this.clickListenerInspectionHistory = clickListenerInspectionHistory;
		this.clickListenerScheduleInspection = clickListenerScheduleInspection;
	}

	public View getView(int position, View convertView, ViewGroup parent){
		View view;
		try{
			LayoutInflater inflater  = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// Only the last position is tested for the sentinel. With 21 items, position 20 named
			// "loadmore" (any case) gets the load-more row. A "LoadMore" name at any other
			// position renders as a normal permit.
			if (position != permitManager.getSize()-1) 
				view = loadPermitView(convertView, inflater, position);
			else {
				if (!permitManager.getPermitAt(position).getName().equalsIgnoreCase("LoadMore"))
					view = loadPermitView(convertView, inflater, position);
				else
					view = loadMoreView(convertView, inflater, position);
			}
		}
		catch (Exception e){
			// Any exception falls back to convertView, possibly null, with nothing logged.
			view = convertView;
		}
		return view;
	}

	private View loadPermitView(View convertView, LayoutInflater inflater, int position) {
		View view;
		view = inflater.inflate(R.layout.row_permit, null);

		Permit permit = permitManager.getPermitAt(position);

		TextView textViewPermitInspectionDate = (TextView) view.findViewById(R.id.textViewPermitInspectionDate);
		TextView textViewPermitName = (TextView) view.findViewById(R.id.textViewPermitName);
		TextView textViewPermitInspection = (TextView) view.findViewById(R.id.textViewPermitInspection);
		TextView textViewPermitRecordNo = (TextView) view.findViewById(R.id.textViewPermitRecordNo);
		TextView textViewPermitType = (TextView) view.findViewById(R.id.textViewPermitType);
		TextView textViewPermitAgency = (TextView) view.findViewById(R.id.textViewPermitAgency);
		TextView textViewPermitAddress = (TextView) view.findViewById(R.id.textViewPermitAddress);
		TextView textViewPermitDescription = (TextView) view.findViewById(R.id.textViewPermitDescription);

		ProgressBar progressBarPermit = (ProgressBar) view.findViewById(R.id.progressBarPermit);
		Button buttonInspectionHistory = (Button) view.findViewById(R.id.buttonInspectionHistory);
		buttonInspectionHistory.setOnClickListener(clickListenerInspectionHistory);

		Button buttonScheduleInspection = (Button) view.findViewById(R.id.buttonScheduleInspection);
		buttonScheduleInspection.setOnClickListener(clickListenerScheduleInspection);

		// Both buttons carry the row position as an Integer tag for the shared listeners.
		buttonInspectionHistory.setTag(position);
		buttonScheduleInspection.setTag(position);

		textViewPermitInspectionDate.setText(permit.getOpenedDate());

		textViewPermitName.setText(permit.getProjectName());
		textViewPermitInspection.setText(permit.getStatus());

		textViewPermitRecordNo.setText(permit.getCustomId());

		textViewPermitType.setText(permit.getTypeDisplay());

		textViewPermitAgency.setText(permit.getAgencyId());

		textViewPermitAddress.setText(permit.getAddressString());

		textViewPermitDescription.setText(permit.getDescription());

		// Permits that allow inspections before issuance show the schedule button and hide the
		// progress bar. Otherwise the button keeps the visibility set in its layout.
		if(permit.isAllowInspectionsPriortoPermitIssuance()){
			buttonScheduleInspection.setVisibility(View.VISIBLE);
			progressBarPermit.setVisibility(View.GONE);
		}
		// With the previous check, the progress bar keeps its layout visibility only when early
		// inspections are not allowed and the ASI is still downloading.
		if (!permit.isAsiDownloading()) {
			progressBarPermit.setVisibility(View.GONE);
		}

		// Position 0 leaves the bar as the layout sets it. Each later row compares its opened date
		// with the row above. Two permits opened on the same day therefore share one bar.
		if (position != 0) {
			if(isDateEqual(permitManager.getPermitAt(position).getOpenedDate(), permitManager.getPermitAt(position-1).getOpenedDate())) {
				view.findViewById(R.id.relativeLayoutBar).setVisibility(View.GONE);
			}
			else {
				view.findViewById(R.id.relativeLayoutBar).setVisibility(View.VISIBLE);
			}

		}
		return view;
	}

	/**
	 * The tag here goes on the row root, not on the button. The button and spinner visibility
	 * depend on the static FragmentPermit.loadMoreCalled flag, which is read at bind time.
	 */
	private View loadMoreView(View convertView, LayoutInflater inflater, int position) {
		View view;
		view = inflater.inflate(R.layout.row_load_more, null);

		Button imageViewLoadMore = (Button) view.findViewById(R.id.imageViewLoadMore);
		ProgressBar progressBarLoadMore = (ProgressBar) view.findViewById(R.id.progressBarLoadMore);
		imageViewLoadMore.setOnClickListener(clickListenerLoadMore);

		if (FragmentPermit.loadMoreCalled) {
			imageViewLoadMore.setVisibility(View.GONE);
			progressBarLoadMore.setVisibility(View.VISIBLE);
		} else {
			imageViewLoadMore.setVisibility(View.VISIBLE);
			progressBarLoadMore.setVisibility(View.GONE);
		}

		view.setTag(position);
		return view;
	}


	/**
	 * Parses both strings as "yyyy-MM-dd" in the default locale and time zone. DateFormat.parse
	 * stops after the date, so trailing time text is ignored and two timestamps on the same day
	 * compare equal. If either string fails to parse it returns false, which makes the caller show
	 * the bar.
	 */
	private boolean isDateEqual(String date1, String date2) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date d1, d2;

		try {
			d1 = dateFormat.parse(date1);
			d2 = dateFormat.parse(date2);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}

		// Both dates are midnight of their day, so equal millisecond values mean the same calendar
		// day.
		return d1.getTime() == d2.getTime();
	}
}
