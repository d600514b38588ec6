/*
 * Shows the past inspections of the permit held in the static field permit, fetched from a JSON
 * backend on a background thread. onCreate fills the header from the permit, shows a progress
 * dialog and calls loadInspectionDetailFromBackend, which first runs an agency login when no
 * authorization value is cached for the permit's agency. The worker thread writes its outcome into
 * a shared ErrorReport and fills inspectionManager, then posts a Runnable to the UI thread. That
 * Runnable dismisses the dialog and reports to onTaskComplete, which either retries after login,
 * shows an error or binds the list.
 */
package com.cytario.oregoninspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytario.oregoninspectionrequest.adapters.AdapterInspectionHistory;
import com.cytario.oregoninspectionrequest.datastructures.ErrorReport;
import com.cytario.oregoninspectionrequest.datastructures.Inspection;
import com.cytario.oregoninspectionrequest.datastructures.InspectionManager;
import com.cytario.oregoninspectionrequest.datastructures.Permit;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityInspectionHistory extends Activity implements Task {
	/**
	 * Static, so the caller must set it before this activity starts; initialization and every
	 * fetch read it.
	 */
	public static Permit permit = new Permit();
	
	/**
	 * Written by the worker thread and read on the UI thread after the post; it stays null when
	 * the response holds no inspections, because it is only created for a non-empty array.
	 */
	private InspectionManager inspectionManager;
	private TextView textViewRecordNumber, textViewPermitType, textViewAddress, textViewError;
	private ListView listViewInspectionHistory;
	private AdapterInspectionHistory adapterInspectionHistory;
	private ProgressDialog progressDialog;
	private View viewLine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getString(R.string.txt_inspection_history));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_inspection_history);		
		initialization();

		// The dialog is indeterminate and not cancelable, so it goes away only through the dismiss
		// calls in the login or fetch callbacks.
		progressDialog = ProgressDialog.show(this, getString(R.string.txt_loading), getString(R.string.txt_pleasewait),true,false);
		loadInspectionDetailFromBackend(permit, this, Constants.TASK_INSPECTION_HISTORY);		
	}
	private void initialization()
	{
		textViewRecordNumber = (TextView) findViewById(R.id.textViewPermitRecordNo);
		textViewPermitType = (TextView) findViewById(R.id.textViewPermitType);
		textViewAddress = (TextView) findViewById(R.id.textViewPermitAddress);
		listViewInspectionHistory = (ListView) findViewById(R.id.listViewInspectionHistory);
		textViewError = (TextView) findViewById(R.id.textViewError);
		viewLine = findViewById(R.id.viewLine);		
		textViewRecordNumber.setText(permit.getCustomId());
		textViewPermitType.setText(permit.getTypeDisplay());
		textViewAddress.setText(permit.getAddressString());
	}
	private void displayInspectionHistory()
	{
		// Null covers an empty inspections array; a size of zero covers responses whose entries
		// were all filtered out as pending, future-scheduled or undated.
		if(inspectionManager == null || inspectionManager.getSize() <= 0)
		{
			textViewError.setText(getString(R.string.txt_msg_no_inspection_history));
			textViewError.setVisibility(View.VISIBLE);
			listViewInspectionHistory.setVisibility(View.INVISIBLE);
		}
		else
		{
			adapterInspectionHistory = new AdapterInspectionHistory(ActivityInspectionHistory.this, R.layout.row_inspection_history, inspectionManager);
			listViewInspectionHistory.setAdapter(adapterInspectionHistory);			
			adapterInspectionHistory.notifyDataSetChanged();
		}	
	}
	private void loadInspectionDetailFromBackend(final Permit permit, final Task task, final int taskId) 
	{
		// Common.agencyUserDetail maps an agency id to the Authorization header value; with no
		// entry, a login runs with the same dialog, and its TASK_AGENCY_LOGIN completion calls
		// this method again.
		if(Common.agencyUserDetail.get(permit.getAgencyId()) == null)
		{
			new CommunicationModule().loadAgencyLogin(this, this, Constants.TASK_AGENCY_LOGIN, progressDialog, permit.getAgencyId());
		}
		else
		{			
			// Created on the calling UI thread, so the posted runnable runs there and may touch
			// views.
			final Handler handler = new Handler();
			// A fresh report per attempt; the worker sets its flags and the runnable reads them
			// only after the worker posts it as its last step.
			final ErrorReport errorReport = new ErrorReport();
			
			final Runnable runnable = new Runnable() 
			{
				public void run() 
				{
					
					// Flags are checked in priority order: no connection, parse error, timeout,
					// expired token, unauthorized. No connection and timeout stop here without a
					// callback, so the list is never bound.
					if(!errorReport.internetWorking)
					{
						Toast.makeText(ActivityInspectionHistory.this, getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
						if (progressDialog != null) {progressDialog.dismiss();}
					}
					else
					{
						if (errorReport.parsingError) {
							Toast.makeText(ActivityInspectionHistory.this, getString(R.string.txt_error_parse), Toast.LENGTH_LONG).show();
							if (progressDialog != null) {progressDialog.dismiss();}
						} else {
							if (errorReport.timeout) {
								Toast.makeText(ActivityInspectionHistory.this, getString(R.string.txt_error_timeout), Toast.LENGTH_LONG).show();
								if (progressDialog != null) {progressDialog.dismiss();}
								return;
							} else {
								
								// The dialog stays up during the new login; a successful login
								// re-enters through onTaskComplete and repeats the fetch with a
								// new ErrorReport.
								if (errorReport.tokenExpired) {
									new CommunicationModule().loadAgencyLogin(ActivityInspectionHistory.this, ActivityInspectionHistory.this, Constants.TASK_AGENCY_LOGIN , progressDialog, permit.getAgencyId() );
									return;
								} else {
									if(errorReport.unAuthorized)
									{
										if (progressDialog != null) {progressDialog.dismiss();}
									}
								}
							}
						}
						// Reached for parse errors, unauthorized and success; onTaskComplete then
						// lets isError decide between an alert and the list.
						if (progressDialog != null) {progressDialog.dismiss();}
						task.onTaskComplete(taskId, errorReport);
					}
				}
			};
	
			Thread thread = new Thread() 
			{
				
					public void run() 
					{						
						super.run();
						String inspectionResponse = null;
						if (Common.isInternetConnectionAvailable(ActivityInspectionHistory.this)) 
						{
							try 
							{
								// The permit id replaces the run of underscores in the path, then
								// spaces are encoded, so an id "A B" becomes "A%20B".
								String url = Constants.URL + Constants.URL_INSPECION_HISTORY.replace("_____",permit.getId());
								url = url.replaceAll(" ","%20");
								URL u = new URL(url);
								URLConnection connection = u.openConnection();
								connection.setConnectTimeout(Constants.TIMEOUT_VALUE);
								connection.setReadTimeout(Constants.TIMEOUT_VALUE);
								connection.setRequestProperty("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
								// The header value is read from the shared map at request time,
								// after any login has stored it.
								connection.setRequestProperty("Authorization", Common.agencyUserDetail.get(permit.getAgencyId()));
								connection.setRequestProperty("Content-Type", "application/json");
								connection.setRequestProperty("Accept","application/json");

								InputStream in = Common.validateHeaderFields((HttpURLConnection) connection);									
								BufferedInputStream reader = new BufferedInputStream(in);
								// 400 is only the starting capacity; the buffer grows as bytes are
								// appended one at a time, and the bytes become a String in the
								// platform default charset.
								ByteArrayBuffer buffer = new ByteArrayBuffer(400);
								
								int current = 0;
								while ((current = reader.read()) != -1) 
								{
									buffer.append((byte) current);
								}

								inspectionResponse = new String(buffer.toByteArray());
								
								try 
								{
									JSONObject responseObject = new JSONObject(inspectionResponse);

									// A "code" key marks an error body: status 401 sets
									// tokenExpired and 500 sets unAuthorized, while any other
									// status sets no flag and is handled as success.
									if(responseObject.has("code"))
									{
										if(responseObject.getInt("status") == 401)
										{
											errorReport.tokenExpired = true; 
										}
										else if(responseObject.getInt("status") == 500)
										{
											errorReport.unAuthorized = true; 
										}
									}
									else
									{	
										JSONArray arrayInspection = responseObject.getJSONArray("inspections");
										if(arrayInspection.length() > 0)
										{
											inspectionManager = new InspectionManager();
											
											for(int i= 0; i <arrayInspection.length(); i++)
											{
												JSONObject inspectionObject = arrayInspection.getJSONObject(i);
												Inspection inspection = new Inspection();
												
												// Entries with an empty scheduleDate are skipped; a
												// missing scheduleDate key makes getString throw,
												// failing the whole response as a parse error.
												if(!inspectionObject.getString("scheduleDate").equals(""))
												{													
													// Stays None unless the status id is
													// "pending-pending" or a "scheduled" date lies after
													// now; a scheduled inspection dated today parses to
													// midnight, which is not after the current time, so
													// it stays in the history.
													Common.InspectionTypeKind inspectionTypeFound = Common.InspectionTypeKind.InspectionTypeNone;
													String scheduledKind = inspectionObject.getJSONObject("status").getString("id");
													if(scheduledKind.equalsIgnoreCase("pending-pending"))
													{
														inspectionTypeFound = Common.InspectionTypeKind.InspectionTypeRequiredOrPending;
													}
													if(scheduledKind.equalsIgnoreCase("scheduled"))
													{
														Date date = new SimpleDateFormat("yyyy-MM-dd").parse(inspectionObject.getString("scheduleDate"));
														Calendar calendarScheduledDate = Calendar.getInstance();
														calendarScheduledDate.setTime(date);
														Calendar calendarToday = Calendar.getInstance();
														if(calendarToday.before(calendarScheduledDate))
														{
															inspectionTypeFound = Common.InspectionTypeKind.InspectionTypeAlreadyScheduled;
														}
													}
													
													// Only past, non-pending inspections belong in the history
													if(inspectionTypeFound == Common.InspectionTypeKind.InspectionTypeNone)
													{	
														if(inspectionObject.getString("display") != null)
														{
															inspection.setName(inspectionObject.getString("display"));
														}
														else
														{
															inspection.setName("N/A");
														}
														if(inspectionObject.getJSONObject("status").getString("display") != null)
														{
															inspection.setStatus(inspectionObject.getJSONObject("status").getString("display"));
														}
														else
														{
															inspection.setStatus("N/A");
														}
														if(inspectionObject.getJSONObject("inspector").getString("display") != null)
														{
															inspection.setInspectordisplay(inspectionObject.getJSONObject("inspector").getString("display"));
														}
														else
														{
															inspection.setInspectordisplay("N/A");
														}
														
														// Each comment is followed by a blank line, so
														// comments "a" and "b" give "a\n\nb\n\n"; no
														// comments give "N/A".
														String comment = "";
														if(inspectionObject.has("comments"))
														{
															JSONArray arrayComments = inspectionObject.getJSONArray("comments");
															for(int j=0; j<arrayComments.length(); j++)
															{
																comment = comment + arrayComments.getJSONObject(j).getString("content") + "\n\n";
															}
														}
														if(!comment.equals(""))
														{
															inspection.setComments(comment);
														}
														else
														{
															inspection.setComments("N/A");
														}
														
														if(inspectionObject.has("scheduleDate"))
														{
															String inspectionScheduleDate = inspectionObject.getString("scheduleDate");
		
															// The date is split into day, abbreviated month in
															// the default locale and year, plus the epoch
															// milliseconds of local midnight kept as a string.
															Date date = new SimpleDateFormat("yyyy-MM-dd").parse(inspectionScheduleDate);
															SimpleDateFormat formatterDay = new SimpleDateFormat("dd"); 
															SimpleDateFormat formatterMonth = new SimpleDateFormat("MMM");
															SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
															SimpleDateFormat formatterYear = new SimpleDateFormat("yyyy");
		
															inspection.setScheduleDateDay(formatterDay.format(date));
															inspection.setScheduleDateMonth(formatterMonth.format(date));
															inspection.setScheduleDateYear(formatterYear.format(date));
															String timeStamp = String.valueOf(date.getTime());
															inspection.setDateTimeStamp(timeStamp);
															inspection.setScheduleDate(formatter.format(date));
														}
														inspectionManager.addInspection(inspection);
													}
												}
											}
											// Sorting happens once after all entries are added, in
											// the order ComparatorInspections defines.
											Collections.sort(inspectionManager.getInspectionList(), new ComparatorInspections());
										}
									}
								} 
								catch (Exception e) 
								{
									// Any JSON or date failure marks the whole response as
									// unparsable, even if inspectionManager was already partly
									// filled.
									errorReport.parsingError = true;
								} 
								
							} 
							catch (ConnectTimeoutException | SocketTimeoutException e) 
							{
								// Connect and read timeouts are caught before the general handler
								// so they get their own message.
								errorReport.timeout = true;
							} 
							catch (Exception e) 
							{
								// Any other failure, such as an I/O error, is reported as a parse
								// error.
								errorReport.parsingError = true;
							}
						} 
						else 
						{
							// With no connection no request is made.
							errorReport.internetWorking = false;
						}
						// Posted on every path, so the UI thread always gets one callback per
						// attempt.
						handler.post(runnable);
					}
				};
				thread.start();
				
		}
	}
	private void displayAlert(String message) 
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(message);
    	alertDialog.setPositiveButton(getString(R.string.txt_msg_ok), new DialogInterface.OnClickListener() 
    	{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
    	alertDialog.setCancelable(true);
    	alertDialog.show();
	}
	/**
	 * Only parse errors and unauthorized responses count; the list and divider are hidden, an
	 * alert is shown and true tells the caller to stop.
	 */
	private boolean isError(ErrorReport errorReport, boolean alertDisplay) 
	{
		if (errorReport.parsingError || errorReport.unAuthorized) 
		{
			textViewError.setText(errorReport.errorMessage);
			displayAlert(getString(R.string.txt_msg_error_history));

			listViewInspectionHistory.setVisibility(View.INVISIBLE);
			viewLine.setVisibility(View.GONE);
			return true;
		} 
		else 
		{			
			return false;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) 
	{
		switch (menuItem.getItemId()) 
		{
			// The action bar's up button simply closes the activity.
			case android.R.id.home:
				{
					finish();
					break;
				}
			default:
				break;
		}
		return false;
	}
	@Override
	public void onTaskComplete(int taskId, ErrorReport errorReport) {
		
		// A successful login retries the history fetch, which now finds the cached authorization
		// and makes the request.
		if(taskId == Constants.TASK_AGENCY_LOGIN)
		{
			if(isError(errorReport,true))
			{
				return;
			}
			else
			{				
				loadInspectionDetailFromBackend(permit, this, Constants.TASK_INSPECTION_HISTORY);
			}
		}
		else if(taskId == Constants.TASK_INSPECTION_HISTORY)
		{
			// A successful fetch binds the list or shows the no-history message.
			if(isError(errorReport, true))
			{
				return;
			}
			else
			{				
				displayInspectionHistory();
			}
		}		
	}
}
