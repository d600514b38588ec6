/*
 * Loads the permit from the launching intent and fills two text fields from it. On Save it writes
 * the edited text back into that same permit object and returns it. onCreate must read the extra
 * before calling initialization, because initialization copies the permit's name and description
 * into the fields.
 */
package com.cytario.oregoninspectionrequest.requestpermit;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.datastructures.Permit;

/**
 * Edits the project name and description of the permit passed in the "permit" extra. Save returns
 * the permit under the same key with RESULT_OK; Up and back return nothing.
 */
public class ActivityProjectDetails extends Activity {
    private EditText editTextProjectName;
    private EditText editTextProjectDescription;
    private Button buttonSave;
    private Permit permit;

    /**
     * Only buttonSave is given this listener. The id check still means no other view can trigger a
     * save.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.buttonSave) {
                permit.setName(editTextProjectName.getText().toString());
                permit.setDescription(editTextProjectDescription.getText().toString());
                // The result reuses the incoming intent with its "permit" extra replaced, so any
                // other extras the caller passed come back unchanged.
                setResult(RESULT_OK, getIntent().putExtra("permit", permit));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_details);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Project Details");
        permit = (Permit) getIntent().getSerializableExtra("permit");
        initialization();
    }

    private void initialization() {
        editTextProjectName = (EditText) findViewById(R.id.editTextProjectName);
        editTextProjectDescription = (EditText) findViewById(R.id.editTextProjectDescription);
        buttonSave = (Button) findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(clickListener);
        editTextProjectName.setText(permit.getName());
        editTextProjectDescription.setText(permit.getDescription());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing without setResult leaves Android's default result, RESULT_CANCELED, so the
            // caller receives no edited permit.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
