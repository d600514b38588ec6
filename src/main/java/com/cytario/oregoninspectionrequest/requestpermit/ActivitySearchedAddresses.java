/*
 * Lists the addresses found by a search and, once the user picks one, gathers its parcel and owner
 * records before handing off to ActivityPermitTypes. A row tap records the address and its
 * position, clears earlier parcel and owner values, and logs in to that address's agency with the
 * credentials stored in CivicUser. When that login reports back, onTaskComplete looks up the
 * agency token. If the address has a parcel number, it starts a parcel search and an owner search
 * together, and the parcelApiComplete and ownerApiComplete flags let the permit-type screen open
 * only after both replies. Without a token or a parcel number, the screen opens at once with
 * parcel and owner left null. A type chosen there is passed back to this screen's caller together
 * with the selected address.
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
import com.cytario.oregoninspectionrequest.Common;
import com.cytario.oregoninspectionrequest.CommunicationModule;
import com.cytario.oregoninspectionrequest.Constants;
import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.Task;
import com.cytario.oregoninspectionrequest.conditions.ActivityConditions;
import com.cytario.oregoninspectionrequest.datastructures.Address;
import com.cytario.oregoninspectionrequest.datastructures.CivicUser;
import com.cytario.oregoninspectionrequest.datastructures.ErrorReport;
import com.cytario.oregoninspectionrequest.datastructures.Owner;
import com.cytario.oregoninspectionrequest.datastructures.Parcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySearchedAddresses extends Activity implements RequestPermitTask, Task {
    private ListView listViewAddresses;
    private ArrayList<Address> arrayListAddress;
    /**
     * Set by each search reply, even a failed one, and cleared again when the permit-type screen
     * opens.
     */
    private boolean parcelApiComplete;
    private boolean ownerApiComplete;
    private ProgressDialog progressDialog;
    private Address selectedAddress;
    /**
     * Index of the selected row in the sorted arrayListAddress. It is used both to skip that row
     * when gathering matches and to pick the address returned to the caller.
     */
    private int position;
    /**
     * Hold the last record parsed from each search; they stay null if a search fails or is never
     * made.
     */
    Parcel parcel;
    Owner owner;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.buttonApplyForPermit) {
                Intent intent = new Intent(ActivitySearchedAddresses.this, ActivityLogin.class);
                startActivityForResult(intent, Constants.ACTIVITY_LOGIN);
            } else if (view.getId() == R.id.buttonScheduleInspection) {
                Intent intent = new Intent(ActivitySearchedAddresses.this, ActivitySearch.class);
                startActivityForResult(intent, Constants.ACTIVITY_SEARCH);
            } else if (view.getId() == R.id.textViewCondition) {
                // The view's tag is read as an index into arrayListAddress, and that address's
                // conditions are passed to ActivityConditions.
                Integer id = (Integer) view.getTag();
                Intent intent = new Intent(ActivitySearchedAddresses.this, ActivityConditions.class);
                intent.putExtra("conditions", arrayListAddress.get(id).getArrayListConditions());
                startActivityForResult(intent, Constants.ACTIVITY_CONDITIONS);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            selectedAddress = arrayListAddress.get(i);
            position = i;
            parcel = null;
            owner = null;
            // This screen owns the dialog: null is passed to the login call in its place, and this
            // class dismisses it itself before opening the next screen.
            progressDialog = ProgressDialog.show(ActivitySearchedAddresses.this, "Getting details", "Please wait...", true, false);
            CommunicationModule communicationModule = new CommunicationModule();
            // Uses the credentials that ActivityLogin stores in CivicUser, against the agency of
            // the tapped address.
            communicationModule.loginACA(ActivitySearchedAddresses.this, ActivitySearchedAddresses.this, Constants.TASK_AGENCY_LOGIN, null, CivicUser.getInstance().getUsername(), CivicUser.getInstance().getPassword(), selectedAddress.getAgency());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searched_addresses);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(getString(R.string.txt_addresses));
        initialization();
        displayAddress();
    }

    private void initialization() {
        listViewAddresses = (ListView) findViewById(R.id.listViewAddresses);
        listViewAddresses.setOnItemClickListener(itemClickListener);
    }

    private void displayAddress() {
        arrayListAddress = (ArrayList<Address>) getIntent().getSerializableExtra("addresses");
        if (arrayListAddress != null && arrayListAddress.size() > 0) {
            Comparator comparator = new Comparator<Address>() {
                @Override
                public int compare(Address o1, Address o2) {
                    // Compares o2 to o1, so owners sort in descending order; for example, "Baker"
                    // comes before "Adams".
                    return o2.getOwnerName().compareTo(o1.getOwnerName());
                }
            };
            Collections.sort(arrayListAddress, comparator);
            AdapterSearchedAddresses adapterSearchedAddresses = new AdapterSearchedAddresses(this, R.layout.row_searched_address, arrayListAddress, clickListener);
            listViewAddresses.setAdapter(adapterSearchedAddresses);
            adapterSearchedAddresses.notifyDataSetChanged();
        }
    }

    private void openPermitTypesScreen() {
        ArrayList<Address> addresses = new ArrayList<>();
        // The selected address goes first, so when another match shares its L1 address number, the
        // deduplication below keeps the selected one.
        addresses.add(selectedAddress);
        for (int i = 0; i < arrayListAddress.size(); i++) {
            if (i == position) continue; // Address is current address.
            Address address = arrayListAddress.get(i);
            // Same location as the selected address but under a different agency.
            if (address.getStreetNumber().equals(selectedAddress.getStreetNumber()) && address.getStreetName().equals(selectedAddress.getStreetName()) && address.getZip().equals(selectedAddress.getZip()) && address.getSitusCounty().equals(selectedAddress.getSitusCounty()) && address.getUnitStart().equals(selectedAddress.getUnitStart()) && address.getUnitEnd().equals(selectedAddress.getUnitEnd()) && address.getUnitType().equals(selectedAddress.getUnitType()) && !address.getAgency().equals(selectedAddress.getAgency())) {
                addresses.add(address);
            }
        }
        // Remove addresses whose L1 address number is already listed.
        ArrayList<Address> uniqueAddresses = new ArrayList<>();
        // Keeps the first address for each L1 address number. For example, numbers "100", "100"
        // and "200" leave the first "100" and the "200".
        for (Address address : addresses) {
            boolean added = false;
            for (Address uniqueAddress : uniqueAddresses) {
                if (uniqueAddress.getL1AddressNumber().equals(address.getL1AddressNumber())) {
                    added = true;
                    break;
                }
            }
            if (!added) {
                uniqueAddresses.add(address);
            }
        }

        // Started for a result, so the chosen permit type comes back to onActivityResult.
        Intent intent = new Intent(this, ActivityPermitTypes.class);
        intent.putExtra("addresses", uniqueAddresses);
        // parcel and owner may be null here when no search ran or none succeeded.
        intent.putExtra("parcel", parcel);
        intent.putExtra("owner", owner);
        startActivityForResult(intent, Constants.ACTIVITY_PERMIT_TYPES);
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

    private void checkAndOpenPermitTypeScreen() {
        // Called after each search reply, and the second reply finds both flags true. Resetting
        // the flags first lets the next row tap start from a clean state.
        if (parcelApiComplete && ownerApiComplete) {
            parcelApiComplete = false;
            ownerApiComplete = false;
            progressDialog.dismiss();
            openPermitTypesScreen();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is forwarded. If the user backs out of the permit-type screen, this list
        // stays open for another choice.
        if (requestCode == Constants.ACTIVITY_PERMIT_TYPES) {
            if (resultCode == Activity.RESULT_OK) {
                // Reuses the launching intent as the result. It adds the tapped address, read
                // again through position, along with the type, parcel and owner returned by
                // ActivityPermitTypes.
                Intent intent = getIntent();
                intent.putExtra("address", arrayListAddress.get(position));
                intent.putExtra("permittype", data.getSerializableExtra("permittype"));
                intent.putExtra("parcel", data.getSerializableExtra("parcel"));
                intent.putExtra("owner", data.getSerializableExtra("owner"));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onTaskComplete(int task, ErrorReport errorReport) {
        if (task == Constants.TASK_AGENCY_LOGIN) {
            // Common.agencyUserDetail maps an agency to its token. A missing entry means there is
            // no token for this agency, so the screen opens without parcel or owner details.
            String token = Common.agencyUserDetail.get(selectedAddress.getAgency());
            if (token != null) {
                try {
                    CommunicationModule communicationModule = new CommunicationModule();
                    JSONObject json = new JSONObject();
                    // The parcel number feeds both searches, under the key "parcelNumber" for the
                    // parcel search and "parcelId" for the owner search.
                    if (selectedAddress.getParcelNumber() != null && !selectedAddress.getParcelNumber().equals("")) {
                        json.put("parcelNumber", selectedAddress.getParcelNumber());
                        communicationModule.searchParcel(this, this, Constants.TASK_SEARCH_PARCEL, selectedAddress.getAgency(), json);
                        json = new JSONObject();
                        json.put("parcelId", selectedAddress.getParcelNumber());
                        communicationModule.searchOwner(this, this, Constants.TASK_SEARCH_OWNER, selectedAddress.getAgency(), json);
                    } else {
                        progressDialog.dismiss();
                        openPermitTypesScreen();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                progressDialog.dismiss();
                openPermitTypesScreen();
            }
        }
    }

    @Override
    public void onTaskCompleted(String response, int task, ErrorReport errorReport) {
        if (task == Constants.TASK_SEARCH_PARCEL) {
            try {
                // Set before parsing, so a non-200 status or bad JSON still marks the search as
                // done and cannot stall the gate.
                parcelApiComplete = true;
                JSONObject jsonObject = new JSONObject(response);
                // Only a 200 reply is read, and each element of "result" overwrites parcel, so
                // with three results the third one is kept.
                if (errorReport.statusCode == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        parcel = new Parcel(json);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            checkAndOpenPermitTypeScreen();
        } else if (task == Constants.TASK_SEARCH_OWNER) {
            try {
                // Same as the parcel branch: the flag is set first, and the last "result" element
                // becomes owner.
                ownerApiComplete = true;
                JSONObject jsonObject = new JSONObject(response);
                if (errorReport.statusCode == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        owner = new Owner(json);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            checkAndOpenPermitTypeScreen();
        }
    }
}
