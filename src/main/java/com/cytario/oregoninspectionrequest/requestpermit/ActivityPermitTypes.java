/*
 * Looks up the permit types available at one or more addresses and lets the user pick one,
 * returning it to the caller. onCreate reads the "addresses" extra, starts one request per address
 * and counts the outstanding requests in apiCallCounter. Each reply reaches onTaskCompleted, which
 * decrements the count and has parsePermitTypes append that reply's types to the shared
 * arrayListPermitTypes, so the types from every address end up in one list. When the count reaches
 * zero, the dialog is dismissed and displayPermitTypes sorts the list by value and shows it.
 * Tapping a row sends the chosen type back with RESULT_OK, together with the parcel and owner this
 * screen was given.
 */
package com.cytario.oregoninspectionrequest.requestpermit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytario.oregoninspectionrequest.ActivitySearch;
import com.cytario.oregoninspectionrequest.CommunicationModule;
import com.cytario.oregoninspectionrequest.ComparatorPermitTypeAgency;
import com.cytario.oregoninspectionrequest.Constants;
import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.datastructures.Address;
import com.cytario.oregoninspectionrequest.datastructures.ErrorReport;
import com.cytario.oregoninspectionrequest.datastructures.PermitType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPermitTypes extends Activity implements RequestPermitTask {
    private ListView listViewPermitTypes;
    /**
     * Created lazily by the first parsed reply and grown by each later one; it is null until then.
     */
    private ArrayList<PermitType> arrayListPermitTypes;
    private ProgressDialog progressDialog;
    /**
     * Number of permit-type requests sent and not yet answered. For three addresses it rises to 3
     * in onCreate and falls to 0 on the third reply, which triggers the display.
     */
    private int apiCallCounter;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.buttonApplyForPermit) {
                Intent intent = new Intent(ActivityPermitTypes.this, ActivityLogin.class);
                startActivityForResult(intent, Constants.ACTIVITY_LOGIN);
            } else if (view.getId() == R.id.buttonScheduleInspection) {
                Intent intent = new Intent(ActivityPermitTypes.this, ActivitySearch.class);
                startActivityForResult(intent, Constants.ACTIVITY_SEARCH);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Reuses the launching intent as the result, so its own extras, such as the address
            // list, travel back along with the three values added here.
            Intent intent = getIntent();
            intent.putExtra("permittype", arrayListPermitTypes.get(i));
            intent.putExtra("parcel", getIntent().getSerializableExtra("parcel"));
            intent.putExtra("owner", getIntent().getSerializableExtra("owner"));
            setResult(Activity.RESULT_OK, intent);
            ActivityPermitTypes.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permit_types);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(getString(R.string.txt_permit_types));
        apiCallCounter = 0;
        initialization();
        // The counter is raised once per request sent, matching the single decrement each reply
        // makes.
        ArrayList<Address> addresses = (ArrayList<Address>) getIntent().getSerializableExtra("addresses");
        progressDialog = ProgressDialog.show(this, "Searching Permit Types", "Please wait...", true, false);
        CommunicationModule communicationModule = new CommunicationModule();
        for (Address address : addresses) {
            apiCallCounter++;
            communicationModule.loadPermitTypesByAddress(this, this, Constants.TASK_PERMIT_TYPES_BY_ADDRESS, address);
        }
    }

    private void initialization() {
        listViewPermitTypes = (ListView) findViewById(R.id.listViewPermitTypes);
        listViewPermitTypes.setOnItemClickListener(itemClickListener);
    }

    private void displayAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Reads one reply. An error reply sets the error fields of errorReport, which onTaskCompleted
     * checks right after. A result reply appends one PermitType per "address_types" entry, copying
     * only the keys that are present.
     */
    private void parsePermitTypes(String response, ErrorReport errorReport) {
        try {
            // Any exception is printed and swallowed, including a malformed reply or a "code"
            // reply without a numeric "status". Types added before the failure stay in the list.
            JSONObject jsonObject = new JSONObject(response);
            if (arrayListPermitTypes == null) {
                arrayListPermitTypes = new ArrayList<>();
            }
            PermitType permitType;
            // A "code" key marks an error reply and adds no types. Status 401 sets tokenExpired
            // and status 500 sets unAuthorized; any other status sets neither. Its "message" is
            // kept for the alert.
            if (jsonObject.has("code")) {
                errorReport.errorMessage = jsonObject.optString("message");
                if (jsonObject.getInt("status") == 401) {
                    errorReport.tokenExpired = true;
                } else if (jsonObject.getInt("status") == 500) {
                    errorReport.unAuthorized = true;
                }
            } else if (jsonObject.has("result")) {
                JSONObject result = jsonObject.getJSONObject("result");
                if (result.has("address_types")) {
                    JSONArray jsonArray = result.getJSONArray("address_types");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        permitType = new PermitType();
                        if (json.has("L1_ADDRESS_NBR")) {
                            permitType.setL1AddressNumber(json.getString("L1_ADDRESS_NBR"));
                        }
                        if (json.has("SERVICE_NAME")) {
                            permitType.setName(json.getString("SERVICE_NAME"));
                        }
                        if (json.has("R1_PER_GROUP")) {
                            permitType.setGroup(json.getString("R1_PER_GROUP"));
                        }
                        if (json.has("R1_PER_TYPE")) {
                            permitType.setType(json.getString("R1_PER_TYPE"));
                        }
                        if (json.has("R1_PER_SUB_TYPE")) {
                            permitType.setSubType(json.getString("R1_PER_SUB_TYPE"));
                        }
                        if (json.has("R1_PER_CATEGORY")) {
                            permitType.setCategory(json.getString("R1_PER_CATEGORY"));
                        }
                        if (json.has("ID")) {
                            // Spaces in the ID are replaced by ".c", so "A B" becomes "A.cB".
                            permitType.setId(json.getString("ID").replace(" ", ".c"));
                        }
                        if (json.has("VALUE")) {
                            permitType.setValue(json.getString("VALUE"));
                        }
                        if (json.has("AGENCY")) {
                            permitType.setAgency(json.getString("AGENCY"));
                        }
                        arrayListPermitTypes.add(permitType);
                    }
                    // Sorts by agency after each reply. displayPermitTypes later re-sorts by
                    // value, and because Collections.sort is stable, types with equal values keep
                    // this agency order.
                    Collections.sort(arrayListPermitTypes, new ComparatorPermitTypeAgency());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayPermitTypes() {
        // If no types were parsed, the list stays empty; the dialog has already been dismissed by
        // then.
        if (arrayListPermitTypes != null && arrayListPermitTypes.size() > 0) {
            Comparator comparator = new Comparator<PermitType>() {
                @Override
                public int compare(PermitType first, PermitType second) {
                    // Compares the value text, so the order is case-sensitive; for example,
                    // "Zoning" sorts before "addition".
                    return first.getValue().compareTo(second.getValue());
                }
            };
            Collections.sort(arrayListPermitTypes, comparator);
            // The adapter is built only once, after the last reply, so it sees the complete list.
            AdapterPermitTypes adapterPermitTypes = new AdapterPermitTypes(this, R.layout.row_permit_type, arrayListPermitTypes);
            listViewPermitTypes.setAdapter(adapterPermitTypes);
            adapterPermitTypes.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTaskCompleted(String response, int task, ErrorReport errorReport) {
        if (task == Constants.TASK_PERMIT_TYPES_BY_ADDRESS) {
            // Decremented before parsing, so a reply that fails to parse still counts as answered.
            apiCallCounter--;
            parsePermitTypes(response, errorReport);
            // Shows one alert per failing reply. The remaining replies are still counted, and the
            // list still shows whatever types did parse.
            if (errorReport.tokenExpired || errorReport.unAuthorized) {
                displayAlert(errorReport.errorMessage);
            }
            if (apiCallCounter == 0) {
                progressDialog.dismiss();
                displayPermitTypes();
            }
        }
    }
}
