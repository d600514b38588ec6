/*
 * Shows a paged list of permits held in a shared static manager and chains background requests
 * whose results all come back through onTaskComplete, one branch per task type. After a page is
 * shown, inspections are loaded for one permit, and ASI data is fetched one permit at a time, with
 * asiCounter carrying the position across callbacks. Tapping schedule fetches agencies, then may
 * log in to the permit's agency and load its conditions before the inspection type screen opens.
 * Load-more raises a shared page offset by 10 and requests the next page. Several static fields
 * are read and written by the inspection fragment and other screens.
 */
package com.cytario.oregoninspectionrequest.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytario.oregoninspectionrequest.ActivityInspectionHistory;
import com.cytario.oregoninspectionrequest.ActivityInspectionType;
import com.cytario.oregoninspectionrequest.ActivityPermitInspection;
import com.cytario.oregoninspectionrequest.ActivitySubmitPermitInspection;
import com.cytario.oregoninspectionrequest.Common;
import com.cytario.oregoninspectionrequest.CommunicationModule;
import com.cytario.oregoninspectionrequest.Constants;
import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.Task;
import com.cytario.oregoninspectionrequest.adapters.AdapterPermits;
import com.cytario.oregoninspectionrequest.datastructures.ErrorReport;
import com.cytario.oregoninspectionrequest.datastructures.Permit;
import com.cytario.oregoninspectionrequest.datastructures.PermitManager;
import com.cytario.oregoninspectionrequest.datastructures.PermitType;

import java.util.ArrayList;

public class FragmentPermit extends Fragment implements Task {

	public static final String TAG = "FragmentPermit";
	private TextView textViewError;
	private ListView listViewPermit;
	private OnClickListener clickListenerScheduleInspection;
	private OnClickListener clickListenerInspectionHistory;
	/**
	 * Shared by all instances and must already hold permits before onCreateView runs, since that
	 * method reads its size.
	 */
	public static PermitManager permitManager;
	private PermitType permitType;
	/**
	 * Row position of the permit whose scheduling chain is in progress. The agency-list,
	 * conditions and verify steps read it back. It stays -1 until a schedule row is tapped.
	 */
	public static int selectedPermitItemId = -1;
	/**
	 * When true, displayPermits appends a placeholder permit named "loadMore" as the last row.
	 */
	public static boolean hasMore = false;
	private OnClickListener clickListenerLoadMore;
	public static boolean loadMoreCalled = false;
	private RelativeLayout relativeLayoutRefresh;
	private AdapterPermits adapterPermits;
	private ProgressDialog progressDialog;
	/**
	 * Row index recorded just before a load-more request; 0 on a new fragment. For example, 11
	 * rows give 10. The inspection load after each page starts from this row.
	 */
	private int previousPosOfPermit = 0;
	/**
	 * Position of the permit whose ASI request is outstanding; the ASI callbacks continue from it.
	 */
	private int asiCounter = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		clickListenerLoadMore = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap does nothing while any permit is still downloading ASI, so the ASI chain,
				// which walks positions through asiCounter, never overlaps a page request.
				for (Permit permit : permitManager.getPermitList()) {
					if (permit.isAsiDownloading())
						return;
				}
				relativeLayoutRefresh.setVisibility(View.VISIBLE);
				// Reset to false by displayPermits once the page arrives.
				loadMoreCalled = true;
				adapterPermits.notifyDataSetChanged();
				// Each tap moves the offset by 10: 0, then 10, then 20.
				Common.PAGE_OFFSET = Common.PAGE_OFFSET + 10;
				previousPosOfPermit = permitManager.getSize() - 1;

