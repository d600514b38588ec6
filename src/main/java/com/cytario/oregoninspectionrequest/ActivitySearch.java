/*
 * Lets the user search permits by address, license number or permit number within one of three
 * permit categories, then opens ActivityPermitInspection with the results. onCreate binds the
 * views, clears the static permit and inspection holders on FragmentPermit and FragmentInspection,
 * and loads stored user and agency data through Common. A search starts from the search layout or
 * from the keyboard's search action. validateSearchText reduces the four fields to one criterion,
 * a blocking progress dialog is shown, and validateAndLogin either requests permit records or
 * first performs a generic login. Backend results come back through onTaskComplete, which routes
 * by task id and, for the agency and address tasks, steps permitCounter through every loaded
 * permit before loading inspections.
 */
package com.cytario.oregoninspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytario.oregoninspectionrequest.datastructures.ErrorReport;
import com.cytario.oregoninspectionrequest.datastructures.InspectionManager;
import com.cytario.oregoninspectionrequest.datastructures.Permit;
import com.cytario.oregoninspectionrequest.datastructures.PermitManager;
import com.cytario.oregoninspectionrequest.fragments.FragmentInspection;
import com.cytario.oregoninspectionrequest.fragments.FragmentPermit;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.io.File;

/**
 * Serves as the Task callback handed to CommunicationModule and Common, so each backend result
 * ends up in onTaskComplete here.
 */
public class ActivitySearch extends Activity implements Task {

