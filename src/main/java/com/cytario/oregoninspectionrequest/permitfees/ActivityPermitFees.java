/*
 * Shows the fee schedule for a permit received in the launching intent and lets the user enter a
 * quantity for each fee. onCreate requests the fee list through CommunicationModule, and
 * onTaskCompleted handles two chained replies. The first reply stores PermitFee objects on the
 * permit and then requests the fee titles. The second reply fills in each fee's title and unit by
 * matching codes. displayFees rebuilds one row per fee from the permit, while the text watcher and
 * the Enter key listener write quantities back into that same list, so the permit's fee list is
 * the state they all share.
 */
package com.cytario.oregoninspectionrequest.permitfees;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cytario.oregoninspectionrequest.CommunicationModule;
import com.cytario.oregoninspectionrequest.Constants;
import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.datastructures.ErrorReport;
import com.cytario.oregoninspectionrequest.datastructures.Permit;
import com.cytario.oregoninspectionrequest.datastructures.PermitFee;
import com.cytario.oregoninspectionrequest.requestpermit.RequestPermitTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPermitFees extends Activity implements RequestPermitTask {
	/**
	 * Sum of the shown line amounts; displayFees resets it to zero on each rebuild and rounds it
	 * to two decimals after it is displayed.
	 */
	double total = 0.00d;
	private LinearLayout linearLayoutTotal;
	private Button buttonNext;
	private EditText editTextTransactionID;
	private Permit permit;
	private ProgressDialog progressDialog;
	private LinearLayout linearLayoutFee;
	private RelativeLayout relativeLayoutError;
	private TextView textViewError;
	private ScrollView scrollView;
	private TextView textViewTotalFees;
	TextView textViewTransactionId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_permit_fees);
		
		getActionBar().setTitle(getString(R.string.txt_payment));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		initialization();
		
		// The permit must arrive under the "permit" extra; displayFees runs before the fee
		// request, so while loading the screen shows either the rows already on the permit or the
		// no-fee message.
		permit = (Permit) getIntent().getSerializableExtra("permit");
		displayFees();
		
		// The dialog cannot be cancelled; onTaskCompleted dismisses it when the fee request fails,
		// when the reply lacks "result", or when the follow-up title request returns.
		progressDialog = ProgressDialog.show(this, "Getting Fee", "Please wait.", false, false);
		
		CommunicationModule communicationModule = new CommunicationModule();
		// This activity is both the context and the callback, so the reply comes back to
		// onTaskCompleted with TASK_PERMIT_FEE as its task id.
		communicationModule.loadPermitFeeFromBackend(this, this, Constants.TASK_PERMIT_FEE, permit);
	}

	private void initialization() {
		textViewTotalFees = (TextView) findViewById(R.id.textViewTotalFees);
		linearLayoutTotal = (LinearLayout) findViewById(R.id.linearLayoutTotal);
		buttonNext = (Button) findViewById(R.id.buttonNext);
		buttonNext.setOnClickListener(clickListener);
		editTextTransactionID = (EditText) findViewById(R.id.editTextTransactionID);
		relativeLayoutError = (RelativeLayout) findViewById(R.id.relativeLayoutError);
		textViewError = (TextView) findViewById(R.id.textViewError);
		linearLayoutFee = (LinearLayout) findViewById(R.id.linearLayoutFees);
		scrollView = (ScrollView) findViewById(R.id.scrollViewPermitPayFees);
		textViewTransactionId = (TextView) findViewById(R.id.textViewTransactionId);
	}
	
	private void displayAlert(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.txt_msg_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setCancelable(true);
		builder.show();
	}
	
	// The Text Watcher Class
	// Contains a listener [afterTextChanged] for fetching the value from the EditText element that is currently focused.
	// Update the arraylist on every change in the text field.
	private TextWatcher textWatcherFees = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before,
				int count) {
            
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
           
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Get the fetched value from this listener.
			EditText currentText = (EditText) getCurrentFocus();
			// One watcher instance is shared by every quantity field, so the focused EditText is
			// used to find which field changed, and its tag gives the fee index. Blank input is
			// skipped, so clearing a field keeps the previous quantity on the fee. Amounts and the
			// total are not recomputed here; they refresh when Enter triggers displayFees.
			if(currentText != null){
				String valueEntered = currentText.getText().toString();
				if(!valueEntered.trim().equalsIgnoreCase("")){
					// Getting the View's tag.
					int currentPosition = (Integer)currentText.getTag();
					// The tag is the position of the fee this field belongs to.
					ArrayList<PermitFee> feeList = permit.getArrayListPermitFee();
					PermitFee permitFee = feeList.get(currentPosition);
					permitFee.setQuantity(valueEntered);
				}
			}
		}
	};
	
	View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
			// Only the key-down Enter event rebuilds the rows, so quantities already stored by the
			// watcher show up in the line amounts and the total; returning false leaves the key
			// for the field to handle as usual.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
            {
				displayFees();
            }
            return false;
        }
	};
	
	public void displayFees() {
		
		try {
			if(permit.getArrayListPermitFee() != null && permit.getArrayListPermitFee().size() > 0) {
				LinearLayout linearLayoutParent = (LinearLayout) findViewById(R.id.linearLayoutFeeSchedule);
				// Rows are rebuilt from scratch each time. The index given as a tag must match the
				// fee's list position, because the watcher uses it to pick the fee to update. The
				// watcher is added after the stored quantity is set, so it sees only typed input.
				linearLayoutParent.removeAllViewsInLayout();
				total = 0.00d;
				double feeAmount = 0.00d;
				int index = 0;
				for (Iterator<PermitFee> iterator = permit.getArrayListPermitFee().iterator(); iterator.hasNext();) {
					PermitFee fee = iterator.next();
					View view = getLayoutInflater().inflate(R.layout.row_permit_fee, null);
					TextView title = (TextView) view.findViewById(R.id.textViewFeesTitle);
					EditText quantity = (EditText) view.findViewById(R.id.editTextFeesQuantity);
					TextView amount = (TextView) view.findViewById(R.id.textViewFeesAmount);
					quantity.setTag(index);
					quantity.setOnKeyListener(keyListener);
					title.setText(fee.getTitle());
					quantity.setText(fee.getQuantity());
					quantity.addTextChangedListener(textWatcherFees);
					amount.setText(fee.getAmount());
					// An empty quantity or amount counts as 0. For example, quantity "3" with
					// amount "12.5" gives 37.5, which the row then shows as "$37.50" in place of
					// the unit amount.
					double quantityDouble = !(quantity.getText().toString().trim().equals("")) ? Double.parseDouble(quantity.getText().toString()) : 0.00d;
					double amountDouble = !(amount.getText().toString().trim().equals("")) ? Double.parseDouble(amount.getText().toString()) : 0.00d;
					feeAmount = quantityDouble * amountDouble;
					// A fee with an empty amount keeps its blank amount text and adds nothing to
					// the total.
					if(!fee.getAmount().equalsIgnoreCase("")) {
						amount.setText("$" + String.format("%.2f", feeAmount));
					}
					
					linearLayoutParent.addView(view);
					index++;
					if(!fee.getAmount().equalsIgnoreCase("")){
						total = total + feeAmount;
					}
				}
				textViewTotalFees.setText("$" + String.format("%.2f", total));
				// Rounds the total to two decimals
				total = Double.parseDouble(String.format(Locale.US, "%.2f", total));
				linearLayoutTotal.setVisibility(View.VISIBLE);
				buttonNext.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.VISIBLE);
				relativeLayoutError.setVisibility(View.GONE);
				editTextTransactionID.setVisibility(View.VISIBLE);
				textViewTransactionId.setVisibility(View.VISIBLE);
			} else {
				linearLayoutTotal.setVisibility(View.GONE);
				buttonNext.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
				relativeLayoutError.setVisibility(View.VISIBLE);
				textViewError.setText("Permit created: " + permit.getCustomId() + "\nNo fee found for this permit.");
				editTextTransactionID.setVisibility(View.GONE);
				textViewTransactionId.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	
	@Override
	public void onTaskCompleted(String result, int taskId, ErrorReport errorReport) {
		String msg = "";
		JSONObject jsonObject;
		
		// A 200 reply with "result" replaces the permit's fee list and chains the title request,
		// leaving the dialog open. A 200 reply without "result" closes the dialog and redraws from
		// the current list. Any other status shows the server's "message", or a default text when
		// there is none.
		if(taskId == Constants.TASK_PERMIT_FEE) {
			try {
				jsonObject = new JSONObject(result);
				if (errorReport.statusCode == 200) {
					if(jsonObject.has("result")) {
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						ArrayList<PermitFee> arrayListPermitFee = new ArrayList<PermitFee>();
						for (int index=0; index < jsonArray.length(); index++) {
							jsonObject = jsonArray.getJSONObject(index);
							PermitFee feeObject = new PermitFee(jsonObject);
							// The schedule is set once per fee, so the permit ends up holding the
							// last fee's schedule.
							permit.setSchedule(feeObject.getSchedule());
							arrayListPermitFee.add(feeObject);
						}
						permit.setArrayListPermitFee(arrayListPermitFee);
						CommunicationModule communicationModule = new CommunicationModule();
						communicationModule.loadPermitFeeTitleList(this, this, Constants.TASK_PERMIT_FEE_SCHEDULE, permit);
					} else {
						progressDialog.dismiss();
						displayFees();
					}
					
				} else {
					progressDialog.dismiss();
					
					if (jsonObject.has("message")) {
						msg = jsonObject.getString("message");
					}
					if(msg.equals("")) {
						msg = "Unable to get Permit Fees. Please try again later.";
					}
					
					displayAlert(msg);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				progressDialog.dismiss();
				displayAlert("Unable to get Permit Fees. Please try again later.");
			}
		} else if(taskId == Constants.TASK_PERMIT_FEE_SCHEDULE) {
			progressDialog.dismiss();
			try {
				jsonObject = new JSONObject(result);
				if (errorReport.statusCode == 200) {
					if(jsonObject.has("result")) {
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						// For each title entry, the inner loop checks every fee, so all fees
						// sharing that code get the title and unit. Entries without "code" change
						// nothing, and both values are read from the nested "text" field.
						for (int index=0; index < jsonArray.length(); index++) {
							jsonObject = jsonArray.getJSONObject(index);
							for (int counter = 0; counter < permit.getArrayListPermitFee().size(); counter++) {
								
								PermitFee feeObject;
								if(jsonObject.has("code")) {
									feeObject = permit.getArrayListPermitFee().get(counter);
									String code = jsonObject.getJSONObject("code").getString("text");
									if (code.equals(feeObject.getCode())) {
										if(jsonObject.has("description")) {
											feeObject.setTitle(jsonObject.getJSONObject("description").getString("text"));
										}
										if(jsonObject.has("unit")) {
											feeObject.setUnit(jsonObject.getJSONObject("unit").getString("text"));
										}
									}
								}
							}
						}
					}
				} else {
					progressDialog.dismiss();
					
					if (jsonObject.has("message")) {
						msg = jsonObject.getString("message");
					}
					if(msg.equals("")) {
						msg = "Unable to get Permit Fees. Please try again later.";
					}
					
					displayAlert(msg);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Rows are redrawn after every title reply, including errors and parse failures, using
			// whatever fee list is stored on the permit.
			displayFees();
		}
		
	}
}
