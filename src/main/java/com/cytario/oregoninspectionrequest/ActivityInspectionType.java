/*
 * Shows the inspection types that can be requested for one permit, lets the user tick any number
 * of them, and passes the ticked types on to the date-selection screen. Loading is a chain of
 * asynchronous steps that each report back to onTaskComplete by task id: an agency login when no
 * token is stored, a fetch of all inspection types on a worker thread, a pending-types load
 * through CommunicationModule, and a second fetch that fills auto-assign details into the types
 * already loaded. For agencies Common.isPendingAgency reports, the first fetch is skipped and the
 * chain starts with the pending load. All steps share inspectionTypeManager, and the list is
 * displayed after the pending step and again after the auto-assign step. The permit arrives as the
 * "permitObj" intent extra and must be present before any loading starts.
 */
package com.cytario.oregoninspectionrequest;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cytario.oregoninspectionrequest.adapters.AdapterGroupCode;
import com.cytario.oregoninspectionrequest.datastructures.Category;
import com.cytario.oregoninspectionrequest.datastructures.CategoryManager;
import com.cytario.oregoninspectionrequest.datastructures.ErrorReport;
import com.cytario.oregoninspectionrequest.datastructures.Permit;
import com.cytario.oregoninspectionrequest.fragments.FragmentPermit;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityInspectionType extends Activity implements Task
{
	TextView							textViewError;
	/**
	 * Number of ticked types shown in the action bar badge; starts at 0 and goes up or down by one
	 * on each list tap, as the tapped type is ticked or unticked.
	 */
	private int							counterShoppingCart;
	private TextView					textViewShoppingCartCounter;
	private ListView					listViewInspectionType;

	/**
	 * Holds the loaded types; a new one is made by the first fetch or before a pending load, and
	 * later steps, the list adapter and the Next button all read and update that same object.
	 */
	private CategoryManager				inspectionTypeManager;

	private AdapterGroupCode			adapterInspectionType;
	private ProgressBar					progressBar;

	private ProgressDialog				progressDialog;
	private Permit						permit;
	/**
	 * Non-null while the one-time notice dialog is open, which keeps showMessage from opening a
	 * second one when the list is displayed twice in one load.
	 */
	private Dialog						dialogMessage						=	null;

	public static String				selectedID							=	"";

	/**
	 * Every loading step ends here, and each task id starts the next step, so a regular agency
	 * runs login (if needed), TASK_INSPECTION_TYPE, TASK_PENDING_INSPECTION_TYPE and then
	 * TASK_AUTOASSIGN_INSPECTION_TYPE.
	 */
	@Override
	public void onTaskComplete(int taskId, ErrorReport errorReport)
	{
		if(taskId == Constants.TASK_AGENCY_LOGIN)
		{
			if(errorReport.parsingError || errorReport.unAuthorized)
			{
				textViewError.setText(getString(R.string.txt_msg_error_inspection_type));
				textViewError.setVisibility(View.VISIBLE);
				displayAlert(getString(R.string.txt_msg_error_inspection_type));
				listViewInspectionType.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
			}
			else
			{
				// After a successful login, pending agencies go straight to the pending load with
				// a fresh manager, and all others start with the full type fetch.
				if(Common.isPendingAgency(permit.getAgencyName()))
				{
					inspectionTypeManager = new CategoryManager();
					new CommunicationModule().loadPendingInspectionTypes(permit.getId(), this, this, Constants.TASK_PENDING_INSPECTION_TYPE, permit,inspectionTypeManager);
				}
				else
					loadInspectionsFromBackend(this, Constants.TASK_INSPECTION_TYPE);
			}
		}
		else if(taskId == Constants.TASK_INSPECTION_TYPE)
		{
			if(isError(errorReport, true))
				return;

			// The manager filled by the first fetch is handed to the pending load.
			new CommunicationModule().loadPendingInspectionTypes(permit.getId(), this, this, Constants.TASK_PENDING_INSPECTION_TYPE, permit,inspectionTypeManager);
		}
		else if(taskId == Constants.TASK_PENDING_INSPECTION_TYPE)
		{
			// The list is shown now while the auto-assign fetch runs on its worker thread; that
			// fetch only annotates categories already in the manager, and the list is redrawn when
			// it returns.
			loadInspectionsFromBackend(this, Constants.TASK_AUTOASSIGN_INSPECTION_TYPE);
			progressBar.setVisibility(View.GONE);
			displayInspectionTypes();
		}
		else if(taskId == Constants.TASK_AUTOASSIGN_INSPECTION_TYPE)
		{
			progressBar.setVisibility(View.GONE);
			displayInspectionTypes();
		}
	}

	private View.OnClickListener		clickListener	=	new View.OnClickListener()
												{
													@Override
													public void onClick(View view)
													{
														// Next copies every ticked type into
														// Common.recordTypes in list order and needs at
														// least one.
														if(view.getId() == R.id.imageViewNext)
														{
															if(inspectionTypeManager == null || inspectionTypeManager.getSize() <= 0)
															{
																displayAlert("No inspection types available.");
																return;
															}
															Common.recordTypes = new ArrayList<Category>();
															for(Category iterator : inspectionTypeManager.getCategoryList())
															{
																if(iterator.isSelected())
																{
																	Common.recordTypes.add(iterator);
																}
															}

															if(Common.recordTypes.size()==0){
																displayAlert(getString(R.string.txt_msg_inspectiontype));
																return;	 
															}
															// The date screen is set up through its static
															// fields before it starts: it gets the first ticked
															// type's id, the id of the permit selected in
															// FragmentPermit, and this permit.
															ActivityAvailableInspectionDate.inspectionTypeId = Common.recordTypes.get(0).getId();
															ActivityAvailableInspectionDate.recordId=FragmentPermit.permitManager.getPermitAt(FragmentPermit.selectedPermitItemId).getId();
															ActivityAvailableInspectionDate.inspType=Common.INSP_TYPE_DATE.PERMIT;
															ActivityAvailableInspectionDate.permit=permit;
															Intent intent=new Intent(ActivityInspectionType.this, ActivityAvailableInspectionDate.class).putExtra(Constants.EXTRA_RESCHEDULE, false);
															// The result itself is not read; onActivityResult
															// only checks
															// ActivitySubmitPermitInspection.rescheduled.
															startActivityForResult(intent, Constants.ACTIVITY_SELECT_DATE);
														}

														if(view.getId() == R.id.buttonOK)
														{
															dialogMessage.dismiss();
															// The checkbox is looked up before the field is
															// cleared; once the flag is stored, showMessage
															// returns early on every later load.
															CheckBox checkboxShowMessageAgain = (CheckBox) dialogMessage.findViewById(R.id.checkboxShowMessageAgain);
															dialogMessage = null;
															if(checkboxShowMessageAgain.isChecked()){
																SharedPreferences settings = getPreferences(MODE_PRIVATE);
																SharedPreferences.Editor editor = settings.edit();
																// Only the presence of this key matters to
																// showMessage, not its value.
																editor.putString("ShowMessageDialog", "ShowMessageDialog");
																editor.commit();
															}
														}
													}
												};

	private AdapterView.OnItemClickListener	itemClickListener	= new AdapterView.OnItemClickListener()
																{
																	@Override
																	public void onItemClick(AdapterView<?> parent, View view, int index, long id)
																	{
																		// The tapped index is used as a position in the
																		// manager's list, the same list the adapter was
																		// built from.
																		if(inspectionTypeManager.getCategoryAt(index).isSelected())
																		{
																			inspectionTypeManager.getCategoryAt(index).setSelected(false);
																			counterShoppingCart--;
																		}
																		else
																		{
																			inspectionTypeManager.getCategoryAt(index).setSelected(true);
																			counterShoppingCart++;
																		}
																		adapterInspectionType.notifyDataSetChanged();
																		textViewShoppingCartCounter.setText(counterShoppingCart + "");
																	}
																};

	/**
	 * The custom action bar view with the counter is inflated before initialization, and
	 * initialization must run before the permit is used below, because it reads the permit from
	 * the intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getActionBar().setTitle(getString(R.string.txt_title_inspection));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowCustomEnabled(true);
		setContentView(R.layout.activity_inspection_type);

		final ActionBar actionBar = getActionBar();
		final ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
		final View viewCustomShoppingCart = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.shoppingcart, null);
		textViewShoppingCartCounter = (TextView) viewCustomShoppingCart.findViewById(R.id.textViewShoppingCartCounter);
		actionBar.setCustomView(viewCustomShoppingCart, params);

		initialization();

		textViewShoppingCartCounter.setText(counterShoppingCart + "");
		if(Common.isPendingAgency(permit.getAgencyName())){
			inspectionTypeManager = new CategoryManager();
			new CommunicationModule().loadPendingInspectionTypes(permit.getId(), this, this, Constants.TASK_PENDING_INSPECTION_TYPE, permit,inspectionTypeManager);
		}else{	
			loadInspectionsFromBackend(this, Constants.TASK_INSPECTION_TYPE);
		}
	}
	
	
	private void initialization()
	{
		listViewInspectionType = (ListView) findViewById(R.id.listViewCategory);
		listViewInspectionType.setOnItemClickListener(itemClickListener);
		textViewError = (TextView) findViewById(R.id.textViewError);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		((Button) findViewById(R.id.imageViewNext)).setOnClickListener(clickListener);
		// The caller must supply the permit as the serializable "permitObj" extra; onCreate reads
		// its agency right after this.
		permit = (Permit) getIntent().getSerializableExtra("permitObj");
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Fetches the permit's inspection types on a worker thread and reports back through a Handler
	 * made on the calling thread. taskID picks the mode: TASK_INSPECTION_TYPE builds a new, sorted
	 * manager, and TASK_AUTOASSIGN_INSPECTION_TYPE fills auto-assign fields into existing
	 * categories. On success thisTask.onTaskComplete(taskID, errorReport) is called; errors end in
	 * a toast, except an expired token, which starts a new login.
	 */
	private void loadInspectionsFromBackend(final Task thisTask, final int taskID){
		
		if((Common.agencyUserDetail.get(permit.getAgencyId())==null)){
			/* No token for this agency yet: log in first; onTaskComplete then loads the inspection types */
			new CommunicationModule().loadAgencyLogin(this, this, Constants.TASK_AGENCY_LOGIN, progressDialog, permit.getAgencyId());	
			return;
		}
		// Created on the calling thread, so the posted runnable runs on that thread's looper and
		// can touch views; the calling thread must have a looper.
		final Handler handler = new Handler();
		final ErrorReport errorReport = new ErrorReport();

		final Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				// Only the first flag set, in this order, is acted on; with none set the step
				// counts as successful.
				if(!errorReport.internetWorking)
				{
					if(progressDialog != null)
						progressDialog.dismiss();
					progressBar.setVisibility(View.GONE);
					Toast.makeText(ActivityInspectionType.this, getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
				}
				else if(errorReport.parsingError)
				{
					if(progressDialog != null)
						progressDialog.dismiss();
					progressBar.setVisibility(View.GONE);
					Toast.makeText(ActivityInspectionType.this, getString(R.string.txt_error_parse), Toast.LENGTH_LONG).show();
				}
				else if(errorReport.timeout)
				{
					if(progressDialog != null)
						progressDialog.dismiss();
					progressBar.setVisibility(View.GONE);
					Toast.makeText(ActivityInspectionType.this, getString(R.string.txt_error_timeout), Toast.LENGTH_LONG).show();
				}
				else if(errorReport.tokenExpired)
				{
					CommunicationModule communicationModule = new CommunicationModule();
					// The progress bar stays visible: when the login reports back under
					// TASK_AGENCY_LOGIN, that branch of onTaskComplete starts loading from its
					// beginning instead of repeating taskID.
					communicationModule.loadAgencyLogin(ActivityInspectionType.this, ActivityInspectionType.this, Constants.TASK_AGENCY_LOGIN, progressDialog, permit.getAgencyId());
				}
				else if(errorReport.unAuthorized)
				{
					if(progressDialog != null)
						progressDialog.dismiss();
					progressBar.setVisibility(View.GONE);
					Toast.makeText(ActivityInspectionType.this, getString(R.string.txt_error_unAuthorized), Toast.LENGTH_LONG).show();
				}
				else
					thisTask.onTaskComplete(taskID, errorReport);
			}
		};

		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				super.run();

				// Without a connection nothing is requested and internetWorking is cleared, which
				// the runnable checks first.
				if(Common.isInternetConnectionAvailable(ActivityInspectionType.this))
				{
					try
					{
						String urlString = Constants.URL + Constants.URL_INSPECTION_TYPE;
						// The URL template carries "_____" where the permit id goes; then only
						// spaces are escaped, so an id "A 1" becomes "A%201".
						urlString = urlString.replace("_____", permit.getId());
						urlString = urlString.replaceAll(" ", "%20");

						URL url = new URL(urlString);
						URLConnection urlConnection = url.openConnection();
						urlConnection.setRequestProperty("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
						// The token stored for this permit's agency by the login step goes out as
						// the Authorization header.
						urlConnection.setRequestProperty("Authorization", Common.agencyUserDetail.get(permit.getAgencyId()));
						urlConnection.setRequestProperty("Content-Type", "application/json");
						urlConnection.setRequestProperty("Accept", "application/json");

						/** Check the response header fields before reading the body.
						 */
						InputStream inputStream=Common.validateHeaderFields((HttpURLConnection)urlConnection);
						BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
						// 400 is only the starting capacity; the buffer grows as bytes are
						// appended one at a time until read returns -1.
						ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(400);
						int current = 0;
						while((current = bufferedInputStream.read()) != -1){
							byteArrayBuffer.append((byte) current);
						}

						// Decoded with the platform default charset.
						String response = new String(byteArrayBuffer.toByteArray());

						try
						{
							JSONObject jsonObject = new JSONObject(response);
							// An object with "code" is an error reply. 401 sets tokenExpired,
							// which leads to a fresh login; 500 sets unAuthorized, and any other
							// status parsingError.
							if(jsonObject.has("code"))
							{
								if(jsonObject.getInt("status") == 401)
									errorReport.tokenExpired = true;
								else if(jsonObject.getInt("status") == 500)
									errorReport.unAuthorized = true;
								else
									errorReport.parsingError = true;
							}
							else
							{
								// Only the first element of "result" is read; a missing key or an
								// empty "result" array throws, which the catch below records as a
								// parsing error.
								JSONArray jsonArrayInspectionTypes = jsonObject.getJSONArray("result").getJSONObject(0).getJSONArray("inspectionTypes");
								// Only the first pass replaces the manager, even with no types, so
								// the pending types have a manager to go into. The auto-assign pass
								// updates categories already in it and adds none.
								if(taskID == Constants.TASK_INSPECTION_TYPE)
									inspectionTypeManager = new CategoryManager();
								if(jsonArrayInspectionTypes != null && jsonArrayInspectionTypes.length() > 0)
								{
									for(int inspectionTypesCounter = 0; inspectionTypesCounter < jsonArrayInspectionTypes.length(); inspectionTypesCounter++)
									{
										Common.InspectionTypeKind kind = Common.InspectionTypeKind.InspectionTypeNone;
										JSONObject inspectionJsonObject = jsonArrayInspectionTypes.getJSONObject(inspectionTypesCounter);
										
										// Skip types explicitly marked as not publicly visible
										if(!inspectionJsonObject.has("publicVisible") || !inspectionJsonObject.getString("publicVisible").equals("N"))
										{
                                                                                                // All visible types get the same kind. The key built
                                                                                                // next joins the encoded group, the encoded text and
                                                                                                // the raw id with "-", and the auto-assign pass
                                                                                                // finds categories by exactly this key.
                                                                                                kind = Common.InspectionTypeKind.InspectionTypeOthersOrAdditional;
												String idTemp = Common.performAccelaEncoding(inspectionJsonObject.getString("group")) + "-" + Common.performAccelaEncoding(inspectionJsonObject.getString("text"))+ "-" + inspectionJsonObject.getString("id");

												if(taskID == Constants.TASK_INSPECTION_TYPE)
												{
													Category category = new Category();
													category.setId(idTemp);
													
													category.setDisplayName(inspectionJsonObject.getString("text"));
													category.setInspectionKind(kind);
													// 100000 marks a type without a priority; the split
													// after the loop compares against this exact value.
													int priority = (inspectionJsonObject.has("priority") ? inspectionJsonObject.getInt("priority") : 100000);
													category.setPriority(priority);

													// \d* can match empty, so find always succeeds at
													// the start of the text: for "12 Footing" the group
													// is "12" and the sort name becomes "Footing", and
													// for "Footing" the group is empty and the name is
													// unchanged. replace removes every occurrence of
													// that group in the text.
													Pattern pattern = Pattern.compile("\\d*");
													String data = inspectionJsonObject.getString("text");
													Matcher matcher = pattern.matcher(data);
													matcher.find();
													category.setDisplayNameForSort(data.replace(matcher.group(), "").trim());

													try
													{
														data = inspectionJsonObject.getString("text");
														// NumberFormat reads the leading number, giving 12
														// for "12 Footing"; text that does not start with a
														// number throws, the exception is ignored, and the
														// sort number is not set.
														category.setDisplayNameForSortNumber(NumberFormat.getInstance().parse(data).intValue());
													}
													catch(Exception e){}
													inspectionTypeManager.addCategory(category);
												}
												else if(taskID == Constants.TASK_AUTOASSIGN_INSPECTION_TYPE)
												{
													// Matches on the full group-text-id key and returns
													// the first category with that id.
													Category category = getInspectionTypeByID(idTemp);
													if(category != null)
													{
														category.setV4AccelaId(inspectionJsonObject.getString("id"));
														category.setV4Group(inspectionJsonObject.getString("group"));

														// Any value other than "Y" counts as no; a missing
														// "isAutoAssign" or "isRequired" key makes getString
														// throw, and the whole response is then recorded as
														// a parsing error.
														if(inspectionJsonObject.getString("isAutoAssign").equals("Y"))
															category.setV4IsAutoAssign("YES");
														else
															category.setV4IsAutoAssign("NO");

														if(inspectionJsonObject.getString("isRequired").equals("Y")){
															category.setV4IsRequired(true);
														}
														else{
															category.setV4IsRequired(false);
														}

														if(inspectionJsonObject.has("resultGroup"))
															category.setV4ResultGroup(inspectionJsonObject.getString("resultGroup"));

														if(inspectionJsonObject.has("text"))
															category.setV4Text(inspectionJsonObject.getString("text"));

														if(inspectionJsonObject.has("value"))
															category.setV4Value(inspectionJsonObject.getString("value"));
													}
												}
										}
									}
									if(taskID == Constants.TASK_INSPECTION_TYPE)
									{
										// This Code is added to sort the Inspection Type on Priority Basis
										// Types without a priority (100000) go last, sorted by their number
										Collections.sort((inspectionTypeManager.getCategoryList()), new ComparatorInspectionType());
										Collections.sort((inspectionTypeManager.getCategoryList()), new ComparatorInspectionTypePriority());
										CategoryManager inspectionTypesWithPriority = new CategoryManager();
										CategoryManager inspectionTypesWithoutPriority = new CategoryManager();
										for(Category category : inspectionTypeManager.getCategoryList())
										{
											// Only types whose priority is exactly 100000 go to
											// the second group, which
											// ComparatorInspectionTypeNumberSort orders on its
											// own.
											if(category.getPriority()!=100000)
												inspectionTypesWithPriority.addCategory(category);
											else
												inspectionTypesWithoutPriority.addCategory(category);
										}
										Collections.sort((inspectionTypesWithoutPriority.getCategoryList()), new ComparatorInspectionTypeNumberSort());
										inspectionTypesWithPriority.addCollection(inspectionTypesWithoutPriority);
										// The same manager object is emptied and refilled with the
										// joined list instead of being replaced.
										inspectionTypeManager.Clear();
										inspectionTypeManager.addCollection(inspectionTypesWithPriority);
									}
								}
							}
						}
						catch(Exception e)
						{
							// Any failure while reading the JSON, such as a missing key or a wrong
							// value type, is recorded as a parsing error.
							errorReport.parsingError = true;
						}
					}
					catch(ConnectTimeoutException e)
					{
						// This catch comes before the general one so that a connect timeout is
						// reported as a timeout, not a parsing error.
						errorReport.timeout = true;
					}
					catch(Exception e)
					{
						errorReport.parsingError = true;
					}
				}
				else
					errorReport.internetWorking = false;

				// Each exception is caught above, so a result is posted back whether the fetch
				// worked or not.
				handler.post(runnable);
			}
		};
		thread.start();
	}

	private void displayInspectionTypes()
	{
		// The list is sorted again with ComparatorInspectionType each time it is displayed, right
		// before a new adapter is bound to it.
		Collections.sort(inspectionTypeManager.getCategoryList(), new ComparatorInspectionType());

		adapterInspectionType = new AdapterGroupCode(this, R.layout.row_inspection_code, inspectionTypeManager);
		listViewInspectionType.setAdapter(adapterInspectionType);
		adapterInspectionType.notifyDataSetChanged();
		// Called after each display; showMessage decides whether the notice appears.
		showMessage();
	}

	private void showMessage()
	{
		// MODE_PRIVATE: the flag lives in this activity's own preferences.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		// Any stored value means the user ticked "don't show again", so the notice is skipped for
		// good.
		String message = settings.getString("ShowMessageDialog", null);

		if(message!=null)
			return;
		else{
				// displayInspectionTypes runs twice in one load, so an already open notice blocks
				// a second one.
				if(dialogMessage != null)
					return;
				
				dialogMessage = new Dialog(this);

				dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogMessage.setContentView(R.layout.dialog_customshare);

				Button buttonOK = (Button) dialogMessage.findViewById(R.id.buttonOK);
				buttonOK.setOnClickListener(clickListener);

				dialogMessage.show();	
		}
	}

	private void displayAlert(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.txt_msg_ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		// Back or a touch outside the alert also closes it.
		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * True for parsingError or unAuthorized, after showing an alert and hiding the list; the
	 * caller then stops the loading chain.
	 */
	private boolean isError(ErrorReport errorReport, boolean parseResponse)
	{
		if(errorReport.parsingError || errorReport.unAuthorized)
		{
			displayAlert(getString(R.string.txt_msg_error_inspection_type));
			listViewInspectionType.setVisibility(View.INVISIBLE);
			return true;
		}
		return false;
	}

	/**
	 * Linear search by id that returns the first match, or null when the manager is null, empty or
	 * holds no such id.
	 */
	private Category getInspectionTypeByID(String inspectionID)
	{
		Category category = null;
		if(inspectionTypeManager != null && inspectionTypeManager.getSize() > 0)
		{
			for(int index = 0; index < inspectionTypeManager.getSize(); index++)
			{
				if(inspectionTypeManager.getCategoryAt(index).getId().equals(inspectionID))
				{
					category = inspectionTypeManager.getCategoryAt(index);
					break;
				}
			}
		}
		return category;
	}

	/**
	 * Whatever request returned, this screen closes when the submit screen's static rescheduled
	 * flag is set.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(ActivitySubmitPermitInspection.rescheduled)
			finish();
	}

	/**
	 * The up arrow closes the screen; false is returned for every item, home included.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if(id == android.R.id.home)
			finish();
		return false;
	}
}
