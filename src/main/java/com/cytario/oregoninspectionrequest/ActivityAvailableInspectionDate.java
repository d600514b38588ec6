/*
 * Fetches the dates on which an inspection can be booked for a permit from a remote service, keeps
 * those in the current or next week, lists them, and on a tap stores the chosen date and opens the
 * submit screen. onCreate sets up the views and calls loadInspectionDates, which picks a start
 * date and calls loadAvailableInspectionDates. That method either logs the agency in first, with
 * onTaskComplete then restarting the load, or fetches on a background thread and posts the outcome
 * back to the UI thread. Static fields carry the permit, record id, inspection type id, mode and
 * date to match across screens.
 */
package com.cytario.oregoninspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cytario.oregoninspectionrequest.adapters.AdapterDate;
import com.cytario.oregoninspectionrequest.datastructures.ErrorReport;
import com.cytario.oregoninspectionrequest.datastructures.Permit;
import com.cytario.oregoninspectionrequest.datastructures.SelectDate;
import com.cytario.oregoninspectionrequest.datastructures.SelectDateManager;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityAvailableInspectionDate extends Activity implements Task {

	private ListView listViewDate;
	private AdapterDate adapterDate;
	private ProgressDialog progressDialog;
	private ProgressBar progressBar;
	TextView textViewError;
	private int selectedDateItemId = -1;
	private SelectDateManager dateManager;
	/**
	 * currentDate holds the request's start date in yyyy-MM-dd form, rewritten on every load.
	 */
	public static String currentDate = "", inspectionTypeId = "", recordId = "";
	public static Common.INSP_TYPE_DATE inspType = Common.INSP_TYPE_DATE.PERMIT;
	/**
	 * In INSPECTION mode, a listed date whose server form equals this string is shown preselected.
	 */
	public static String strDateToMatch = "";

	public static Permit permit = new Permit();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getString(R.string.txt_title_date));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_date);
		initialization();
		loadInspectionDates();
	}

	private void initialization() {
		listViewDate = (ListView) findViewById(R.id.listViewCategory);
		listViewDate.setOnItemClickListener(itemClickListener);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		textViewError = (TextView) findViewById(R.id.textViewError);
	}

	private void loadInspectionDates() {
		// Indeterminate and not cancelable, so the user waits until the fetch result or a login
		// hands control back.
		progressDialog = ProgressDialog.show(ActivityAvailableInspectionDate.this, getString(R.string.txt_loading),
				getString(R.string.txt_pleasewait), true, false);
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// From 07:00 onward the search starts tomorrow, so 06:59 starts today and 07:00 starts the
		// next day.
		boolean fromNextDay = (cal.get(Calendar.HOUR_OF_DAY) >= 7) ? true : false;

		if (fromNextDay) {// next day
			// Calendar arithmetic rolls the last day of a month into the first of the next.
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		currentDate = sdf.format(cal.getTime());

		loadAvailableInspectionDates(permit);
	}

	private void displayAvailableDates() {
		// dateManager stays null when no fetch has filled it, for example on an error or an empty
		// "dates" array on the first load, and the error text is shown instead.
		if (dateManager != null && dateManager.getSize() > 0) {
			// preselect the date that matches the inspection's current date
			if (ActivityAvailableInspectionDate.inspType == Common.INSP_TYPE_DATE.INSPECTION)
				for (int i = 0; i < dateManager.getSize(); i++) {
					if (dateManager.getDateAt(i).getDateServer().equals(strDateToMatch))
						dateManager.getDateAt(i).setSelected(true);
					else
						dateManager.getDateAt(i).setSelected(false);
				}
			adapterDate = new AdapterDate(ActivityAvailableInspectionDate.this, R.layout.row_inspection_date, dateManager);
			listViewDate.setAdapter(adapterDate);
			adapterDate.notifyDataSetChanged();
			listViewDate.setVisibility(View.VISIBLE);
			textViewError.setVisibility(View.GONE);
		} else {
			listViewDate.setVisibility(View.GONE);
			textViewError.setVisibility(View.VISIBLE);
			textViewError.setText(getString(R.string.txt_error_noavailabledatesfound));
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Every flag is cleared before the tapped row is toggled, so at most one row is marked
			// selected.
			for (int i = 0; i < dateManager.getSize(); i++) {
				dateManager.getDateAt(i).setSelected(false);
			}
			if (dateManager.getDateAt(position).isSelected())
				dateManager.getDateAt(position).setSelected(false);
			else
				dateManager.getDateAt(position).setSelected(true);
			adapterDate.notifyDataSetChanged();
			// The yyyy-MM-dd server form, not the display text, is what gets stored for
			// submission.
			Common.scheduledDate = dateManager.getDateAt(position).getDateServer();

			// The submit screen reads the permit from its own static field, so it must be copied
			// before that activity starts.
			ActivitySubmitPermitInspection.permit = ActivityAvailableInspectionDate.permit;

			// get status of reschedule and pass along
			Intent intent = new Intent(ActivityAvailableInspectionDate.this, ActivitySubmitPermitInspection.class).putExtra(
					Constants.EXTRA_RESCHEDULE, getIntent().getExtras().getBoolean(Constants.EXTRA_RESCHEDULE));
			// The result comes back through onActivityResult, which may close this screen as well.
			startActivityForResult(intent, Constants.ACTIVITY_SUBMIT_PERMIT_INSPECTION);

		}

	};

	private void displayAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAvailableInspectionDate.this);
		builder.setMessage(message);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(true);
		builder.show();
	}

	private void loadAvailableInspectionDates(Permit permit) {
		// No stored authorization for the permit's agency means a login must run first; its
		// completion calls onTaskComplete, which restarts the whole load.
		if (Common.agencyUserDetail.get(permit.getAgencyId()) == null) {
			CommunicationModule commService = new CommunicationModule();
			commService.loadAgencyLogin(this, ActivityAvailableInspectionDate.this, Constants.TASK_AGENCY_LOGIN, progressDialog, permit.getAgencyId());

		} else {
			// Created on the calling UI thread, so the posted runnable updates views on that
			// thread.
			final Handler handler = new Handler();
			final ErrorReport errorReport = new ErrorReport();

			final Runnable runnable = new Runnable() {

				@Override
				public void run() {
					progressDialog.dismiss();
					// The flags are checked in a fixed order and only the first one that is set is
					// reported.
					if (!errorReport.internetWorking) {
						Toast.makeText(ActivityAvailableInspectionDate.this, getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
					} else if (errorReport.parsingError) {
						Toast.makeText(ActivityAvailableInspectionDate.this, getString(R.string.txt_error_parse), Toast.LENGTH_LONG).show();
					} else if (errorReport.timeout) {
						Toast.makeText(ActivityAvailableInspectionDate.this, getString(R.string.txt_error_timeout), Toast.LENGTH_LONG).show();
					} else if (errorReport.tokenExpired) {
						// An expired token shows a new dialog and logs in again, after which
						// onTaskComplete reloads the dates.
						progressDialog = ProgressDialog.show(ActivityAvailableInspectionDate.this, getString(R.string.txt_loading), getString(R.string.txt_pleasewait), true, false);
						CommunicationModule commService = new CommunicationModule();
						commService.loadAgencyLogin(ActivityAvailableInspectionDate.this, ActivityAvailableInspectionDate.this, Constants.TASK_AGENCY_LOGIN, progressDialog,
								permit.getAgencyId());
					} else if (errorReport.unAuthorized) {
						Toast.makeText(ActivityAvailableInspectionDate.this, getString(R.string.txt_error_unAuthorized), Toast.LENGTH_LONG).show();
					} else {
						displayAvailableDates();
					}
				}
			};

			Thread thread = new Thread() {
				@Override
				public void run() {
					super.run();
					if (Common.isInternetConnectionAvailable(ActivityAvailableInspectionDate.this)) {
						try {
							// Asks for up to ten dates from currentDate, in the app's current
							// language.
							String strURL = Constants.URL + Constants.URL_AVAILABLE_DATES + "recordId=" + recordId + "&inspectionTypeId=" + inspectionTypeId + "&startDate=" + currentDate
									+ "&datesCount=10&lang=" + Common.lang;

							// Only spaces are percent-encoded; other characters in the ids pass
							// into the URL as they are.
							strURL = strURL.replaceAll(" ", "%20");

							URL url = new URL(strURL);
							URLConnection connection = url.openConnection();
							connection.setRequestProperty("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
							// The header value is the agency's stored authorization, which the
							// branch above ensured exists.
							connection.setRequestProperty("Authorization", Common.agencyUserDetail.get(permit.getAgencyId()));
							connection.setRequestProperty("Content-Type", "application/json");
							connection.setRequestProperty("Accept", "application/json");
							InputStream inputStream = Common.validateHeaderFields((HttpURLConnection) connection);

							BufferedInputStream input = new BufferedInputStream(inputStream);

							ByteArrayBuffer baf = new ByteArrayBuffer(400);

							int current = 0;
							// Reads one byte at a time into a buffer that starts at 400 bytes and
							// grows as needed.
							while ((current = input.read()) != -1) {
								baf.append((byte) current);
							}

							/* Convert the Bytes read to a String. */

							String strResponse = new String(baf.toByteArray());
							try {
								JSONObject jResponse = new JSONObject(strResponse);
								// A "code" key marks an error body. Status 401 triggers a re-login
								// and 500 sets unAuthorized. Any other status sets parsingError.
								if (jResponse.has("code")) {
									if (jResponse.getInt("status") == 401) {
										errorReport.tokenExpired = true;
									} else if (jResponse.getInt("status") == 500) {
										errorReport.unAuthorized = true;
									} else {
										errorReport.parsingError = true;
									}
								} else {
									// Dates arrive as yyyy-MM-dd and are shown as weekday name
									// followed by MM-dd-yyyy.
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									SimpleDateFormat mdyFormat = new SimpleDateFormat("EEEE, MM-dd-yyyy");
									JSONArray jArray = jResponse.getJSONArray("dates");
									// With an empty array the previous dateManager, or null, is
									// left in place.
									if (jArray.length() > 0) {
										SelectDate date = new SelectDate();
										// A fresh manager is built on this background thread; the
										// UI reads it only after handler.post runs the runnable.
										dateManager = new SelectDateManager();
										for (int i = 0; i < jArray.length(); i++) {
											date = new SelectDate();
											Date d = sdf.parse(jArray.getString(i));
											date.setDate(mdyFormat.format(d));
											date.setDateServer(sdf.format(d));
											// Dates outside the current or next week are dropped,
											// so fewer than the ten requested may be listed.
											if (isDateInCurrentWeekOrNextWeek(d)) {
												dateManager.addDate(date);
											}
										}
									}
								}
							} catch (Exception e) {
								// Any JSON or date-parsing failure, such as a missing "dates" key,
								// is reported as a parse error.
								errorReport.parsingError = true;
							}

						} catch (ConnectTimeoutException e) {
							errorReport.timeout = true;
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} else {
						// With no connection no request is made, and the runnable shows the
						// internet error.
						errorReport.internetWorking = false;
					}
					// Posted on every path, so the progress dialog is always dismissed and one
					// outcome is reported.
					handler.post(runnable);
				}
			};
			thread.start();
		}
	}

	public static boolean isDateInCurrentWeekOrNextWeek(Date date) {
		Calendar currentCalendar = Calendar.getInstance();
		int week = currentCalendar.get(Calendar.WEEK_OF_YEAR);
		// getWeekYear, not YEAR, is used because a week that spans New Year belongs to a single
		// week year.
		int year = currentCalendar.getWeekYear();
		Calendar nextCalendar = Calendar.getInstance();
		// Adding one week and reading back its week number and week year gives the next week even
		// across a year boundary.
		nextCalendar.add(Calendar.WEEK_OF_YEAR, 1);
		int nextWeek = nextCalendar.get(Calendar.WEEK_OF_YEAR);
		int nextYear = nextCalendar.getWeekYear();
		Calendar targetCalendar = Calendar.getInstance();
		targetCalendar.setTime(date);
		int targetWeek = targetCalendar.get(Calendar.WEEK_OF_YEAR);
		int targetYear = targetCalendar.getWeekYear();
		// Keeps a date only if it falls in the current week or the next one, each with its own
		// week year, so the weeks around New Year count too. Week boundaries follow the default
		// locale's first day of week. For example, in week 20, dates in weeks 20 and 21 are kept.
		return (week == targetWeek && year == targetYear) || (nextWeek == targetWeek && nextYear == targetYear);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow simply closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns false for every item, including home after finishing.
		return false;
	}

	@Override
	public void onTaskComplete(int taskId, ErrorReport errorReport) {
		switch (taskId) {
		case Constants.TASK_AGENCY_LOGIN:
			// A finished agency login restarts the load from the start, including a new start date
			// and a new progress dialog.
			loadInspectionDates();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// requestCode and resultCode are ignored; the screen closes whenever the submit screen's
		// static rescheduled flag is set.
		if (ActivitySubmitPermitInspection.rescheduled) {
			finish();
		}
	}

}
