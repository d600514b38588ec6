/*
 * Shows and edits the custom forms attached to a permit record that arrives in the launching
 * intent under "permit". If the record has no form metadata yet, it shows a progress dialog and
 * asks CommunicationModule for it. The reply reaches onTaskCompleted, which parses it into
 * metadata plus one empty form per metadata entry, stores both on the record and rebuilds the
 * screen. displayData adds one CustomFormView per metadata id and tags it with that id, and submit
 * and resetCustomForms find the views again through that tag. Submitting copies the UI values into
 * the record's forms and returns the record with RESULT_OK.
 */
package com.cytario.oregoninspectionrequest.customforms;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytario.oregoninspectionrequest.ActivityInterface;
import com.cytario.oregoninspectionrequest.CustomFonts;
import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.UsefulMethods;
import com.cytario.oregoninspectionrequest.datastructures.CustomFieldMeta;
import com.cytario.oregoninspectionrequest.datastructures.CustomForm;
import com.cytario.oregoninspectionrequest.datastructures.CustomFormField;
import com.cytario.oregoninspectionrequest.datastructures.CustomFormView;
import com.cytario.oregoninspectionrequest.datastructures.CustomMeta;
import com.cytario.oregoninspectionrequest.datastructures.ErrorReport;
import com.cytario.oregoninspectionrequest.requestpermit.RequestPermitTask;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCustomForms  extends android.app.Activity implements ActivityInterface,RequestPermitTask
{
    LinearLayout                                linearLayoutMain;
    AppCompatButton                             buttonSubmit;
	ListView									listView;
    private TextView                            textViewError;
	/**
	 * Permit being edited; onTaskCompleted and submit change it in place, and submit hands it back
	 * to the caller.
	 */
	private com.cytario.oregoninspectionrequest.datastructures.Permit        record;
	ProgressDialog progressDialog;

    MenuItem menuItemEdit;
	MenuItem menuItemCancel;

    ScrollView scrollView;
    CustomFonts customFontsObject;

    android.os.Handler mainThreadHandler = null;
    CardView progressCardView; //just for showing progress in center

    /**
     * Expects a HashMap extra "data" that holds a "message" entry. Any message other than
     * "success" hides the progress card and shows the message in a Snackbar. "success" rebuilds
     * the forms and then locks them.
     */
    private BroadcastReceiver receiverCustomFormsMetaDataReceived = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            HashMap<String,Object> result =( HashMap<String,Object>)intent.getSerializableExtra("data");
            String message=(String)(result.get("message"));

            if(!message.equals("success"))
            {
                progressCardView.setVisibility(View.GONE);//for showing progress in center
                Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                return;
            }

            displayData();
            disableEditing();
            progressCardView.setVisibility(View.GONE);//for showing progress in center
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_customforms);

        if (getActionBar() != null) {getActionBar().setTitle("Project Info");getActionBar().setDisplayHomeAsUpEnabled(true);}

        // Registered here and unregistered on back press or destroy, so the receiver only acts
        // while this screen exists.
        setNotificationListeners();
        mainThreadHandler = new android.os.Handler(getMainLooper());

		initializeActivityReferences();

		record = (com.cytario.oregoninspectionrequest.datastructures.Permit)getIntent().getSerializableExtra("permit");

        progressCardView.setVisibility(View.GONE);//for showing progress in center

        // Metadata is fetched only when the list is null or empty. This activity is passed as both
        // context and task listener, so the reply comes back through onTaskCompleted.
        if(record.getArrayCustomFormsMeta()==null || record.getArrayCustomFormsMeta().size()<=0)
        {
        	// Indeterminate and cancelable dialog; onTaskCompleted dismisses it.
        	progressDialog = ProgressDialog.show(ActivityCustomForms.this, "Loading", "Please wait...", true,true);
            new com.cytario.oregoninspectionrequest.CommunicationModule().getCustomFormsMetaData(ActivityCustomForms.this,ActivityCustomForms.this,com.cytario.oregoninspectionrequest.Constants.TASK_CUSTOM_FORMS_META,record.getPermitType());
        }
        else
        {
            displayData();
        }

        // Runs in both branches; when a fetch is pending, the form views are added later by
        // onTaskCompleted, after this call.
        enableEditing();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the home arrow is handled, yet every item reports as consumed.
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
		}

		return true;
	}

    @Override
    public void initializeActivityReferences()
    {
    	//for showing progress in center
        progressCardView = findViewById(R.id.progressCardView);

        linearLayoutMain = (LinearLayout) findViewById(R.id.mainView);

        scrollView= (ScrollView) findViewById(R.id.scrollView);

        buttonSubmit=(AppCompatButton)findViewById(R.id.buttonSubmit);

        buttonSubmit.setOnClickListener(clickListener);

        textViewError=(TextView)findViewById(R.id.textViewError);
    }

    @Override
    public void displayData()
    {
        try
        {
		// Clearing first lets onCreate, onTaskCompleted and the receiver each call this without
		// duplicating forms.
		linearLayoutMain.removeAllViews();

        if (record.getArrayCustomFormsMeta() != null && record.getArrayCustomFormsMeta().size() > 0)
        {
            for (int i = 0; i < record.getArrayCustomFormsMeta().size(); i++)
            {
                CustomMeta meta=record.getArrayCustomFormsMeta().get(i);
                // A metadata entry with no form of the same id gets no view.
                CustomForm customForm=record.getCustomFormByID(meta.getId());
                if(customForm==null)
                    continue;
                CustomFormView customFormView = new CustomFormView(this,meta,customForm);
                // submit and resetCustomForms find views by this id tag. With duplicate ids,
                // findViewWithTag returns only the first such view.
                customFormView.setTag(record.getArrayCustomFormsMeta().get(i).getId());
                linearLayoutMain.addView(customFormView);
            }
        } else
        {
            // With no metadata there is nothing to submit, so the button is hidden and the error
            // text cleared.
            buttonSubmit.setVisibility(View.GONE);
            textViewError.setText("");
        }
        } catch (Exception e)
        {
        }
    }

    private void setNotificationListeners()
    {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverCustomFormsMetaDataReceived,
                new IntentFilter(com.cytario.oregoninspectionrequest.AppConstants.NotificationCustomFormMetaDataReceived));
    }

    private void removeNotificationListeners()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverCustomFormsMetaDataReceived);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        System.gc();
        // Called after super.onBackPressed, which finishes the activity; onDestroy unregisters
        // again.
        removeNotificationListeners();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        removeNotificationListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) //for back button of phone is pressed but not the one of Android
    {
        // Back is consumed here; other keys get their default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
        }

        return keyCode==KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing when the metadata list is null. Each view is reset in its own try, so a failure
     * in one form does not stop the others.
     */
    public void resetCustomForms()
    {
        if(record.getArrayCustomFormsMeta()==null)
            return;
        for(int i=0;i<record.getArrayCustomFormsMeta().size();i++)
        {
            try
            {
                CustomMeta meta=record.getArrayCustomFormsMeta().get(i);
                CustomFormView customFormView=(CustomFormView)linearLayoutMain.findViewWithTag(meta.getId());
                if(customFormView==null)
                    continue;
                customFormView.reset();
            }
            catch (Exception ex)
            {
            }
        }
    }

    public void jumpScrollViewToTop()
    {
        // Posting defers the scroll until after the current UI work, so the positions of views
        // just added or hidden are already settled.
        scrollView.post(new Runnable()
        {
            @Override
            public void run()
            {
                scrollView.scrollTo(0, linearLayoutMain.getTop());
            }
        });
    }

	/**
	 * Lock mode: hides Submit, shows the Edit item and greys every view under mainView, then
	 * recolours the clear-icon views and scrolls to the top.
	 */
	public void disableEditing()
	{
        try
        {
            buttonSubmit.setVisibility(View.GONE);

            // This screen builds no options menu, so the Edit and Cancel items may be unset.
            if (menuItemEdit != null)
            {
                menuItemEdit.setVisible(true);
                menuItemCancel.setVisible(false);
            }

            UsefulMethods.disableAllViewsInAViewWithGreyBackground(findViewById(R.id.mainView));

            //Below is to show enabled gray background if available
            //We should set the background after the above
            //because the above will overwrite below background to default one
            //for clear edit text with drop down
            int idOfView = R.id.imageViewForclearableEditTextWithDropDown;
            View viewToFind = findViewById(R.id.mainView);
            int newBackgroundColor = ContextCompat.getColor(getApplicationContext(), R.color.colorGrey);
            UsefulMethods.setAllSpecificViewsBackGroundColorInAView(viewToFind, idOfView, newBackgroundColor);

            jumpScrollViewToTop();
        }
        catch (Exception ex)
        {
        }
	}

    /**
     * Unlock mode: shows Submit, whitens every view under mainView and scrolls to the top; menu
     * items are left as they are.
     */
    public void enableEditing()
    {
        buttonSubmit.setVisibility(View.VISIBLE);
                UsefulMethods.enableAllViewsInAViewWithWhiteBackground(findViewById(R.id.mainView));
        jumpScrollViewToTop();
    }
	
	private void submit()
	{
        try
        {

        // A single try wraps the loop, so a null metadata list or a failing view stops the copying
        // of the remaining forms. The record is still returned below.
        for(int i=0;i<record.getArrayCustomFormsMeta().size();i++)
        {
                CustomMeta meta=record.getArrayCustomFormsMeta().get(i);
                CustomFormView customFormView=(CustomFormView)linearLayoutMain.findViewWithTag(meta.getId());
                if(customFormView==null)
                    continue;
                customFormView.updateCustomFormFromUI();
        }
        }
        catch (Exception ex)
        {

        }

        // The record goes back in the same intent under the key it arrived with.
        setResult(RESULT_OK,getIntent().putExtra("permit", record));
        finish();
	}

	/**
	 * taskCode and er are not read. A reply without a "result" key leaves the record unchanged but
	 * still rebuilds the views.
	 */
	@Override
	public void onTaskCompleted(String result, int taskCode, ErrorReport er)
	{
		Log.d("CustomFormsResponse",result);
		progressDialog.dismiss();
		
		JSONObject jsonObj = null;
		
		try
		{
			jsonObj = new JSONObject(result);
			JSONArray jArray = null;
			
			if(jsonObj.has("result"))
			{
				jArray=jsonObj.getJSONArray("result");
				
				ArrayList<CustomMeta> arrayCustomFormMetas=new ArrayList<CustomMeta>();
				ArrayList<CustomForm> arrayCustomForms=new ArrayList<CustomForm>();
				
				for(int i=0;i<jArray.length();i++)
				{
					// Example: a result array with one entry that has two fields yields one
					// CustomMeta and one CustomForm with the same id, holding two fields whose
					// values are "".
					CustomMeta meta=new CustomMeta(jArray.getJSONObject(i));
					arrayCustomFormMetas.add(meta); // This is Meta. No Data Yet
					
					CustomForm customForm=new CustomForm(meta.getId());
					
					ArrayList<CustomFormField> arrayCustomFormFields=new ArrayList<CustomFormField>();
					
					for(int j=0;j<meta.getArrayFields().size();j++)
					{
						CustomFieldMeta fieldMeta=meta.getArrayFields().get(j);
						
						CustomFormField customFormField=new CustomFormField(fieldMeta.getId(),"");
						
						arrayCustomFormFields.add(customFormField);
					}
					
					customForm.setArrayCustomFormField(arrayCustomFormFields);
					arrayCustomForms.add(customForm);//one empty form per meta
				}
				
				// The record is updated only after the whole array parses, so a JSONException
				// partway through leaves it untouched.
				record.setArrayCustomFormsMeta(arrayCustomFormMetas);
				record.setCustomFormsMetaFetched(true);
				record.setArrayCustomForms(arrayCustomForms);
			} 
			
			displayData();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Routes clicks by view id; only buttonSubmit is wired to this listener.
	 */
	View.OnClickListener clickListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{		
			switch (v.getId())
			{
				case R.id.buttonSubmit:
					submit();
					break;
			}
		}
	};
}
