/*
 * Lets the user pick a server environment from a spinner and then opens the search screen.
 * onCreate inflates the layout, wires the views and fills the version label. Pressing login stores
 * the chosen environment name in a static field of Constants, clears Common.genericUserDetail and
 * starts ActivitySearch.
 */
package com.cytario.oregoninspectionrequest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class ActivityLoginIR extends Activity {

    RelativeLayout relativeLayoutLoginPanel;
    TextView textViewTitleLogin, textViewVersion;
    Button buttonLogin;
    Spinner spinnerCOSD_Environment;

    /**
     * Returns a new list on every call, in a fixed order; because a spinner starts at position 0,
     * "PROD" is the preselected environment.
     */
    public static ArrayList<String> getAccelaLoginEnvironments() {
        ArrayList<String> listCOSD_Environments = new ArrayList<String>();
        listCOSD_Environments.add("PROD");
        listCOSD_Environments.add("DEV");
        listCOSD_Environments.add("TEST");
        listCOSD_Environments.add("CONFIG");
        listCOSD_Environments.add("SUPP");
        listCOSD_Environments.add("STAGE");

        return listCOSD_Environments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_ir);
        initializeActivityReferences();
        displayVersion();
    }

    public void initializeActivityReferences() {

        ArrayAdapter<String> arrayAdapterCOSD_Environments = new ArrayAdapter<>(ActivityLoginIR.this, android.R.layout.simple_spinner_item, getAccelaLoginEnvironments());
        arrayAdapterCOSD_Environments.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        textViewTitleLogin = findViewById(R.id.textViewTitleLoginCOSD);
        textViewVersion = findViewById(R.id.textViewVersion);
        buttonLogin = findViewById(R.id.buttonLogin);
        // The lambda reads spinnerCOSD_Environment only when clicked, and by then it has been
        // assigned below, so the order of these lookups does not matter here.
        buttonLogin.setOnClickListener(view -> {
            Constants.ACCELA_ENVIRONMENT = spinnerCOSD_Environment.getSelectedItem().toString();
            Common.genericUserDetail = null;

            Intent intentActivitySearch = new Intent(ActivityLoginIR.this, ActivitySearch.class);
            startActivity(intentActivitySearch);
        });
        spinnerCOSD_Environment = findViewById(R.id.spinner_cosd_env);
        spinnerCOSD_Environment.setAdapter(arrayAdapterCOSD_Environments);
        relativeLayoutLoginPanel = findViewById(R.id.relativeLayoutLoginPanel);
    }

    /**
     * Depends on textViewVersion, so it must run after initializeActivityReferences, as onCreate
     * does.
     */
    private void displayVersion() {
        // Shown as "Ver:2.5".
        textViewVersion.setText(String.format("Ver:%s", BuildConfig.VERSION_NAME));
    }
}
