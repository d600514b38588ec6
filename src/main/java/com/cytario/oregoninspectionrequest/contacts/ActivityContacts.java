/*
 * Lets the user pick one contact for a Permit received in the "permit" extra, and hands the permit
 * back as the activity result. If the permit arrives without contacts, three backend lookups start
 * behind a progress dialog. Each reply is parsed into Contacts tagged with their source type and
 * appended to the permit's list. Three flags record which lookups have replied. Once all three are
 * set, the dialog closes, the flags reset, and the list is sorted and redrawn. Tapping a row makes
 * it the single selected contact, and Save returns the permit only when a contact is selected.
 */
package com.cytario.oregoninspectionrequest.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.oregoninspectionrequest.Common;
import com.cytario.oregoninspectionrequest.CommunicationModule;
import com.cytario.oregoninspectionrequest.ComparatorContactTypeAlphabatic;
import com.cytario.oregoninspectionrequest.Constants;
import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.datastructures.Contact;
import com.cytario.oregoninspectionrequest.datastructures.ErrorReport;
import com.cytario.oregoninspectionrequest.datastructures.Permit;
import com.cytario.oregoninspectionrequest.requestpermit.RequestPermitTask;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityContacts extends Activity implements RequestPermitTask {

    private Permit permit;
    ListView listView;
    Button buttonSave;
    AdapterContacts adapterContacts;
    TextView textviewMessage;
    ProgressDialog progressDialog;
    /**
     * Each flag is set when its task replies, even if parsing fails. All three are cleared
     * together in hideOrShowProgressDialog.
     */
    private boolean associatedContactsFetched, associatedLicenseContactsFetched, associatedOwnerContactsFetched;

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Indexing the permit's list directly matches the rows, because the adapter was built
            // on that same list.
            Contact contact = permit.getArrayListContacts().get(position);
            // Clearing all flags first keeps at most one contact selected. For example, tapping
            // row 2 after row 0 leaves only row 2 checked.
            for(Contact eachContact : permit.getArrayListContacts()) {
                eachContact.setSelected(false);
            }
            contact.setSelected(true);
            adapterContacts.notifyDataSetChanged();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.buttonSave) {
                // With no list there is nothing to select, so Save does nothing.
                if (permit.getArrayListContacts() == null) {
                    return;
                }

                // Return the permit only once a contact has been selected
                for(Contact contact : permit.getArrayListContacts()) {
                    if (contact.isSelected()) {
                        // The permit goes back in the launching intent under "permit", with its
                        // contacts and their selection flags. If no contact is selected, the loop
                        // ends without finishing and the screen stays open.
                        setResult(RESULT_OK,(getIntent().putExtra("permit", permit)));
                        finish();
                        break;
                    }
                }
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(getString(R.string.txt_contacts));

        initialize();
        // initialize has already run, so the list, message and button exist before displayData
        // uses them.
        permit = (Permit) getIntent().getSerializableExtra("permit");
        displayData();

        // Lookups run only when the permit has no contacts. A permit that already has contacts is
        // shown as it came.
        if (permit.getArrayListContacts() == null || permit.getArrayListContacts().size() == 0) {
            // The dialog stays up until all three replies have arrived.
            progressDialog = ProgressDialog.show(this, "Searching Contacts", "Please wait...");

            CommunicationModule communicationModule = new CommunicationModule();
            // All three lookups use this activity as context and callback. Their replies reach
            // onTaskCompleted in any order and are told apart by task id.
            communicationModule.loadACAAssociatedContactsFromBackend(this, this, Constants.TASK_ACA_ASSOCIATED_CONTACTS, Common.loggedInACAUserDetails.getUser(), "OREGON");
            communicationModule.loadACAAssociatedLicenseContactsFromBackend(this, this, Constants.TASK_ACA_ASSOCIATED_LICENSE_CONTACTS, Common.loggedInACAUserDetails.getUser(), "OREGON");
            communicationModule.loadACAAssociatedOwnerContactsFromBackend(this, this, Constants.TASK_ACA_ASSOCIATED_OWNER_CONTACTS, Common.loggedInACAUserDetails.getUser(), "OREGON");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws rows after a child activity returns OK. This happens only if an adapter has been
        // built.
        if (resultCode == RESULT_OK) {
            if (adapterContacts != null) {
                adapterContacts.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the action bar shows only the home button set up in onCreate.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    public void initialize() {
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);
        textviewMessage = findViewById(R.id.textViewMessage);
        buttonSave = findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(clickListener);
    }

    // Dismisses the dialog, sorts the list and shows it again once all three lookups have answered
    private void hideOrShowProgressDialog() {
        if (associatedContactsFetched && associatedLicenseContactsFetched && associatedOwnerContactsFetched) {
            progressDialog.dismiss();
            // Flags are reset so a further call finds them false and does not dismiss or sort
            // again.
            associatedContactsFetched = false;
            associatedLicenseContactsFetched = false;
            associatedOwnerContactsFetched = false;
            if (permit.getArrayListContacts() != null) {
                // Sorts the permit's list in place. displayData then builds a new adapter over it,
                // and the sorted order also groups contacts for AdapterContacts' section headers.
                Collections.sort(permit.getArrayListContacts(), new ComparatorContactTypeAlphabatic());
                displayData();
            }
        }
    }

    public void displayData() {
        // With a null or empty list, the message is shown instead and Save is hidden, so nothing
        // can be returned.
        if (permit.getArrayListContacts() != null && permit.getArrayListContacts().size() > 0) {
            adapterContacts = new AdapterContacts(ActivityContacts.this, R.layout.row_contact_list, permit.getArrayListContacts());
            listView.setAdapter(adapterContacts);
            textviewMessage.setVisibility(View.GONE);
            buttonSave.setVisibility(View.VISIBLE);
        } else {
            textviewMessage.setVisibility(View.VISIBLE);
            textviewMessage.setText("No contacts found.");
            buttonSave.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onBackPressed. Every other key goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTaskCompleted(String response, int taskId, ErrorReport errorReport) {
        // In each branch the flag is set before parsing, so a malformed reply still counts as
        // answered and the dialog can close. Each reply is expected to be an object whose "result"
        // holds the array under "contacts", "licenses" or "address_types".
        if (taskId == Constants.TASK_ACA_ASSOCIATED_CONTACTS) {
            associatedContactsFetched = true;
            try {

                JSONObject jsonObject = new JSONObject(response);
                JSONObject resultJsonObject = jsonObject.getJSONObject("result");
                JSONArray jsonArrayContacts = resultJsonObject.getJSONArray("contacts");

                // An empty array adds nothing, and the list stays as it was.
                if (jsonArrayContacts != null && jsonArrayContacts.length() > 0) {
                    ArrayList<Contact> arrayListContacts = new ArrayList<Contact>();

                    for (int i = 0; i < jsonArrayContacts.length(); i++) {
                        Contact contact = new Contact(jsonArrayContacts.getJSONObject(i));
                        contact.setContactTypeEnum(Contact.CONTACT_TYPE.ASSOCIATED_CONTACT);
                        arrayListContacts.add(contact);
                    }
                    // The first reply with data creates the list and later ones append. Order
                    // therefore depends on arrival until the final sort.
                    if (permit.getArrayListContacts() == null) {
                        permit.setArrayListContacts(arrayListContacts);
                    } else {
                        permit.getArrayListContacts().addAll(arrayListContacts);
                    }

                    displayData();

                    hideOrShowProgressDialog();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // This can be the second call for this reply. If associated contacts arrive last, the
            // call inside the if dismisses and resets, and this one then sees false flags and does
            // nothing.
            hideOrShowProgressDialog();

        } else if (taskId == Constants.TASK_ACA_ASSOCIATED_LICENSE_CONTACTS) {
            associatedLicenseContactsFetched = true;
            try {

                JSONObject jsonObject = new JSONObject(response);
                JSONObject resultJsonObject = jsonObject.getJSONObject("result");
                JSONArray jsonArrayContacts = resultJsonObject.getJSONArray("licenses");

                if (jsonArrayContacts != null && jsonArrayContacts.length() > 0) {
                    ArrayList<Contact> arrayListContacts = new ArrayList<Contact>();

                    for (int i = 0; i < jsonArrayContacts.length(); i++) {
                        Contact contact = new Contact(jsonArrayContacts.getJSONObject(i));
                        contact.setContactTypeEnum(Contact.CONTACT_TYPE.ASSOCIATED_CONTACT_LICENSE);
                        arrayListContacts.add(contact);
                    }
                    if (permit.getArrayListContacts() == null) {
                        permit.setArrayListContacts(arrayListContacts);
                    } else {
                        permit.getArrayListContacts().addAll(arrayListContacts);
                    }

                    displayData();

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            hideOrShowProgressDialog();

        } else if (taskId == Constants.TASK_ACA_ASSOCIATED_OWNER_CONTACTS) {
            associatedOwnerContactsFetched = true;
            try {

                JSONObject jsonObject = new JSONObject(response);
                JSONObject resultJsonObject = jsonObject.getJSONObject("result");
                JSONArray jsonArrayContacts = resultJsonObject.getJSONArray("address_types");

                if (jsonArrayContacts != null && jsonArrayContacts.length() > 0) {
                    ArrayList<Contact> arrayListContacts = new ArrayList<Contact>();

                    for (int i = 0; i < jsonArrayContacts.length(); i++) {
                        Contact contact = new Contact(jsonArrayContacts.getJSONObject(i));

                        // Skip owners without any name
                        if (contact.getFirstName().equals("null") && contact.getLastName().equals("null")) {
                            // An owner is dropped only when both names equal the literal text
                            // "null". An owner with just one of them is kept.
                            continue;
                        }
                        contact.setContactTypeEnum(Contact.CONTACT_TYPE.ASSOCIATED_CONTACT_OWNER);
                        arrayListContacts.add(contact);
                    }
                    if (permit.getArrayListContacts() == null) {
                        permit.setArrayListContacts(arrayListContacts);
                    } else {
                        permit.getArrayListContacts().addAll(arrayListContacts);
                    }

                    displayData();

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            hideOrShowProgressDialog();
        }


    }
}
