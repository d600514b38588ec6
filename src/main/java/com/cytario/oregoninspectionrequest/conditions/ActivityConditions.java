/*
 * Reads a list of Condition objects from its starting intent and shows them in a ListView through
 * AdapterConditions. The up arrow finishes the screen.
 */
package com.cytario.oregoninspectionrequest.conditions;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.datastructures.Condition;

import java.util.ArrayList;

/**
 * Lists the conditions passed in the "conditions" extra. Nothing is returned to the caller.
 */
public class ActivityConditions extends Activity {
    private ListView listViewConditions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conditions);
        // As in WebViewActivity, the theme must supply an action bar or this line throws.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Conditions");
        listViewConditions = (ListView) findViewById(R.id.listViewConditions);
        displayConditions();
    }

    private void displayConditions() {
        // The extra must be an ArrayList of Condition stored under "conditions". A serialised
        // value of another type fails here with ClassCastException, while a missing extra gives
        // null.
        ArrayList<Condition> arrayListConditions = (ArrayList<Condition>) getIntent().getSerializableExtra("conditions");
        // When there is no extra, no adapter is set and the list stays empty.
        if (arrayListConditions != null) {
            // The rows take no clicks, so the adapter gets no listener.
            listViewConditions.setAdapter(new AdapterConditions(this, R.layout.row_condition, arrayListConditions, null));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
