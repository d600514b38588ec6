/*
 * Signs the user in to two services at once and moves on to ActivityApplyForPermit only after both
 * succeed. Once both fields pass an emptiness check, one tap sends two logins that share one
 * progress dialog: an ACA login with the entered credentials and a second login with fixed grant
 * credentials. Each reply comes back through onTaskComplete. It judges success by a non-empty
 * token in the matching Common field and records the result in loginACA or loginRequestPermit.
 * openApplyForPermitScreen runs after every success but acts only when both flags are set, so the
 * replies may arrive in either order.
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
import android.widget.Button;
import android.widget.EditText;

import com.cytario.oregoninspectionrequest.Common;
import com.cytario.oregoninspectionrequest.CommunicationModule;
import com.cytario.oregoninspectionrequest.Constants;
import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.Task;
import com.cytario.oregoninspectionrequest.datastructures.CivicUser;
import com.cytario.oregoninspectionrequest.datastructures.ErrorReport;

public class ActivityLogin extends Activity implements Task {
    private EditText editTextUsername;
    private EditText editTextPassword;
    private Button buttonLogin;
    /**
     * Kept in fields because onTaskComplete needs them after the ACA reply, when it builds the
     * CivicUser from them.
     */
    String username;
    String password;
    /**
     * Set true by a successful reply of each login; both must be true before the next screen
     * opens.
     */
    private boolean loginACA;
    private boolean loginRequestPermit;
    private ProgressDialog progressDialog;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.buttonLogin) {
                username = editTextUsername.getText().toString();
                password = editTextPassword.getText().toString();
                // No trimming is done, so a value of only spaces passes these checks.
                if (username.equals("") && password.equals("")) {
                    displayAlert("Please provide both username and password.");
                } else if (username.equals("")) {
                    displayAlert("Please provide username.");
                } else if (password.equals("")) {
                    displayAlert("Please provide password.");
                } else {
                    // The user cannot cancel it; it stays up until both logins succeed or either
                    // one fails.
                    progressDialog = ProgressDialog.show(ActivityLogin.this, "Logging in", "Please wait...", true, false);
                    // Each attempt starts logged out, so no result of an earlier attempt counts.
                    loginACA = false;
                    loginRequestPermit = false;
                    Common.loggedInACAUserDetails = null;
                    Common.loggedInRequestPermitUserDetails = null;
                    CommunicationModule communicationModule = new CommunicationModule();
                    communicationModule.loginACA(ActivityLogin.this, ActivityLogin.this, Constants.TASK_LOGIN_ACA, progressDialog, username, password, Constants.ACCELA_ACA_AGENCY_NAME);
                    // This login uses the fixed grant credentials from Constants, not what the
                    // user typed.
                    communicationModule.login(ActivityLogin.this, ActivityLogin.this, Constants.TASK_LOGIN_REQUEST_PERMIT, progressDialog, Constants.ACCELA_GRANT_USERNAME, Constants.ACCELA_GRANT_PASSWORD);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(getString(R.string.txt_title_app));
        // This screen is a launcher entry of its own, so the request-permit flow may start here.
        Common.initialize(this);
        initialization();
        editTextUsername.setText("your_username");
        editTextPassword.setText("your_password");
    }

    private void initialization() {
        editTextUsername = (EditText) findViewById(R.id.editTextUserName);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        buttonLogin = (Button) findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(clickListener);
    }

    private void openApplyForPermitScreen() {
        // Called after each successful reply, and only the second one finds both flags true. The
        // flags are reset, and finish removes this screen, so pressing back does not return to the
        // login form.
        if (loginACA && loginRequestPermit) {
            loginACA = false;
            loginRequestPermit = false;
            progressDialog.dismiss();
            Intent intent = new Intent(this, ActivityApplyForPermit.class);
            startActivity(intent);
            finish();
        }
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just closes this screen, returning to whatever launched it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTaskComplete(int task, ErrorReport errorReport) {
        if (task == Constants.TASK_LOGIN_ACA) {
            if (Common.loggedInACAUserDetails != null && !Common.loggedInACAUserDetails.getToken().equals("")) {
                // Stores the typed credentials; ActivitySearchedAddresses later reads them from
                // CivicUser for its per-agency logins.
                CivicUser.createInstance(username, password);
                loginACA = true;
                openApplyForPermitScreen();
            } else {
                progressDialog.dismiss();
                loginACA = false;
                displayAlert(errorReport.errorMessage);
            }
        }
        if (task == Constants.TASK_LOGIN_REQUEST_PERMIT) {
            if (Common.loggedInRequestPermitUserDetails != null && !Common.loggedInRequestPermitUserDetails.getToken().equals("")) {
                loginRequestPermit = true;
                openApplyForPermitScreen();
            } else {
                progressDialog.dismiss();
                loginRequestPermit = false;
                displayAlert(errorReport.errorMessage);
            }
        }
    }
}
