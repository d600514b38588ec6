/*
 * Hub screen for a permit application. It holds one Permit and shows a tile per step, coloring a
 * tile and showing a caption once the permit has data for that step. Clicked tiles start step
 * activities with startActivityForResult, most of them passing the permit as an extra.
 * onActivityResult either replaces the permit with the returned copy or, for the permit type step,
 * fills in type, address, parcel and owner; it then redraws through displayPermitInfo. Project
 * Info and Review need a permit type first, and Review also needs saved custom forms.
 */
package com.cytario.oregoninspectionrequest.requestpermit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytario.oregoninspectionrequest.ActivityReviewPermit;
import com.cytario.oregoninspectionrequest.Common;
import com.cytario.oregoninspectionrequest.Constants;
import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.contacts.ActivityContacts;
import com.cytario.oregoninspectionrequest.customforms.ActivityCustomForms;
import com.cytario.oregoninspectionrequest.datastructures.Address;
import com.cytario.oregoninspectionrequest.datastructures.Contact;
import com.cytario.oregoninspectionrequest.datastructures.ErrorReport;
import com.cytario.oregoninspectionrequest.datastructures.Owner;
import com.cytario.oregoninspectionrequest.datastructures.Parcel;
import com.cytario.oregoninspectionrequest.datastructures.Permit;
import com.cytario.oregoninspectionrequest.datastructures.PermitType;

import java.util.ArrayList;