				CommunicationModule cm = new CommunicationModule();
				cm.loadPermitRecordsFromBackend(getActivity(),
						FragmentPermit.this, Constants.TASK_PERMIT_RECORD,
						getActivity().getIntent().getExtras()
								.getString(Constants.SEARCHED_TEXT),
						getActivity().getIntent().getExtras()
								.getString(Constants.SEARCHED_STREET_NO),
						getActivity().getIntent().getExtras()
								.getString(Constants.SEARCHED_STREET_NAME),
						Common.buttonTypeText, null);
			}
		};

		clickListenerInspectionHistory = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The view's tag is cast to Integer and used as the row position in permitManager.
				int tagpos = (Integer) v.getTag();
				// The history screen reads the permit from this static field rather than from the
				// intent.
				ActivityInspectionHistory.permit = permitManager
						.getPermitAt(tagpos);
				Intent it = new Intent(getActivity(),
						ActivityInspectionHistory.class);
				startActivityForResult(it,
						Constants.ACTIVITY_INSPECTION_HISTORY);

			}
		};

		clickListenerScheduleInspection = new OnClickListener() {

			@Override
			public void onClick(View v) {

				int selectedPermitId = (Integer) v.getTag();
				Permit permit = permitManager.getPermitAt(selectedPermitId);

				// The load-more placeholder row cannot be scheduled.
				if (permit.getName().equalsIgnoreCase("loadMore"))
					return;

				// Only permits that pass validatePermitStatus start the agency request. Its result
				// comes back as TASK_AGENCY_LIST, and selectedPermitItemId is saved first so later
				// steps can find the permit again.
				if (Common.validatePermitStatus(permit)) {
					selectedPermitItemId = selectedPermitId;
					progressDialog = ProgressDialog.show(getActivity(),
							getString(R.string.txt_loading),
							getString(R.string.txt_pleasewait), true, false);
					CommunicationModule cm = new CommunicationModule();
					cm.loadAgenciesFromCytaRio(getActivity(),
							FragmentPermit.this, Constants.TASK_AGENCY_LIST,
							permit, progressDialog);
				} else {
					displayAlert("At this time, inspections cannot be scheduled on this record. Inspections can only be scheduled once a permit has been issued.");
				}

			}
		};

	}

	/**
	 * Final step of the scheduling chain. It depends on selectedPermitItemId having been set by
	 * the schedule click. It passes the permit in the intent and also stores its id in
	 * Common.recordId.
	 */
	private void verifyInspectionSchedulingAllowed() {
		Permit tempPermit = permitManager.getPermitAt(selectedPermitItemId);
		if (tempPermit.isScheduleInspectionAllowed()) {
			Intent i = new Intent(getActivity(), ActivityInspectionType.class);
			i.putExtra("permitObj", tempPermit);
			Common.recordId = tempPermit.getId();
			startActivityForResult(i, Constants.ACTIVITY_CATEGORY);
		} else {//If inspection scheduling is not allowed
			displayAlert("Inspection cannot be scheduled for Hold and Lock permits.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_permit, null);
		listViewPermit = (ListView) view
				.findViewById(R.id.listViewPermit);
		textViewError = (TextView) view.findViewById(R.id.textViewPermitError);
		relativeLayoutRefresh = (RelativeLayout) view
				.findViewById(R.id.relativeLayoutRefresh);

		// Must run before loadASI, because loadASI calls notifyDataSetChanged on the adapter that
		// displayPermits creates.
		displayPermits();
		// Matches previousPosOfPermit, which is 0 here, so inspection loading starts at the first
		// row.
		FragmentInspection.inspectionCounter = 0;
		if (permitManager.getSize() > 0) {
			Permit permit = permitManager.getPermitAt(previousPosOfPermit);
			Common.loadInspectionsFromRecordId(getActivity(),
					FragmentPermit.this, permit);
			loadASI();
		}

		return view;
	}

	/**
	 * Walks the list from row 0. Each permit that passes validatePermitStatus is marked finished
	 * at once; the first that fails starts one ASI request and the walk stops. Example: rows 0 and
	 * 1 pass and row 2 fails, so rows 0 and 1 are marked and asiCounter becomes 2. If every row
	 * passes, no request is sent and asiCounter keeps its old value.
	 */
	private void loadASI() {
		Permit permit;
		for (int i = 0; i < permitManager.getSize(); i++) {
			permit = permitManager.getPermitAt(i);
			if (!Common.validatePermitStatus(permit)) {
				CommunicationModule cm = new CommunicationModule();
				cm.loadASIFromRecordId(getActivity(), FragmentPermit.this,
						Constants.TASK_ASI_RECORD, permit);
				asiCounter = i;
				break;
			} else {
				permit.setAllowInspectionsPriortoPermitIssuance(true);
				permit.setDownloading(false);
				permit.setAsiDownloading(false);
				adapterPermits.notifyDataSetChanged();
			}
		}
	}

	private void displayPermits() {
		relativeLayoutRefresh.setVisibility(View.GONE);
		loadMoreCalled = false;

		// The placeholder is added on each call while hasMore is true.
		if (hasMore) {
			Permit permit = new Permit();
			permit.setName("loadMore");
			permit.setDownloading(false);
			permit.setAsiDownloading(false);
			permitManager.addPermit(permit);
		}
		if (permitManager.getSize() > 0) {
			// Saved so the list keeps its scroll position after the adapter is replaced.
			int index = listViewPermit.getFirstVisiblePosition();
			// Without an attached activity no adapter is built, and the list keeps its previous
			// visibility.
			if (getActivity() != null) {
				adapterPermits = new AdapterPermits(getActivity(),
						R.layout.row_permit, permitManager, clickListenerLoadMore,
						clickListenerInspectionHistory,
						clickListenerScheduleInspection);
				listViewPermit.setAdapter(adapterPermits);
				adapterPermits.notifyDataSetChanged();

				listViewPermit.setVisibility(View.VISIBLE);
				textViewError.setVisibility(View.GONE);
				listViewPermit.setSelectionFromTop(index, 0);
			}
		} else {
			listViewPermit.setVisibility(View.GONE);
			textViewError.setVisibility(View.VISIBLE);
			textViewError.setText(getString(R.string.txt_msg_nolistfound));
		}
	}

	/**
	 * Returns false when there is no parsing error. Otherwise it shows the message as an alert or
	 * a toast, resets the inspection fragment's counter and refresh state, and returns true.
	 */
	private boolean isError(ErrorReport report, boolean show_message) {
		if (!report.parsingError) {
			return false;
		} else {
			if (show_message)
				displayAlert(report.errorMessage);
			else
				Toast.makeText(getActivity(), report.errorMessage,
						Toast.LENGTH_LONG).show();

			FragmentInspection.inspectionCounter = 0;
			ActivityPermitInspection.fragmentInspection.refreshing = false;
			ActivityPermitInspection.fragmentInspection
					.setRefreshActionButtonState(ActivityPermitInspection.fragmentInspection.refreshing);
			FragmentInspection.relativeLayoutRefresh.setVisibility(View.GONE);
			ActivityPermitInspection.fragmentInspection
					.displayInspectionRequest();
		}
		return true;
	}

	@Override
	public void onTaskComplete(int task_type, ErrorReport report) {
		// Results can arrive after the fragment has been detached; they are dropped then.
		if (getActivity() == null)
			return;

		// After a new page, inspections are loaded from previousPosOfPermit, with the inspection
		// counter set to the same row, and the ASI walk restarts from row 0.
		if (task_type == Constants.TASK_PERMIT_RECORD) {
			displayPermits();
			FragmentInspection.inspectionCounter = previousPosOfPermit;
			Permit permit = permitManager.getPermitAt(previousPosOfPermit);
			Common.loadInspectionsFromRecordId(getActivity(),
					FragmentPermit.this, permit);
			loadASI();

		} else if (task_type != Constants.TASK_PERMIT_RECORD) {
			// A failed agency login is passed on to the inspection fragment as a finished
			// TASK_INSPECTION. After a successful login, inspections are requested again for the
			// permit at previousPosOfPermit.
			if (task_type == Constants.TASK_AGENCY_LOGIN) {
				if (report.parsingError || report.unAuthorized) {
					ActivityPermitInspection.fragmentInspection
							.onTaskComplete(Constants.TASK_INSPECTION, report);
					return;
				}
				Permit permit = permitManager
						.getPermitAt(previousPosOfPermit);
				Common.loadInspectionsFromRecordId(getActivity(),
						FragmentPermit.this, permit);
			} else if (task_type == Constants.TASK_INSPECTION) {
				// A failed list is reported; the inspection screen still moves on to the next
				// permit.
				if (report.parsingError || report.unAuthorized) {
					Toast.makeText(getActivity(), getString(report.parsingError ? R.string.txt_error_parse
							: R.string.txt_error_unAuthorized), Toast.LENGTH_LONG).show();
				}

				ActivityPermitInspection.fragmentInspection.onTaskComplete(
						Constants.TASK_INSPECTION, report);
			} else if (task_type == Constants.TASK_LOGIN) {
				// The generic login that follows an expired token on load-more: ask for the same
				// page again, unless the login was refused.
				if (!report.errorMessage.equals("")) {
					displayAlert(report.errorMessage);
					return;
				}
				// Uses the same intent extras as load-more, and Common.PAGE_OFFSET is left as it
				// is.
				Bundle extras = getActivity().getIntent().getExtras();
				new CommunicationModule().loadPermitRecordsFromBackend(getActivity(),
						FragmentPermit.this, Constants.TASK_PERMIT_RECORD,
						extras.getString(Constants.SEARCHED_TEXT),
						extras.getString(Constants.SEARCHED_STREET_NO),
						extras.getString(Constants.SEARCHED_STREET_NAME),
						Common.buttonTypeText, null);
			} else if (task_type == Constants.TASK_AGENCY_LIST) {
				// A null or empty agency list ends the chain with an alert. Permits whose
				// conditions are already loaded (non-null) go straight to verification. Otherwise
				// a login to the permit's agency comes first when Common.agencyUserDetail has no
				// entry for its agency id. Both paths end in TASK_PERMIT_CONDITIONS.
				ArrayList<String> agencies = Common.deSerializeAgencies();
				if (agencies != null && agencies.size() > 0) {
					if (permitManager.getPermitAt(
							selectedPermitItemId).getArrayListConditions() == null) {
						// This dialog is dismissed in the TASK_PERMIT_CONDITIONS branch.
						progressDialog = ProgressDialog.show(getActivity(),
								getString(R.string.txt_loading),
								getString(R.string.txt_pleasewait),
								true, false);
						if (Common.agencyUserDetail.get(permitManager
								.getPermitAt(selectedPermitItemId)
								.getAgencyId()) == null) {
							CommunicationModule cm = new CommunicationModule();
							cm.loadAgencyLogin(
									getActivity(),
									FragmentPermit.this,
									Constants.TASK_AGENCY_LOGIN_PERMIT_CONDITIONS,
									null,
									permitManager
											.getPermitAt(selectedPermitItemId)
											.getAgencyId());
						} else {
							CommunicationModule cm = new CommunicationModule();
							cm.loadConditionsOfRecordFromBackend(
									getActivity(), FragmentPermit.this,
									Constants.TASK_PERMIT_CONDITIONS,
									permitManager
											.getPermitAt(selectedPermitItemId));
						}
					} else {
						verifyInspectionSchedulingAllowed();
					}
				} else {
					displayAlert(getString(R.string.txt_msg_no_agencies));
				}
			} else if (task_type == Constants.TASK_ASI_RECORD) {
				// Clears the flag on the row that just finished, then advances the cursor.
				// Example: with 5 rows and asiCounter at 4, it becomes 5 and the chain ends.
				permitManager.getPermitAt(asiCounter).setAsiDownloading(false);
				adapterPermits.notifyDataSetChanged();
				if ((++asiCounter) == permitManager.getSize())
					return;
				Permit permit;
				// Same walk as loadASI, but it starts at the advanced cursor instead of row 0.
				for (int i = asiCounter; i < permitManager.getSize(); i++) {
					permit = permitManager.getPermitAt(i);
					if (!Common.validatePermitStatus(permit)) {
						CommunicationModule cm = new CommunicationModule();
						cm.loadASIFromRecordId(getActivity(),
								FragmentPermit.this, Constants.TASK_ASI_RECORD,
								permit);
						asiCounter = i;
						break;
					} else {
						permit.setAllowInspectionsPriortoPermitIssuance(true);
						permit.setDownloading(false);
						permit.setAsiDownloading(false);
						adapterPermits.notifyDataSetChanged();
					}
				}
			} else if (task_type == Constants.TASK_AGENCY_LOGIN_ASI) {
				// If the agency login produced user details, the walk resumes at asiCounter
				// itself, so the same permit is requested again. Otherwise the step is handled as
				// a finished ASI result, which moves past that permit.
				Permit permit = permitManager.getPermitAt(asiCounter);
				if (Common.agencyUserDetail.get(permit.getAgencyId()) != null) {
					Permit nextPermit;
					for (int i = asiCounter; i < permitManager.getSize(); i++) {
						nextPermit = permitManager.getPermitAt(i);
						if (!Common.validatePermitStatus(nextPermit)) {
							CommunicationModule cm = new CommunicationModule();
							cm.loadASIFromRecordId(getActivity(),
									FragmentPermit.this,
									Constants.TASK_ASI_RECORD, nextPermit);
							asiCounter = i;
							break;
						} else {
							nextPermit.setAllowInspectionsPriortoPermitIssuance(true);
							nextPermit.setDownloading(false);
							nextPermit.setAsiDownloading(false);
							adapterPermits.notifyDataSetChanged();
						}
					}
				} else {
					onTaskComplete(Constants.TASK_ASI_RECORD, report);
				}
			} else if (task_type == Constants.TASK_PERMIT_CONDITIONS) {
				// Dismisses the dialog opened in the TASK_AGENCY_LIST branch.
				progressDialog.dismiss();
				verifyInspectionSchedulingAllowed();
			} else if (task_type == Constants.TASK_AGENCY_LOGIN_PERMIT_CONDITIONS) {
				// Runs after the agency login whatever the report contains, and then continues
				// into TASK_PERMIT_CONDITIONS.
				CommunicationModule cm = new CommunicationModule();
				cm.loadConditionsOfRecordFromBackend(getActivity(),
						FragmentPermit.this, Constants.TASK_PERMIT_CONDITIONS,
						permitManager.getPermitAt(selectedPermitItemId));
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constants.ACTIVITY_CATEGORY) {
			// The flag is static and is cleared before the reload, so each reschedule triggers one
			// inspection reload.
			if (ActivitySubmitPermitInspection.rescheduled) {
				ActivitySubmitPermitInspection.rescheduled = false;
				ActivityPermitInspection.fragmentInspection
						.loadInspectionsFromBackend();
			}
		}
	}

	/**
	 * Simple message box. OK dismisses it, and it can also be cancelled with back.
	 */
	private void displayAlert(String text) {
		AlertDialog.Builder mAlert = new AlertDialog.Builder(getActivity());
		mAlert.setMessage(text);
		mAlert.setPositiveButton(getString(R.string.txt_msg_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		mAlert.setCancelable(true);
		// create alert dialog
		mAlert.show();
	}
}