    private RelativeLayout relativeLayoutSearch;
    private Button buttonBuilding, buttonOnSite, buttonPublicWorks, participatingJurisdictions;
    private EditText editTextStreetNo, editTextStreetName, editTextLicenseNumber, editTextPermitNumber;
    /**
     * Search terms filled by validateSearchText and sent both to the backend and as Intent extras.
     * Each validation sets only the strings for the chosen criterion, so the others keep whatever
     * an earlier search stored.
     */
    private String strSearchText = "", strStreetNo = "", strStreetName = "";
    /**
     * Index into FragmentPermit.permitManager of the permit whose records and address are being
     * loaded in the agency/address chain. It is reset to 0 by validateAndLogin before every permit
     * search.
     */
    private int permitCounter = 0;
    /**
     * Created before each search and passed to the backend calls. onTaskComplete dismisses it on a
     * login error, on permit records, or when the address chain reaches the last permit.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //setup view
        setContentView(R.layout.activity_search);
        getActionBar().setTitle(getString(R.string.txt_title_app));
        // Must run before the listener below is set, because it assigns
        // participatingJurisdictions.
        initialization();


        // Clears the shared managers so no permits or inspections from an earlier launch stay
        // reachable until a new search fills them.
        FragmentPermit.permitManager = null;
        FragmentInspection.inspectionManagerDisplay = null;
        //initialize common module
        Common.initialize(this);
        //deserialize common data
        Common.deSerializeUserDetails();
        // Any file at Common.filePathAgencies is deleted first, so Common.deSerializeAgencies runs
        // without one left from an earlier launch.
        File file = new
                File(Common.filePathAgencies);
        if (file.exists())
            file.delete();
        Common.deSerializeAgencies();
        participatingJurisdictions.setOnClickListener(view ->{
            startActivity(new Intent(this, WebViewActivity.class));
        });
    }

    private void initialization(){
        //set building button type selected initially
        Common.buttonTypeText = "Building";
        //participate Jurisdictions
        participatingJurisdictions = findViewById(R.id.participating_jurisdictions);

        editTextStreetNo = findViewById(R.id.editTextStreetNo);
        editTextStreetName = findViewById(R.id.editTextStreetName);
        editTextLicenseNumber = findViewById(R.id.editTextLicNumber);
        editTextPermitNumber =  findViewById(R.id.editTextPermitNumber);

        relativeLayoutSearch = findViewById(R.id.relativeLayoutSearch);
        relativeLayoutSearch.setOnClickListener(clickListener);

        // One shared listener, so the keyboard's search action on any of the four fields starts
        // the same search.
        editTextStreetNo.setOnEditorActionListener(editorActionListener);
        editTextStreetName.setOnEditorActionListener(editorActionListener);
        editTextLicenseNumber.setOnEditorActionListener(editorActionListener);
        editTextPermitNumber.setOnEditorActionListener(editorActionListener);

        // Each field rewrites its own text in upper case as the user types.
        setCapitalizeTextWatcher(editTextStreetNo);
        setCapitalizeTextWatcher(editTextStreetName);
        setCapitalizeTextWatcher(editTextLicenseNumber);
        setCapitalizeTextWatcher(editTextPermitNumber);

        buttonBuilding = findViewById(R.id.buttonBuilding);
        buttonBuilding.setOnClickListener(clickListener);

        buttonOnSite = findViewById(R.id.buttonOnSite);
        buttonOnSite.setOnClickListener(clickListener);

        buttonPublicWorks = findViewById(R.id.buttonPublicWorks);
        buttonPublicWorks.setOnClickListener(clickListener);

        TextView textViewVersion = findViewById(R.id.textViewVersion);
        // If the package info cannot be read, the error is only logged and the version label keeps
        // its layout text.
        try {
            String versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0)
                    .versionName;
            textViewVersion.setText(String.format("Ver: %s", versionName));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Asks Play Core whether an update is available. Only when an immediate update is allowed
        // does it start the blocking update flow, with request code 0.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if (info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, this, 0);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search action is handled. The keyboard is hidden first, and true is
            // returned only when validation passed and the search was started; otherwise false
            // lets the default editor handling run.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                if (validateSearchText()) {
                    // Indeterminate and not cancelable, so the user cannot dismiss it while the
                    // request runs.
                    progressDialog = ProgressDialog.show(ActivitySearch.this, getString(R.string.txt_loading), getString(R.string.txt_pleasewait), true, false);
                    validateAndLogin();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * The search layout starts a search. The three category buttons act as one segmented control:
     * the tapped button gets its selected drawable and white text, the other two get normal
     * drawables and black text, and Common.buttonTypeText records the choice.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.relativeLayoutSearch) {
                // Drops the previous search's permits, inspections, cached inspection fragment and
                // inspection index before the new search fills them.
                FragmentPermit.permitManager = null;
                FragmentInspection.inspectionManagerDisplay = null;
                ActivityPermitInspection.fragmentInspection = null;
                FragmentInspection.inspectionCounter = 0;
                if (validateSearchText()) {
                    progressDialog = ProgressDialog.show(ActivitySearch.this, getString(R.string.txt_loading), getString(R.string.txt_pleasewait), true, false);
                    validateAndLogin();
                }
            } else if (v.getId() == R.id.buttonBuilding) {
                buttonBuilding.setBackgroundResource(R.drawable.buttonselectedleft);
                buttonBuilding.setTextColor(getResources().getColor(R.color.buttonWhite));

                buttonOnSite.setBackgroundResource(R.drawable.buttonnormalcenter);
                buttonOnSite.setTextColor(getResources().getColor(R.color.buttonBlack));

                buttonPublicWorks.setBackgroundResource(R.drawable.buttonnormalright);
                buttonPublicWorks.setTextColor(getResources().getColor(R.color.buttonBlack));
                Common.buttonTypeText = "Building";
            } else if (v.getId() == R.id.buttonOnSite) {
                buttonBuilding.setBackgroundResource(R.drawable.buttonnormalleft);
                buttonBuilding.setTextColor(getResources().getColor(R.color.buttonBlack));

                buttonOnSite.setBackgroundResource(R.drawable.buttonselectedcenter);
                buttonOnSite.setTextColor(getResources().getColor(R.color.buttonWhite));

                buttonPublicWorks.setBackgroundResource(R.drawable.buttonnormalright);
                buttonPublicWorks.setTextColor(getResources().getColor(R.color.buttonBlack));
                Common.buttonTypeText = "OnSite";

            } else if (v.getId() == R.id.buttonPublicWorks) {
                buttonBuilding.setBackgroundResource(R.drawable.buttonnormalleft);
                buttonBuilding.setTextColor(getResources().getColor(R.color.buttonBlack));

                buttonOnSite.setBackgroundResource(R.drawable.buttonnormalcenter);
                buttonOnSite.setTextColor(getResources().getColor(R.color.buttonBlack));

                buttonPublicWorks.setBackgroundResource(R.drawable.buttonselectedright);
                buttonPublicWorks.setTextColor(getResources().getColor(R.color.buttonWhite));
                Common.buttonTypeText = "PublicWorks";
            }
        }
    };

    /**
     * Trims all four fields in place, then accepts exactly one criterion: address, license number
     * or permit number. On success it sets Common.permitType and the saved search strings and
     * returns true. It shows an alert and returns false when every field is empty or when two
     * criteria are mixed. Example: street name "MAIN" plus permit "123" enters the address branch,
     * finds a permit value and alerts.
     */
    private boolean validateSearchText() {
        editTextStreetNo.setText(editTextStreetNo.getText().toString().trim());
        editTextStreetName.setText(editTextStreetName.getText().toString().trim());
        editTextLicenseNumber.setText(editTextLicenseNumber.getText().toString().trim());
        editTextPermitNumber.setText(editTextPermitNumber.getText().toString().trim());
        // Address mode needs only one of street number or street name.
        if (editTextStreetNo.getText().toString().length() > 0 || editTextStreetName.getText().toString().length() > 0) {
            if (editTextLicenseNumber.getText().toString().length() > 0 || editTextPermitNumber.getText().toString().length() > 0) {
                displayAlert(getString(R.string.txt_msg_specifyonesearchcriteria));
            } else {
                Common.permitType = Common.PERMIT_TYPE.ADDRESS;
                strStreetNo = editTextStreetNo.getText().toString();
                strStreetName = editTextStreetName.getText().toString();
                return true;
            }
        } else if (editTextLicenseNumber.getText().toString().length() > 0) {
            // Street number cannot be filled here, since the address branch would have taken it,
            // so only the other two fields are checked.
            if (editTextStreetName.getText().toString().length() > 0 || editTextPermitNumber.getText().toString().length() > 0) {
                displayAlert(getString(R.string.txt_msg_specifyonesearchcriteria));
            } else {
                Common.permitType = Common.PERMIT_TYPE.LIECENSE_NUMBER;
                strSearchText = editTextLicenseNumber.getText().toString();
                // Trimming leaves inner spaces, so when Common.isWhiteSpace reports any, they are
                // removed and shown back in the field: "AB 12 3" becomes "AB123".
                if (Common.isWhiteSpace(strSearchText)) {
                    strSearchText = strSearchText.replace(" ", "");
                    editTextLicenseNumber.setText(strSearchText);
                }
                return true;
            }
        } else if (editTextPermitNumber.getText().toString().length() > 0) {
            if (editTextStreetName.getText().toString().length() > 0 || editTextLicenseNumber.getText().toString().length() > 0) {
                displayAlert(getString(R.string.txt_msg_specifyonesearchcriteria));
            } else {
                Common.permitType = Common.PERMIT_TYPE.PERMIT_NUMBER;
                strSearchText = editTextPermitNumber.getText().toString();
                if (Common.isWhiteSpace(strSearchText)) {
                    strSearchText = strSearchText.replace(" ", "");
                    editTextPermitNumber.setText(strSearchText);
                }
                return true;
            }
        } else {
            displayAlert(getString(R.string.txt_msg_searchcannotbeblank));
        }
        return false;
    }