public class ActivityApplyForPermit extends Activity implements RequestPermitTask {
	private LinearLayout linearLayoutParentContainer;
	private RelativeLayout relativeLayoutGeneralInfo, relativeLayoutPermitType,
			relativeLayoutContactAndLicenses, relativeLayoutPayment,
			relativeLayoutReview, relativeLayoutViewPermit, relativeLayoutProjectDetails;
	private TextView textviewPermitTypeSelected, textviewContactSelected,
			textviewProjectInfoSelected, textViewProjectDetailsSelected;
	private Permit permit;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_for_permit);

		getActionBar().setTitle(getString(R.string.txt_apply_for_permit));

		initialization();

		displayPermitInfo();
	}

	private void initialization() {
		linearLayoutParentContainer = (LinearLayout) findViewById(R.id.linearLayoutParentContainer);
		relativeLayoutGeneralInfo = (RelativeLayout) findViewById(R.id.relativeLayoutGeneralInfo);
		relativeLayoutGeneralInfo.setOnClickListener(clickListener);
		relativeLayoutPermitType = (RelativeLayout) findViewById(R.id.relativeLayoutPermitType);
		relativeLayoutPermitType.setOnClickListener(clickListener);
		relativeLayoutContactAndLicenses = (RelativeLayout) findViewById(R.id.relativeLayoutContactAndLicenses);
		relativeLayoutContactAndLicenses.setOnClickListener(clickListener);
		relativeLayoutPayment = (RelativeLayout) findViewById(R.id.relativeLayoutPayment);
		relativeLayoutPayment.setOnClickListener(clickListener);
		relativeLayoutReview = (RelativeLayout) findViewById(R.id.relativeLayoutReview);
		relativeLayoutReview.setOnClickListener(clickListener);
		relativeLayoutViewPermit = (RelativeLayout) findViewById(R.id.relativeLayoutViewPermit);
		relativeLayoutViewPermit.setOnClickListener(clickListener);
		relativeLayoutProjectDetails = (RelativeLayout) findViewById(R.id.relativeLayoutProjectDetails);
		relativeLayoutProjectDetails.setOnClickListener(clickListener);
		
		textviewPermitTypeSelected = (TextView) findViewById(R.id.textViewPermitTypeSelected);
		textviewContactSelected = (TextView) findViewById(R.id.textViewContactSelected);
		textviewProjectInfoSelected = (TextView) findViewById(R.id.textViewGeneralInfoSelected);
		textViewProjectDetailsSelected = (TextView) findViewById(R.id.textViewProjectDetailsSelected);
		// A new Permit starts the flow; each step result either updates this object or replaces
		// it.
		permit = new Permit();
	}

	/**
	 * Every tile is first reset to its default color and every caption hidden, so each call
	 * redraws purely from the permit's current state. Steps that have data then get their
	 * completion color: a type id, a selected contact, at least one custom form, a non-blank
	 * description, or the reviewed flag.
	 */
	private void displayPermitInfo() {

		textviewPermitTypeSelected.setVisibility(View.GONE);
		textviewContactSelected.setVisibility(View.GONE);
		textviewProjectInfoSelected.setVisibility(View.GONE);
		textViewProjectDetailsSelected.setVisibility(View.GONE);

		relativeLayoutPermitType.setBackgroundColor(Color.parseColor("#007c93"));

		relativeLayoutContactAndLicenses.setBackgroundColor(Color
				.parseColor("#008ba3"));

		relativeLayoutGeneralInfo.setBackgroundColor(Color.parseColor("#009cb8"));

		relativeLayoutReview.setBackgroundColor(Color.parseColor("#00bfe0"));
		
		relativeLayoutPayment.setBackgroundColor(Color.parseColor("#00bfe0"));
		
		relativeLayoutViewPermit.setBackgroundColor(Color.parseColor("#00d0f5"));
		
		relativeLayoutProjectDetails.setBackgroundColor(Color.parseColor("#00adcc"));

		if (!permit.getTypeId().equalsIgnoreCase("")) {
			relativeLayoutPermitType.setBackgroundColor(Color
					.parseColor("#527d03"));
			textviewPermitTypeSelected.setText(permit.getType());
			textviewPermitTypeSelected.setVisibility(View.VISIBLE);
		}

		Contact selectedContact = permit.getSelectedContact();
		if (selectedContact != null) {
			relativeLayoutContactAndLicenses.setBackgroundColor(Color
					.parseColor("#639603"));
			textviewContactSelected.setText(selectedContact.getFullName());
			textviewContactSelected.setVisibility(View.VISIBLE);
		}

		if (permit.getArrayCustomForms() != null && permit.getArrayCustomForms().size() > 0) {
			relativeLayoutGeneralInfo.setBackgroundColor(Color.parseColor("#73af04"));
			textviewProjectInfoSelected.setText("Saved");
			textviewProjectInfoSelected.setVisibility(View.VISIBLE);
		}
		
		if (!permit.getDescription().trim().equalsIgnoreCase("")) {
			relativeLayoutProjectDetails.setBackgroundColor(Color.parseColor("#83c804"));
			textViewProjectDetailsSelected.setText("Saved");
			textViewProjectDetailsSelected.setVisibility(View.VISIBLE);
		}
		
		if (permit.isReviewed()) {
			relativeLayoutReview.setBackgroundColor(Color.parseColor("#94e105"));
		}
	}

	/**
	 * Custom forms belong to a permit type, so choosing a type with a different id clears the
	 * saved forms and their metadata. For example, switching from type "A" to "B" clears them,
	 * while picking "A" again keeps them. On the first selection there is no previous type, so
	 * nothing is cleared. This must run before setPermitType, or the comparison would be made
	 * against the new type.
	 */
	private void resetCustomForms(PermitType type) {
		// If Adding the permit for the First time.
		if (permit == null || permit.getPermitType() == null)
			return;
		
		if (!type.getId().equalsIgnoreCase(permit.getPermitType().getId())) {
			permit.setArrayCustomForms(null);
			permit.setArrayCustomFormsMeta(null);
		}

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The general info tile opens the custom forms, which the alerts call Project Info; a
			// permit type is required because the forms depend on it.
			if (v.getId() == R.id.relativeLayoutGeneralInfo) {
				if (permit.getTypeId().equals("")) {
					displayAlert("Please select a permit type.");
				} else {
					Intent intent = new Intent(ActivityApplyForPermit.this,
							ActivityCustomForms.class);
					intent.putExtra("permit", permit);
					startActivityForResult(intent,
							Constants.ACTIVITY_GENERAL_INFO);
				}
			} else if (v.getId() == R.id.relativeLayoutPermitType) {
				// The type picker gets no permit; its choice comes back through onActivityResult
				// under ACTIVITY_PERMIT_TYPES_BY_ADDRESS.
				Intent intent = new Intent(ActivityApplyForPermit.this,
						ActivityPermitTypesByAddress.class);
				startActivityForResult(intent,
						Constants.ACTIVITY_PERMIT_TYPES_BY_ADDRESS);
			} else if (v.getId() == R.id.relativeLayoutContactAndLicenses) {
				Intent intent = new Intent(ActivityApplyForPermit.this,
						ActivityContacts.class);
				intent.putExtra("permit", permit);
				startActivityForResult(intent, Constants.ACTIVITY_CONTACTS);
			} else if (v.getId() == R.id.relativeLayoutReview) {
				if (permit.getTypeId().equals("")) {
					displayAlert("Please select a permit type.");
				} else {
					// Review opens only when a type is chosen and at least one custom form is
					// saved; otherwise the user is pointed to the missing step.
					if (permit.getArrayCustomForms() != null && permit.getArrayCustomForms().size() != 0) {
						Intent intent = new Intent(ActivityApplyForPermit.this,
								ActivityReviewPermit.class);
						intent.putExtra("permit", permit);
						startActivityForResult(intent, Constants.ACTIVITY_REVIEW);
					} else {
						displayAlert("Please add Project Info.");
					}
				}
			} else if (v.getId() == R.id.relativeLayoutProjectDetails) {
				Intent intent = new Intent(ActivityApplyForPermit.this,
						ActivityProjectDetails.class);
				intent.putExtra("permit", permit);
				startActivityForResult(intent, Constants.ACTIVITY_PROJECT_DETAILS);
			}

		}
	};

	private void displayAlert(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.activity_menu_logout, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears only loggedInUserDetails, while the logout menu item clears both user detail
		// fields and then finishes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Common.loggedInUserDetails = null;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.logout:
			Common.loggedInUserDetails = null;
			Common.loggedInRequestPermitUserDetails = null;
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		if (requestCode == Constants.ACTIVITY_PERMIT_TYPES_BY_ADDRESS
				&& resultCode == RESULT_OK) {

			// Getting the selected Permit Type from the previous Activity
			// [ActivityPermitTypesByAddress]
			PermitType permitType = (PermitType) resultIntent.getSerializableExtra("permittype");
			// Getting the Address Info
			Address address = (Address) resultIntent.getSerializableExtra("address");
			
			// Parcel & Owner objects, if they were returned.
			Parcel parcel = (Parcel) resultIntent.getSerializableExtra("parcel");
			Owner owner = (Owner) resultIntent.getSerializableExtra("owner");
			
			resetCustomForms(permitType);
			
			permit.setAddress(address);
			permit.setType(permitType.getName());
			permit.setTypeId(permitType.getId());
			permit.setTypeDisplay(permitType.getType());
			permit.setPermitType(permitType);
			// Parcel and owner lists are replaced only when the picker returned them, so a parcel
			// or owner from an earlier selection stays on the permit if the new result has none.
			if (parcel != null) {
				ArrayList<Parcel> arrayListParcel = new ArrayList<Parcel>();
				arrayListParcel.add(parcel);
				permit.setArrayListParcel(arrayListParcel);
			}
			if (owner!= null) {
				ArrayList<Owner> arrayListOwner = new ArrayList<Owner>();
				arrayListOwner.add(owner);
				permit.setArrayListOwner(arrayListOwner);
			}

			displayPermitInfo();
		} else if (requestCode == Constants.ACTIVITY_CONTACTS
				&& resultCode == RESULT_OK) {
			// The contacts step returns a whole permit copy that replaces this one; the screen
			// redraws only when that copy has a selected contact.
			permit = (Permit) resultIntent.getSerializableExtra("permit");

			Contact selectedContact = permit.getSelectedContact();
			if (selectedContact != null) {
				textviewContactSelected.setText(selectedContact.getFullName());
				displayPermitInfo();
			}
		} else if (requestCode == Constants.ACTIVITY_GENERAL_INFO
				&& resultCode == RESULT_OK) {
			permit = (Permit) resultIntent.getSerializableExtra("permit");
			displayPermitInfo();
		} else if (requestCode == Constants.ACTIVITY_REVIEW) {
			displayPermitInfo();
		} else if (requestCode == Constants.ACTIVITY_PROJECT_DETAILS && resultCode == RESULT_OK) {
			// Project details returns an updated permit, whose description decides whether that
			// tile shows as saved.
			permit = (Permit) resultIntent.getSerializableExtra("permit");
			displayPermitInfo();
		}
	}

	@Override
	public void onTaskCompleted(String result, int taskId,
			ErrorReport errorReport) {

	}

}
