/*
 * Reviews a permit passed in the "permit" intent extra as an HTML summary in a WebView and, on
 * Submit, sends it to the server through a chain of CommunicationModule calls. Each call answers
 * in onTaskCompleted, which picks the branch by task id and on status 200 starts the next step.
 * The steps run as initialize, then record contacts, parcels and owners when present, then custom
 * forms, then finalize, after which the fees screen opens and this activity closes. parsePermit
 * updates the shared permit from the initialize and finalize replies, and one progress dialog
 * stays up from Submit until a step fails or the chain ends.
 */
package com.cytario.oregoninspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.cytario.oregoninspectionrequest.conditions.ActivityConditions;
import com.cytario.oregoninspectionrequest.datastructures.CustomForm;
import com.cytario.oregoninspectionrequest.datastructures.CustomFormField;
import com.cytario.oregoninspectionrequest.datastructures.ErrorReport;
import com.cytario.oregoninspectionrequest.datastructures.Permit;
import com.cytario.oregoninspectionrequest.datastructures.PermitType;
import com.cytario.oregoninspectionrequest.permitfees.ActivityPermitFees;
import com.cytario.oregoninspectionrequest.requestpermit.RequestPermitTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityReviewPermit extends Activity implements ActivityInterface, RequestPermitTask {

    Button buttonSubmit;
    WebView webView;

    /**
     * Shown by initializePermit and dismissed only inside onTaskCompleted, on a failure branch or
     * after finalize succeeds.
     */
    ProgressDialog progressDialog;
    /**
     * Read from the intent in onCreate, rendered by getContent, passed to every server step and
     * filled in by parsePermit.
     */
    Permit permit;
    CustomFonts customFontsObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // The launching intent must carry extras holding a Permit under "permit"; with no extras
        // getExtras() returns null and this line throws.
        permit = (Permit) getIntent().getExtras().getSerializable("permit");
        initializeActivityReferences();
        // getActionBar() returns null when the theme has no action bar, so the title and Up button
        // are set only when one exists.
        if (getActionBar() != null) {
            getActionBar().setTitle("Review");
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        displayData();
        // Requests a menu rebuild; onCreateOptionsMenu reads permit to decide whether Conditions
        // is shown.
        this.invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_menu_review_permit, menu);
        // The Conditions item is hidden when there is no address or its conditions list is null
        // or empty.
        if (permit.getAddress() == null || permit.getAddress().getArrayListConditions() == null || permit.getAddress().getArrayListConditions().size() == 0) {
            menu.findItem(R.id.conditions).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up is handled like Back, which here just closes the activity.
                onBackPressed();
                break;
            case R.id.conditions:
                Intent intent = new Intent(ActivityReviewPermit.this, ActivityConditions.class);
                // The item is visible only when the address is set.
                intent.putExtra("conditions", permit.getAddress().getArrayListConditions());
                startActivityForResult(intent, Constants.ACTIVITY_CONDITIONS);
                break;
        }
        // true is returned for every item, recognized or not.
        return true;
    }

    @Override
    public void initializeActivityReferences() {
        webView = (WebView) findViewById(R.id.webView);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        // clickListener is a field initializer, so it is already set when onCreate reaches this
        // line.
        buttonSubmit.setOnClickListener(clickListener);
    }

    @Override
    public void displayData() {
        try {
            // Wraps the table from getContent in a page with a transparent background and user
            // scaling turned off; any exception is printed and the WebView keeps whatever it had.
            String content = "<html><meta name='viewport' content='user-scalable=0;' /><head><style></style></head><body style='margin:0; padding:0; background-color:transparent; font-family: avenir; font-size:17px;'>" + getContent() + "</body></html>";
            webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one HTML table with a shaded header row and value rows for each of five sections,
     * printing "Not available" where data is missing. Any exception stops the build and is
     * printed, and the partial markup gathered so far is returned.
     */
    private String getContent() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<table border='0' cellpadding='5' cellspacing='0' style='width:100%; font-size:17px;'>");

        try {
            // Address
            stringBuilder.append("<tr style='background-color:#21758c; color:white;'>");
            stringBuilder.append("<td>");
            stringBuilder.append("<b>Address</b>");
            stringBuilder.append("</td>");
            stringBuilder.append("</tr>");
            stringBuilder.append("<tr>");
            stringBuilder.append("<td>");
            if (permit.getAddress() == null) {
                stringBuilder.append("Not available");
            } else {
                // User-entered text is HTML-escaped so characters such as & or < show as text; for
                // example "A&B St" becomes "A&amp;B St".
                stringBuilder.append(TextUtils.htmlEncode(permit.getAddress().getCompleteAddress()));
            }
            stringBuilder.append("</td>");
            stringBuilder.append("</tr>");


            // Permit Type
            stringBuilder.append("<tr style='background-color:#21758c; color:white;'>");
            stringBuilder.append("<td>");
            stringBuilder.append("<b>Permit Type</b>");
            stringBuilder.append("</td>");
            stringBuilder.append("</tr>");
            stringBuilder.append("<tr>");
            stringBuilder.append("<td>");
            if (permit.getPermitType() == null) {
                stringBuilder.append("Not available");
            } else {
                stringBuilder.append(permit.getPermitType().getName());
            }
            stringBuilder.append("</td>");
            stringBuilder.append("</tr>");

            // Contact and Licenses
            stringBuilder.append("<tr style='background-color:#21758c; color:white;'>");
            stringBuilder.append("<td>");
            stringBuilder.append("<b>Contact and Licenses</b>");
            stringBuilder.append("</td>");
            stringBuilder.append("</tr>");
            stringBuilder.append("<tr>");
            stringBuilder.append("<td>");
            if (permit.getSelectedContact() == null) {
                stringBuilder.append("Not available");
            } else {
                stringBuilder.append(permit.getSelectedContact().getFullName());
            }
            stringBuilder.append("</td>");
            stringBuilder.append("</tr>");


            // Project Info (Custom forms)
            stringBuilder.append("<tr style='background-color:#21758c; color:white;'>");
            stringBuilder.append("<td>");
            stringBuilder.append("<b>Project Info</b>");
            stringBuilder.append("</td>");
            stringBuilder.append("</tr>");
            // Only fields with a non-empty user value get a row, as "id: value"; for example id
            // "area" with value "<5" renders "area: &lt;5". When the form list exists but no field
            // has a value, the section is just its header, and "Not available" appears only when
            // the list itself is null.
            if (permit.getArrayCustomForms() != null) {
                for (int i = 0; i < permit.getArrayCustomForms().size(); i++) {
                    CustomForm customForm = permit.getArrayCustomForms().get(i);

                    if (customForm.getArrayCustomFormField() != null) {
                        for (int j = 0; j < customForm.getArrayCustomFormField().size(); j++) {
                            CustomFormField customFormField = customForm.getArrayCustomFormField().get(j);

                            if (customFormField.getUserProvidedValue() != null && customFormField.getUserProvidedValue().length() > 0) {
                                stringBuilder.append("<tr>");
                                stringBuilder.append("<td>");
                                stringBuilder.append(customFormField.getId());
                                stringBuilder.append(": ");
                                stringBuilder.append(TextUtils.htmlEncode(customFormField.getUserProvidedValue()));
                                stringBuilder.append("</td>");
                                stringBuilder.append("</tr>");
                            }
                        }
                    }
                }
            } else {
                stringBuilder.append("<tr>");
                stringBuilder.append("<td>");
                stringBuilder.append("Not available");
                stringBuilder.append("</td>");
                stringBuilder.append("</tr>");
            }

            // Project Details
            stringBuilder.append("<tr style='background-color:#21758c; color:white;'>");
            stringBuilder.append("<td>");
            stringBuilder.append("<b>Project Details</b>");
            stringBuilder.append("</td>");
            stringBuilder.append("</tr>");
            stringBuilder.append("<tr>");
            stringBuilder.append("<td>");
            // "Not available" needs both name and description to be null or empty; otherwise both
            // labels print, with empty text for the missing one, so name "Deck" with a null
            // description gives "Project Name: Deck<br/>Project Description: ".
            if ((permit.getName() == null || permit.getName().equals("")) && (permit.getDescription() == null || permit.getDescription().equals(""))) {
                stringBuilder.append("Not available");
            } else {
                String name = permit.getName();
                String description = permit.getDescription();

                if (name == null) {
                    name = "";
                }
                if (description == null) {
                    description = "";
                }

                stringBuilder.append("Project Name: " + TextUtils.htmlEncode(name) + "<br/>Project Description: " + TextUtils.htmlEncode(description));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Any exception thrown while starting the chain is swallowed here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.buttonSubmit) {
                try {
                    initializePermit();
                } catch (Exception ignored) {
                }
            }
        }
    };

    private void initializePermit() {

        // Indeterminate and not cancelable by the user, so the screen stays blocked until
        // onTaskCompleted dismisses it.
        progressDialog = ProgressDialog.show(ActivityReviewPermit.this, "Initializing", "Please wait...", true, false);

        CommunicationModule communicationModule = new CommunicationModule();
        // The reply comes back in onTaskCompleted tagged with Constants.TASK_INITIALIZE, which
        // starts the rest of the chain.
        communicationModule.initializePermit(ActivityReviewPermit.this, ActivityReviewPermit.this, Constants.TASK_INITIALIZE, permit);
    }

    /**
     * Sends the permit as updated by the finalize reply.
     */
    private void openPermitFeesScreen() {
        Intent intentPermitFee = new Intent(ActivityReviewPermit.this, ActivityPermitFees.class);
        intentPermitFee.putExtra("permit", permit);
        startActivityForResult(intentPermitFee, Constants.ACTIVITY_PERMIT_FEES);
    }

    /**
     * Copies fields from the reply's "result" object into permit; id and customId change only when
     * present, so an old value survives a reply without them. When "type" exists, a new PermitType
     * replaces the old one, with "text" stored as its name; e.g.
     * {"result":{"id":"R1","type":{"text":"Deck"}}} sets id R1 and a type named Deck with its
     * other fields unset. Any exception, such as a missing "result", is swallowed and keeps the
     * fields set before it.
     */
    private void parsePermit(JSONObject jsonObject) {
        try {
            jsonObject = jsonObject.getJSONObject("result");

            if (jsonObject.has("id")) {
                permit.setId(jsonObject.getString("id"));
            }

            if (jsonObject.has("customId")) {
                permit.setCustomId(jsonObject.getString("customId"));
            }

            if (jsonObject.has("type")) {
                JSONObject jsonObjectType = jsonObject.getJSONObject("type");
                PermitType permitType = new PermitType();

                if (jsonObjectType.has("value")) {
                    permitType.setValue(jsonObjectType.getString("value"));
                }

                if (jsonObjectType.has("type")) {
                    permitType.setType(jsonObjectType.getString("type"));
                }

                if (jsonObjectType.has("text")) {
                    permitType.setName(jsonObjectType.getString("text"));
                }

                if (jsonObjectType.has("group")) {
                    permitType.setGroup(jsonObjectType.getString("group"));
                }

                if (jsonObjectType.has("subType")) {
                    permitType.setSubType(jsonObjectType.getString("subType"));
                }

                if (jsonObjectType.has("category")) {
                    permitType.setCategory(jsonObjectType.getString("category"));
                }

                if (jsonObjectType.has("id")) {
                    permitType.setId(jsonObjectType.getString("id"));
                }

                permit.setPermitType(permitType);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a message with a single Ok button that only dismisses; tapping outside also closes it.
     */
    private void displayAlert(String errorMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityReviewPermit.this);
        builder.setMessage(errorMsg);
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onBackPressed and is consumed here; other keys get their default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Every branch parses the body as JSON first, even on success, so a non-JSON body fails the
     * step. On status 200 it calls the next step; otherwise it dismisses the dialog and shows the
     * server's "message", or a step-specific text when that is missing or empty. Trace: with a
     * contact set, a null parcel list and an owner list set, the calls run initialize, contacts,
     * owners, custom forms, finalize.
     */
    @Override
    public void onTaskCompleted(String response, int taskId, ErrorReport errorReport) {
        JSONObject jsonObject;
        String errorMsg;

        if (taskId == Constants.TASK_INITIALIZE) {
            try {
                // The body is parsed before checking the status so an error response's "message"
                // can be shown. A body that is not JSON throws, and the catch shows the fallback.
                jsonObject = new JSONObject(response);
                if (errorReport.statusCode
                        == 200) {
                    if (jsonObject.has("result")) {
                        parsePermit(jsonObject);

                        // An empty id after parsing counts as a failed initialize; the chain
                        // continues only with a non-empty id.
                        if (!permit.getId().equals("")) {
                            CommunicationModule communicationModule = new CommunicationModule();
                            // The first step after initialize is picked in this order: contacts if
                            // a contact is selected, else parcels, else owners, else custom forms
                            // directly; a null list skips that step.
                            if (permit.getSelectedContact() != null) {
                                communicationModule.createRecordContact(ActivityReviewPermit.this, ActivityReviewPermit.this,
                                        Constants.TASK_CREATE_RECORD_CONTACTS, permit);
                            } else if (permit.getArrayListParcel() != null) {
                                communicationModule.createRecordParcels(ActivityReviewPermit.this, ActivityReviewPermit.this,
                                        Constants.TASK_CREATE_RECORD_PARCELS, permit);
                            } else if (permit.getArrayListOwner() != null) {
                                communicationModule.createRecordOwners(ActivityReviewPermit.this, ActivityReviewPermit.this,
                                        Constants.TASK_CREATE_RECORD_OWNERS, permit);
                            } else {
                                communicationModule.updateCustomForms(ActivityReviewPermit.this, ActivityReviewPermit.this,
                                        Constants.TASK_UPDATE_CUSTOM_FORM, permit);
                            }
                        } else {
                            progressDialog.dismiss();
                            displayAlert("Unable to initialize. Please try again later.");
                        }
                    } else {
                        progressDialog.dismiss();
                        displayAlert("Unable to initialize. Please try again later.");
                    }
                } else {
                    progressDialog.dismiss();
                    errorMsg = "";
                    if (jsonObject.has("message")) {
                        errorMsg = jsonObject.getString("message");
                    }

                    if (errorMsg.equals("")) {
                        errorMsg = "Unable to initialize. Please try again later.";
                    }

                    displayAlert(errorMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                displayAlert("Unable to initialize. Please try again later.");
            }
        } else if (taskId == Constants.TASK_CREATE_RECORD_CONTACTS) {
            try {
                jsonObject = new JSONObject(response);
                if (errorReport.statusCode == 200) {
                    CommunicationModule communicationModule = new CommunicationModule();
                    if (permit.getArrayListParcel() != null) {
                        communicationModule.createRecordParcels(ActivityReviewPermit.this, ActivityReviewPermit.this, Constants.TASK_CREATE_RECORD_PARCELS, permit);
                    } else if (permit.getArrayListOwner() != null) {
                        communicationModule.createRecordOwners(ActivityReviewPermit.this, ActivityReviewPermit.this, Constants.TASK_CREATE_RECORD_OWNERS, permit);
                    } else {
                        communicationModule.updateCustomForms(ActivityReviewPermit.this, ActivityReviewPermit.this, Constants.TASK_UPDATE_CUSTOM_FORM, permit);
                    }
                } else {
                    progressDialog.dismiss();
                    errorMsg = "";
                    if (jsonObject.has("message")) {
                        errorMsg = jsonObject.getString("message");
                    }

                    if (errorMsg.equals("")) {
                        errorMsg = "Unable to add record contacts. Please try again later.";
                    }

                    displayAlert(errorMsg);
                }
            } catch (Exception e) {
                progressDialog.dismiss();
                displayAlert("Unable to add record contacts. Please try again later.");
            }
        } else if (taskId == Constants.TASK_CREATE_RECORD_PARCELS) {
            try {
                jsonObject = new JSONObject(response);
                if (errorReport.statusCode
                        == 200) {
                    CommunicationModule communicationModule = new CommunicationModule();
                    if (permit.getArrayListOwner() != null) {
                        communicationModule.createRecordOwners(ActivityReviewPermit.this, ActivityReviewPermit.this, Constants.TASK_CREATE_RECORD_OWNERS, permit);
                    } else {
                        communicationModule.updateCustomForms(ActivityReviewPermit.this, ActivityReviewPermit.this, Constants.TASK_UPDATE_CUSTOM_FORM, permit);
                    }
                } else {
                    progressDialog.dismiss();
                    errorMsg = "";
                    if (jsonObject.has("message")) {
                        errorMsg = jsonObject.getString("message");
                    }

                    if (errorMsg.equals("")) {
                        errorMsg = "Unable to add record parcels. Please try again later.";
                    }

                    displayAlert(errorMsg);
                }
            } catch (Exception e) {
                progressDialog.dismiss();
                displayAlert("Unable to add record parcels. Please try again later.");
            }
        } else if (taskId == Constants.TASK_CREATE_RECORD_OWNERS) {
            try {
                jsonObject = new JSONObject(response);
                if (errorReport.statusCode
                        == 200) {
                    CommunicationModule communicationModule = new CommunicationModule();
                    communicationModule.updateCustomForms(ActivityReviewPermit.this, ActivityReviewPermit.this, Constants.TASK_UPDATE_CUSTOM_FORM, permit);
                } else {
                    progressDialog.dismiss();
                    errorMsg = "";
                    if (jsonObject.has("message")) {
                        errorMsg = jsonObject.getString("message");
                    }

                    if (errorMsg.equals("")) {
                        errorMsg = "Unable to add record owners. Please try again later.";
                    }

                    displayAlert(errorMsg);
                }
            } catch (Exception e) {
                progressDialog.dismiss();
                displayAlert("Unable to add record owners. Please try again later.");
            }
        } else if (taskId == Constants.TASK_UPDATE_CUSTOM_FORM) {
            try {
                jsonObject = new JSONObject(response);
                if (errorReport.statusCode
                        == 200) {
                    CommunicationModule communicationModule = new CommunicationModule();
                    communicationModule.finalizePermit(ActivityReviewPermit.this, ActivityReviewPermit.this, Constants.TASK_FINALIZE, permit);
                } else {
                    progressDialog.dismiss();
                    errorMsg = "";
                    if (jsonObject.has("message")) {
                        errorMsg = jsonObject.getString("message");
                    }

                    if (errorMsg.equals("")) {
                        errorMsg = "Unable to update Custom Forms. Please try again later.";
                    }

                    displayAlert(errorMsg);
                }
            } catch (Exception e) {
                progressDialog.dismiss();
                displayAlert("Unable to update Custom Forms. Please try again later.");
            }
        } else if (taskId == Constants.TASK_FINALIZE) {
            try {
                jsonObject = new JSONObject(response);
                if (errorReport.statusCode == 200) {
                    if (jsonObject.has("result")) {
                        parsePermit(jsonObject);

                        // Leaving for the fees screen requires a non-empty id; otherwise the user
                        // stays here with an alert, and the Submit button can start the chain
                        // again.
                        if (!permit.getId().equals("")) {
                            progressDialog.dismiss();
                            openPermitFeesScreen();
                            // Finishing after starting the fees screen removes this review from
                            // the back stack, so Back from fees does not return here.
                            finish();
                        } else {
                            progressDialog.dismiss();
                            displayAlert("Unable to view payment. Please try again later.");
                        }
                    } else {
                        progressDialog.dismiss();
                        displayAlert("Unable to view payment. Please try again later.");
                    }
                } else {
                    progressDialog.dismiss();
                    errorMsg = "";
                    if (jsonObject.has("message")) {
                        errorMsg = jsonObject.getString("message");
                    }

                    if (errorMsg.equals("")) {
                        errorMsg = "Unable to view payment. Please try again later.";
                    }

                    displayAlert(errorMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                displayAlert("Unable to view payment. Please try again later.");
            }
        }
    }
}