    /**
     * With a generic user present, resets the permit and inspection holders, the page offset (to
     * 1) and both counters, then requests permit records with the saved terms and category.
     * Otherwise it requests a generic login under TASK_LOGIN. A successful login calls this method
     * again from onTaskComplete, so the search runs right after the login.
     */
    private void validateAndLogin() {
        CommunicationModule communicationModule = new CommunicationModule();
        if (Common.genericUserDetail != null) {
            //reset permit and inspection state before a new search
            FragmentPermit.permitManager = new PermitManager();
            FragmentInspection.inspectionManagerDisplay = new InspectionManager();
            Common.PAGE_OFFSET = 1;
            FragmentInspection.inspectionCounter = 0;
            permitCounter = 0;
            communicationModule.loadPermitRecordsFromBackend(ActivitySearch.this, ActivitySearch.this, Constants.TASK_PERMIT_RECORD, strSearchText, strStreetNo, strStreetName, Common.buttonTypeText, progressDialog);
        } else {
            communicationModule.loadGenericLogin(ActivitySearch.this, ActivitySearch.this, Constants.TASK_LOGIN, progressDialog);
        }
    }

    private void displayAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.txt_msg_ok), (dialog, which) ->{
            dialog.dismiss();
        });
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    public void onTaskComplete(int taskId, ErrorReport errorReport) {
        if (taskId == Constants.TASK_LOGIN) {
            // A non-empty message means the login failed. An empty one re-runs validateAndLogin,
            // which searches if Common.genericUserDetail is now set, or otherwise logs in again.
            if (!errorReport.errorMessage.equals("")) {
                progressDialog.dismiss();
                displayAlert(errorReport.errorMessage);
            } else {
                validateAndLogin();
            }
        } else if (taskId == Constants.TASK_PERMIT_RECORD) {
            progressDialog.dismiss();
            // The three saved terms go along as extras so the results screen knows what was
            // searched.
            Intent intent = new Intent(ActivitySearch.this, ActivityPermitInspection.class);
            intent.putExtra(Constants.SEARCHED_TEXT, strSearchText);
            intent.putExtra(Constants.SEARCHED_STREET_NO, strStreetNo);
            intent.putExtra(Constants.SEARCHED_STREET_NAME, strStreetName);
            startActivity(intent);
        } else if (taskId == Constants.TASK_AGENCY_LOGIN) {
            // Loads records and address for the permit at permitCounter, so permitManager must
            // already hold a permit at that index.
            Permit permit = FragmentPermit.permitManager.getPermitAt(permitCounter);
            Common.getRecordsAndLoadAddressFromBackend(ActivitySearch.this, ActivitySearch.this, progressDialog, permit);
        } else if (taskId == Constants.TASK_ADDRESS_RECORDID) {
            // Each finished address moves to the next permit until the counter equals the list
            // size. Example with 3 permits: 0→1 loads permit 1, 1→2 loads permit 2, 2→3 ends the
            // chain and loads inspections for the permit at index 0. The null permit is built only
            // when the counter reaches the size, and it is never passed on.
            permitCounter++;
            Permit permit = permitCounter < FragmentPermit.permitManager.getSize() ? FragmentPermit.permitManager.getPermitAt(permitCounter) : null;
            if (permitCounter != FragmentPermit.permitManager.getSize()) {
                Common.getRecordsAndLoadAddressFromBackend(ActivitySearch.this, ActivitySearch.this, progressDialog, permit);
            } else {
                FragmentInspection.inspectionCounter = 0;
                permit = FragmentPermit.permitManager.getPermitAt(FragmentInspection.inspectionCounter);
                Common.loadInspectionsFromRecordId(ActivitySearch.this, ActivitySearch.this, permit);
                progressDialog.dismiss();
                startActivity(new Intent(ActivitySearch.this, ActivityPermitInspection.class));
            }
        }
    }

    /**
     * Stores in mStart where the latest edit ended (start + count). After each change it replaces
     * the text with its upper-case form when they differ. Example: typing "a" at index 2 of "AB"
     * gives mStart 3 and text "ABa", which becomes "ABA" with the cursor back at 3.
     */
    public static void setCapitalizeTextWatcher(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            int mStart = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mStart = start + count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = editText.getText().toString();
                String upperCased = text.toUpperCase();

                // The text set below comes back through this same watcher already upper case, so
                // this check stops the recursion after one pass.
                if (!upperCased.equals(editText.getText().toString())) {
                    // One-shot watcher, added before setText so it runs during that call. It
                    // restores the cursor to where the edit ended, kept here because setText
                    // resets the cursor and sets mStart to the full length, then removes itself.
                    final int cursor = mStart;
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            editText.setSelection(cursor);
                            editText.removeTextChangedListener(this);
                        }
                    });

                    editText.setText(upperCased);
                }
            }
        });
    }
}
