/*
 * Shows one Contact, taken from the "contact" intent extra, in a form that starts locked. onCreate
 * looks up the views first and only then copies the contact's fields into them. Once the menu
 * exists, the fields and the switch are disabled and the submit button is hidden. Choosing edit
 * reverses this. Toggling the primary switch writes straight into the held Contact, and the submit
 * click runs the validation gate.
 */
package com.cytario.oregoninspectionrequest.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;

import com.cytario.oregoninspectionrequest.ClearableEditText;
import com.cytario.oregoninspectionrequest.Common;
import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.datastructures.Contact;
import com.cytario.oregoninspectionrequest.datastructures.ErrorReport;
import com.cytario.oregoninspectionrequest.requestpermit.RequestPermitTask;

public class ActivityContactDetail extends Activity implements RequestPermitTask {

    private Contact contact;

    SwitchCompat switchPrimary;
    TextView textViewContactType;
    ClearableEditText editTextOrgnaizationName;
    ClearableEditText editTextTitle, editTextFirstName, editTextMiddleName, editTextLastName, editTextPhone1, editTextPhone2, editTextPhone3, editTextFax, editTextEmail;
    AppCompatButton buttonSubmitContact;

    MenuItem menuItemEdit;
    ProgressDialog progressDialog;

    /**
     * Bound to the main looper in onCreate.
     */
    Handler mainThreadHandler = null;

    /**
     * Only the submit button is handled here. If validation fails, the click returns early.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.buttonSubmitContact ) {
                // Validation
                if (areFieldsValid() == false) {
                    return;
                }
            }
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactdetail);
        mainThreadHandler = new Handler(getMainLooper());
        // Must run before displayData, which writes into the views this method looks up.
        initializeActivityReferences();

        // The extra must be present. If it is missing, contact is null and displayData fails on
        // its first access.
        contact = (Contact) getIntent().getSerializableExtra("contact");
        displayData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_menu_contact_detail, menu);
        menuItemEdit = menu.findItem(R.id.edit);
        // menuItemEdit is assigned only here. disableEditing and enableEditing must therefore run
        // after the menu is created, and the form is locked from that point.
        disableEditing();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.edit) {
            enableEditing();
        }


        return true;
    }

    /**
     * Shows the edit item and hides submit, so only one of the two actions is ever offered.
     */
    public void disableEditing() {
        menuItemEdit.setVisible(true);
        Common.disableAllEditTextInView(this.findViewById(R.id.mainView));
        Common.disableAllSwitchesinView(this.findViewById(R.id.switchPrimary));
        buttonSubmitContact.setVisibility(View.GONE);
    }

    public void enableEditing() {
        menuItemEdit.setVisible(false);
        Common.enableAllEditTextInView(this.findViewById(R.id.mainView));
        Common.enableAllSwitchesInView(this.findViewById(R.id.switchPrimary));
        // Editing starts at the organization name, the first field.
        editTextOrgnaizationName.requestFocus();
        buttonSubmitContact.setVisibility(View.VISIBLE);
    }

    public void initializeActivityReferences() {
        switchPrimary = this.findViewById(R.id.switchPrimary);
        // displayData's setChecked also fires this listener when the state changes. That writes
        // back the same primary value the contact already had.
        switchPrimary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                contact.setPrimary(true);
            } else {
                contact.setPrimary(false);
            }
        }
        });
        textViewContactType = this.findViewById(R.id.textViewContactType);
        editTextOrgnaizationName = this.findViewById(R.id.editTextOrgnaizationName);
        editTextTitle = this.findViewById(R.id.editTextTitle);
        editTextFirstName = this.findViewById(R.id.editTextFirstName);
        editTextMiddleName = this.findViewById(R.id.editTextMiddleName);
        editTextLastName = this.findViewById(R.id.editTextLastName);

        editTextPhone1 = this.findViewById(R.id.editTextPhone1);
        editTextPhone2 = this.findViewById(R.id.editTextPhone2);
        editTextPhone3 = this.findViewById(R.id.editTextPhone3);
        editTextFax = this.findViewById(R.id.editTextFax);
        editTextEmail = this.findViewById(R.id.editTextEmail);

        buttonSubmitContact = this.findViewById(R.id.buttonSubmitContact);
        buttonSubmitContact.setOnClickListener(clickListener);

        ScrollView scrollView = findViewById(R.id.scrollView);
        // Resets the scroll to the top when the screen is built.
        scrollView.smoothScrollTo(0, 0);
    }

    public void displayData() {
        // Contact type is optional. When it is null, the label keeps its layout text.
        if (contact.getContactType() != null ) {
            textViewContactType.setText(contact.getContactType().getValue());
        }
        if (contact.isPrimary()) {
            switchPrimary.setChecked(true);
        } else {
            switchPrimary.setChecked(false);
        }

        editTextOrgnaizationName.setText(contact.getOrganizationName());
        editTextTitle.setText(contact.getTitle());
        editTextFirstName.setText(contact.getFirstName());
        editTextLastName.setText(contact.getLastName());
        editTextMiddleName.setText(contact.getMiddleName());
        editTextPhone1.setText(contact.getPhone1());
        editTextPhone2.setText(contact.getPhone2());
        editTextPhone3.setText(contact.getPhone3());
        editTextFax.setText(contact.getFax());
        editTextEmail.setText(contact.getEmail());

    }

    /**
     * This screen does not act on background task results.
     */
    @Override
    public void onTaskCompleted(String response, int taskId, ErrorReport errorReport) {
    }

    /**
     * Gate checked before submitting. Returning false stops the submit click.
     */
    private boolean areFieldsValid() {
        return true;
    }

}
