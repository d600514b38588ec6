/*
 * Collects a contact name, a phone number and optional comments, then creates or reschedules
 * inspections on a remote records service for the entries in Common.recordTypes, one entry at a
 * time from the head of the list. A tap on the search layout validates the fields, shows a
 * progress dialog and applies a same-day time cutoff. It then either POSTs a new inspection or
 * PUTs a reschedule of an existing one. Each network call runs on its own worker thread, records
 * its outcome as flags on an ErrorReport and posts a Runnable back through a Handler; that
 * Runnable reports the failure or calls onTaskComplete, which removes the finished entry and
 * starts the next. An expired token triggers a new agency login, whose completion restarts the
 * validation, and the instance field inspectionId plus static fields of Common and
 * ActivityAvailableInspectionDate carry state between these steps.
 */
package com.cytario.oregoninspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytario.oregoninspectionrequest.datastructures.ErrorReport;
import com.cytario.oregoninspectionrequest.datastructures.Permit;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own Task listener. Every worker in this class, and the agency login in
 * CommunicationModule, reports back through onTaskComplete with a task id from Constants, and that
 * id decides the next step.
 */
public class ActivitySubmitPermitInspection extends Activity implements Task {

    /**
     * These fields are read on the UI thread for validation and again from the worker threads when
     * the request bodies are built, so the text sent is whatever the fields hold at the moment
     * each request is assembled.
     */
    private EditText editTextContactName;
    private EditText editTextPhoneNumber;
    private EditText editTextComments;

    /**
     * This layout acts as the submit button; its click listener is the only path into submit().
     */
    private RelativeLayout relativeLayoutSearch;

    public static String strName = "";
    public static String strPhoneNumber = "";
    // keep instance of permit to submit the information
    public static Permit permit = new Permit();

    /**
     * Public and static, so it outlives this instance. It is set true only in the OK handlers of
     * the success dialogs in onTaskComplete, just before finish().
     */
    public static boolean rescheduled = false;

    /**
     * Holds the result of the inspection lookups: null after a failed lookup, an id string after a
     * match, and otherwise its previous value, starting from the empty string. The worker threads
     * write it and the UI thread reads it after the result is posted. reScheduleInspection
     * overwrites it before building its URL.
     */
    private String inspectionId = "";

    /**
     * Created in submit() as a non-cancelable spinner and dismissed on most failures or after the
     * last record type. Branches that may run before submit() test it for null, and
     * inspectionAlreadyScheduled may replace it with a new dialog when the token has expired.
     */
    private ProgressDialog progressDialog;


    /**
     * setContentView must come before initialization(), because initialization looks the views up
     * by id and findViewById returns null until a layout is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(getString(R.string.txt_title_submit));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_submit_permitinspection);

        initialization();
    }

    /**
     * Controls on the screen are initialized in this method
     */
    private void initialization() {

        editTextContactName = (EditText) findViewById(R.id.editTextContactName);
        editTextPhoneNumber = (EditText) findViewById(R.id.editTextPhoneNumber);
        editTextComments = (EditText) findViewById(R.id.editTextComments);

        relativeLayoutSearch = (RelativeLayout) findViewById(R.id.relativeLayoutSearch);
        // Clicks on the layout reach clickListener, which calls submit().
        relativeLayoutSearch.setOnClickListener(clickListener);

        // Only the comments field gets the editor action listener, so the Done key hides the
        // keyboard from that field alone.
        editTextComments.setOnEditorActionListener(editorActionListener);
    }

    // escapes user text for use inside a JSON string literal
    private static String jsonEscape(String value) {
        // JSONObject.quote wraps the text in double quotes and escapes quotes, backslashes and
        // control characters; the substring then drops the first and last character, leaving only
        // the escaped body. For a"b, quote gives "a\"b" and the result is a\"b, ready to sit
        // between the quotes of the templates below.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    // editorActionListener is used to handle the action click
    // of soft keyboard
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The keyboard is hidden only for IME_ACTION_DONE; other editor actions are left
            // alone.
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(ActivitySubmitPermitInspection.this.getCurrentFocus()
                        .getWindowToken(), 0);

                // Returning false in both branches tells the framework the action was not
                // consumed, so its default handling for the key still runs.
                return false;
            }
            return false;
        }
    };

    // clickListener click is used to handle the click of control like button etc
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The id check limits submission to the search layout.
            if (v.getId() == R.id.relativeLayoutSearch) {
                submit();
            }
        }
    };

    /**
     * The name is checked before the phone, so when both are empty only the contact name message
     * appears; comments may stay empty. The progress dialog goes up before either date gate runs.
     * A request that came from an inspection row (inspType INSPECTION) always reschedules under
     * the 8:30 cutoff. Otherwise the 8:00 cutoff applies, and the head record type decides between
     * creating and rescheduling.
     */
    private void submit() {
        if (editTextContactName.getText().toString().length() > 0) {

            if (editTextPhoneNumber.getText().toString().length() > 0) {

                // The arguments are an empty title, the wait message, indeterminate true and
                // cancelable false, so the user cannot back out of the dialog while a request
                // runs.
                progressDialog = ProgressDialog.show(ActivitySubmitPermitInspection.this, "",
                        getString(R.string.txt_pleasewait), true, false);

                if (ActivityAvailableInspectionDate.inspType == Common.INSP_TYPE_DATE.INSPECTION) {
                    validateTimeToCancelOrReschedule(Common.scheduledDate);
                } else {
                    validateCurrentDate(Common.scheduledDate);
                }
            } else {
                displayAlert(getString(R.string.txt_msg_specifyphonenumber));
            }
        } else {
            displayAlert(getString(R.string.txt_msg_specifycontactname));
        }
    }

    /**
     * Shows a cancelable dialog with a single OK button that only dismisses it. It is used both
     * for field validation and for server results that report no success.
     */
    private void displayAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySubmitPermitInspection.this);
        builder.setMessage(message);

        builder.setPositiveButton(getString(R.string.txt_msg_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Creates an inspection for the record type at the head of Common.recordTypes with an HTTP
     * POST. The worker thread fills an ErrorReport and posts the runnable, which runs on the
     * thread that called this method. On success the runnable passes TASK_INSPECTION_SUBMITTED to
     * taskListener, which advances the list. The method returns as soon as the thread starts.
     */
    private void doSubmitInspection(final Task taskListener) {
        // new Handler() binds to the looper of the calling thread, so this method has to be called
        // from a thread with a looper, here the UI thread, for the runnable to run there.
        final Handler handler = new Handler();
        // The worker only writes these flags and the runnable only reads them after handler.post,
        // so the message queue orders the writes before the reads.
        final ErrorReport errorReport = new ErrorReport();

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // The flags are tested in a fixed order: no connection, parse failure, connect
                // timeout, server status 500 (unAuthorized), status 401 (tokenExpired), then
                // posting success. Only the first flag that is set decides the outcome.
                if (!errorReport.internetWorking) {
                    progressDialog.dismiss();
                    Toast.makeText(ActivitySubmitPermitInspection.this,
                            getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
                } else {
                    if (errorReport.parsingError) {
                        progressDialog.dismiss();
                        Toast.makeText(ActivitySubmitPermitInspection.this,
                                getString(R.string.txt_error_parse), Toast.LENGTH_LONG).show();
                    } else {
                        if (errorReport.timeout) {
                            progressDialog.dismiss();
                            Toast.makeText(ActivitySubmitPermitInspection.this,
                                    getString(R.string.txt_error_timeout), Toast.LENGTH_LONG).show();
                        } else if (errorReport.unAuthorized) {
                            progressDialog.dismiss();
                            Toast.makeText(ActivitySubmitPermitInspection.this,
                                    getString(R.string.txt_error_unAuthorized), Toast.LENGTH_LONG).show();

                        } else if (errorReport.tokenExpired) {
                            // On an expired token the dialog stays up and the agency login runs
                            // again. Its TASK_AGENCY_LOGIN completion reruns the date gate, which
                            // starts over with the same head record type.
                            CommunicationModule comm = new CommunicationModule();
                            comm.loadAgencyLogin(ActivitySubmitPermitInspection.this,
                                    ActivitySubmitPermitInspection.this, Constants.TASK_AGENCY_LOGIN, null,
                                    permit.getAgencyId());

                        } else {
                            // postedSuccessfully is set true in the worker only when the response
                            // carries a result.recordId object.
                            if (!errorReport.postedSuccessfully) {
                                progressDialog.dismiss();
                                displayAlert(Constants.strErrorParse);
                            } else {
                                if (errorReport.postedSuccessfully) {
                                    // Success hands control to onTaskComplete, which removes the
                                    // head record type and either starts the next request or shows
                                    // the final dialog; the progress dialog stays visible in the
                                    // meantime.
                                    taskListener.onTaskComplete(Constants.TASK_INSPECTION_SUBMITTED, errorReport);
                                }
                            }
                        }
                    }
                }
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Without a connection no request is made; internetWorking is set false and the
                // runnable shows the connection toast.
                if (Common.isInternetConnectionAvailable(ActivitySubmitPermitInspection.this)) {

                    try {

                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(Constants.URL);
                        stringBuilder.append(Constants.URL_SUBMIT_PERMIT_INSPECTION);
                        stringBuilder.append("?lang=");
                        stringBuilder.append(Common.lang);

                        String strURL = stringBuilder.toString();
                        strURL = strURL.replaceAll(" ", "%20");

                        strURL = Constants.URL + "v4/inspections/schedule?lang=en_US";

                        HttpClient httpClient = new DefaultHttpClient();
                        HttpPost httpPost = new HttpPost(strURL);

                        // Both timeouts use the same value. A failed connect raises
                        // ConnectTimeoutException and sets timeout, while a read that outlasts the
                        // socket timeout throws a different exception, which ends in the generic
                        // catch and sets parsingError.
                        HttpConnectionParams.setSoTimeout(httpClient.getParams(), Constants.TIMEOUT_VALUE);
                        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), Constants.TIMEOUT_VALUE);

                        // Set Header Fields
                        httpPost.setHeader("Content-Type", "application/json");
                        httpPost.setHeader("Accept", "*/*");
                        httpPost.setHeader("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
                        // The Authorization value is the token stored in Common.agencyUserDetail
                        // under this permit's agency id. submitInspection and reScheduleInspection
                        // start a login instead when no entry exists.
                        httpPost.setHeader("Authorization", Common.agencyUserDetail.get(permit.getAgencyId()));

                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                        nameValuePairs.add(new BasicNameValuePair("client_id", Constants.ACCELA_AGENCY_APPID));
                        nameValuePairs.add(new BasicNameValuePair("client_secret", Constants.ACCELA_AGENCY_APPSECRET));
                        nameValuePairs.add(new BasicNameValuePair("environment", Constants.ACCELA_ENVIRONMENT));
                        nameValuePairs.add(new BasicNameValuePair("username", Constants.ACCELA_GRANT_USERNAME));
                        nameValuePairs.add(new BasicNameValuePair("password", Constants.ACCELA_GRANT_PASSWORD));
                        nameValuePairs.add(new BasicNameValuePair("grant_type", Constants.ACCELA_GRANT_TYPE));
                        nameValuePairs.add(new BasicNameValuePair("scope", Constants.ACCELA_SCOPE));
                        nameValuePairs.add(new BasicNameValuePair("agency_name", Constants.ACCELA_AGENCY_NAME));

                        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                        String string = "{\"createInspection\":{\"inspectionTypeId\": \"" + Common.recordTypes.get
                                (0).getId() + "\",\"recordId\": \"" + Common.recordId + "\",\"scheduleDate\": \"" +
                                Common.scheduledDate + "\",\t\"contactFirstName\": \"" + editTextContactName
                                .getText()
                                .toString() + "\",\"contactPhoneNumber\": \"" + editTextPhoneNumber.getText()
                                .toString()
                                + "\",\"scheduleNotes\": \"" + editTextComments.getText().toString() + "\"," +
                                "\"contactName\": \"" + editTextContactName.getText().toString() + "\"," +
                                "\"requestorPhoneNumber\": \"" + editTextPhoneNumber.getText().toString() + "\"" +
                                "}}";


                        // The type id sent is the last dash-separated segment of the head record
                        // type's id: "AB-CD-42" gives "42", and an id without a dash is used
                        // whole.
                        String[] str = Common.recordTypes.get(0).getId().split("-");
                        final String strType = str[str.length - 1];

                        // The body comes from a template whose upper-case tokens are swapped out
                        // by String.replace, which replaces every literal occurrence. User text
                        // passes through jsonEscape first, so quotes and backslashes in it keep
                        // the JSON well formed.
                        string = "{\"requestComment\" : \"REQUESTCOMMENT\",\"requestorPhone\" : " +
                                "\"REQUESTOR_PHONE\",\"contact\" : {\"firstName\" : \"FIRSTNAME\",\"phone1\" : \"PHONE\"},\"scheduleDate\" : \"SCHEDULE_DATE\"," +
                                "\"requestDate\" :\"REQUEST_DATE\",\"recordId\" : {\"id\" : \"RECORD_ID\"},\"scheduleStartAMPM\" : \"SCHEDULESTARTAMPM\"," +
                                "\"type\" : {\"id\" : \"TYPEID\"},\"desiredAMPM\" : \"DESIREDAMPM\",\"isAutoAssign\" : \"AUTOASSIGN\"}";

                        String strData = string;
                        strData = strData.replace("FIRSTNAME", jsonEscape(editTextContactName.getText().toString()));
                        // REQUESTOR_PHONE has to be replaced before PHONE. PHONE is a substring of
                        // it, so the other order would turn the requestor token into REQUESTOR_
                        // followed by the number.
                        strData = strData.replace("REQUESTOR_PHONE", jsonEscape(editTextPhoneNumber.getText().toString()));
                        strData = strData.replace("PHONE", jsonEscape(editTextPhoneNumber.getText().toString()));
                        strData = strData.replace("REQUESTCOMMENT", jsonEscape(editTextComments.getText().toString()));
                        strData = strData.replace("SCHEDULE_DATE", Common.scheduledDate);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        // The request date is today's date on the device clock in yyyy-MM-dd form.
                        // It is formatted with Locale.US so the digits are ASCII whatever the
                        // device language.
                        strData = strData.replace("REQUEST_DATE", sdf.format(Calendar.getInstance().getTime()));
                        // The record id is the agency id, a dash and Common.recordId: agency "AG"
                        // and record "17" give "AG-17".
                        strData = strData.replace("RECORD_ID", permit.getAgencyId() + "-" + Common.recordId);
                        // Both the scheduled start and the desired half of the day are fixed to
                        // AM.
                        strData = strData.replace("SCHEDULESTARTAMPM", "AM");
                        strData = strData.replace("TYPEID", strType);
                        strData = strData.replace("DESIREDAMPM", "AM");

                        String autoAssign = "";
                        try {
                            // Only the exact string "YES" maps to "Y"; "yes" or any other value
                            // maps to "N". If the getter returns null, equals throws, the catch
                            // logs it, and autoAssign stays empty, so the field is sent as an
                            // empty string.
                            if (Common.recordTypes.get(0).getV4IsAutoAssign().equals("YES")) {
                                autoAssign = "Y";
                            } else {
                                autoAssign = "N";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        strData = strData.replace("AUTOASSIGN", autoAssign);
                        // The body is encoded as UTF-8, so non-ASCII names and comments reach the
                        // server intact.
                        StringEntity stringEntity = new StringEntity(strData, "UTF-8");
                        httpPost.setEntity(stringEntity);

                        // execute blocks until the server answers, which is one reason the whole
                        // request runs off the UI thread.
                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        HttpEntity httpEntity = httpResponse.getEntity();
                        // The response is read line by line with a newline appended to each line.
                        // A failure mid-read keeps whatever was read so far, and the stream is
                        // closed in finally either way.
                        InputStream is = httpEntity.getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        StringBuilder builder = new StringBuilder();
                        String line;
                        try {
                            while ((line = reader.readLine()) != null) {
                                builder.append(line + "\n");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        final String strJson = builder.toString();

                        try {

                            // An empty or non-JSON body, such as an HTML error page, makes this
                            // constructor throw, and the catch reports it as parsingError.
                            JSONObject jsonObjInside = new JSONObject(strJson);

                            // A body holding a "code" key is treated as an error envelope: status
                            // 401 sets tokenExpired and 500 sets unAuthorized. Any other status,
                            // such as 404, sets neither, so the runnable falls through to its
                            // postedSuccessfully check. A missing status makes getInt throw and
                            // sets parsingError.
                            if (jsonObjInside.has("code")) {
                                if (jsonObjInside.getInt("status") == 401) {
                                    errorReport.tokenExpired = true;
                                } else {
                                    if (jsonObjInside.getInt("status") == 500) {
                                        errorReport.unAuthorized = true;
                                    }
                                }
                            } else {

                                // Success means the body has a result object with a recordId
                                // object inside. getJSONObject throws when either is missing or
                                // not an object, and the catch turns that into parsingError.
                                JSONObject jsSuccessStatus = jsonObjInside.getJSONObject("result");
                                jsSuccessStatus = jsSuccessStatus.getJSONObject("recordId");

                                if (jsSuccessStatus != null) {
                                    errorReport.postedSuccessfully = true;
                                } else {
                                    errorReport.postedSuccessfully = false;
                                }
                            }
                        } catch (Exception e) {
                            errorReport.parsingError = true;
                        }


                    } catch (ConnectTimeoutException ce) {
                        // Any other exception in the block is reported as parsingError, for
                        // example an empty Common.recordTypes at get(0), an invalid URL or a
                        // socket read timeout.
                        errorReport.timeout = true;
                    } catch (Exception ce) {
                        errorReport.parsingError = true;
                    }
                } else {
                    errorReport.internetWorking = false;
                }
                // post result to main thread
                handler.post(runnable);
            }
        };
        // The worker starts here and the method returns; every result arrives through
        // handler.post.
        thread.start();
    }

    /**
     * Reschedules the inspection named by inspectionId with an HTTP PUT. Without a stored token
     * for the permit's agency, it starts the login instead, hands it the progress dialog and
     * returns; the login's TASK_AGENCY_LOGIN completion reruns the date gate, which calls this
     * method again. The permit parameter shadows the static field, so the token lookup, the body
     * and any re-login all use the permit the caller passed.
     */
    public void reScheduleInspection(final Task taskListener, final Permit permit) {

        String authorization = Common.agencyUserDetail.get(permit.getAgencyId());
        if (authorization == null) {
            CommunicationModule comm = new CommunicationModule();
            comm.loadAgencyLogin(this, this, Constants.TASK_AGENCY_LOGIN, progressDialog, permit.getAgencyId());
            return;
        }

        final Handler handler = new Handler();
        final ErrorReport errorReport = new ErrorReport();

        final Runnable runnable = new Runnable() {


            @Override
            public void run() {

                // The reschedule extra of the launching intent chooses between the reschedule and
                // schedule wording of each message. It is read here on the UI thread and again in
                // the worker.
                boolean isReschedule = getIntent().getExtras().getBoolean(Constants
                        .EXTRA_RESCHEDULE);

                if (!errorReport.internetWorking) {
                    progressDialog.dismiss();
                    Toast.makeText(ActivitySubmitPermitInspection.this,
                            getString(R.string.txt_error_internet), Toast.LENGTH_LONG)
                            .show();
                } else {
                    if (errorReport.parsingError) {
                        progressDialog.dismiss();

                        if (isReschedule) {
                            Toast.makeText(
                                    ActivitySubmitPermitInspection.this,
                                    getString(R.string
                                            .txt_error_parse_reschedule),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(
                                    ActivitySubmitPermitInspection.this,
                                    getString(R.string.txt_error_parse), Toast.LENGTH_LONG).show();
                        }
                    } else {

                        if (errorReport.timeout) {
                            progressDialog.dismiss();
                            if (isReschedule) {
                                Toast.makeText(
                                        ActivitySubmitPermitInspection.this,
                                        getString(R.string
                                                .txt_error_timeout_reschedule),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(
                                        ActivitySubmitPermitInspection.this,
                                        getString(R.string.txt_error_timeout), Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else if (errorReport.unAuthorized) {
                            progressDialog.dismiss();
                            if (isReschedule) {
                                Toast.makeText(
                                        ActivitySubmitPermitInspection.this,
                                        getString(R.string.txt_error_unAuthorized_reschedule),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(
                                        ActivitySubmitPermitInspection.this,
                                        getString(R.string.txt_error_unAuthorized), Toast.LENGTH_LONG).show();
                            }
                        } else if (errorReport.tokenExpired) {
                            // Dismissing and then showing the same dialog keeps a spinner on
                            // screen while the login runs, since no dialog is passed to the login.
                            progressDialog.dismiss();
                            progressDialog.show();

                            CommunicationModule comm = new CommunicationModule();
                            comm.loadAgencyLogin(ActivitySubmitPermitInspection.this,
                                    ActivitySubmitPermitInspection.this, Constants.TASK_AGENCY_LOGIN, null,
                                    permit.getAgencyId());

                        } else {
                            if (!errorReport.postedSuccessfully) {
                                progressDialog.dismiss();

                                if (isReschedule) {
                                    displayAlert(getString(R.string.txt_error_parse_reschedule));
                                } else {
                                    displayAlert(getString(R.string.txt_error_parse));
                                }
                            } else {
                                // Success passes TASK_INSPECTION_RESCHEDULED to the listener,
                                // which advances Common.recordTypes or shows the final dialog.
                                if (errorReport.postedSuccessfully) {
                                    taskListener
                                            .onTaskComplete(
                                                    Constants.TASK_INSPECTION_RESCHEDULED,
                                                    errorReport);
                                }
                            }
                        }
                    }
                }
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                if (Common
                        .isInternetConnectionAvailable(ActivitySubmitPermitInspection.this)) {

                    try {

                        boolean isReschedule = getIntent().getExtras().getBoolean(Constants
                                .EXTRA_RESCHEDULE);

                        // When rescheduling, inspectionId takes the inspection id passed in from
                        // the date screen. Otherwise it takes the first record type's inspection
                        // id, and that type's id is stored for the type field below. Any earlier
                        // value of inspectionId is overwritten.
                        if (isReschedule) {
                            inspectionId = ActivityAvailableInspectionDate.recordId;
                        } else {
                            inspectionId = Common.recordTypes.get(0).getInspectionID();
                            ActivityAvailableInspectionDate.inspectionTypeId = Common.recordTypes.get(0).getId();
                        }

                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(Constants.URL);
                        stringBuilder
                                .append(Constants.URL_SUBMIT_PERMIT_INSPECTION);
                        stringBuilder.append("/");
                        stringBuilder.append(inspectionId); //_inspection_id
                        stringBuilder.append("/");
                        stringBuilder.append("reschedule");
                        stringBuilder.append("?lang=");
                        stringBuilder.append(Common.lang);

                        String strURL = stringBuilder.toString();
                        strURL = strURL.replaceAll(" ", "%20");

                        // Only the last dash-separated segment of inspectionId goes into the path:
                        // "AG-17-9001" gives Constants.URL + "v4/inspections/9001/reschedule".
                        String[] strId = inspectionId.split("-");
                        String strLastId = strId[strId.length - 1];

                        strURL = Constants.URL + "v4/inspections/" + strLastId + "/reschedule";

                        HttpClient httpClient = new DefaultHttpClient();
                        HttpPut httpPut = new HttpPut(strURL);

                        HttpConnectionParams.setSoTimeout(httpClient.getParams(),
                                Constants.TIMEOUT_VALUE);
                        HttpConnectionParams.setConnectionTimeout(
                                httpClient.getParams(), Constants.TIMEOUT_VALUE);

                        // Set Header Fields
                        httpPut.setHeader("Content-Type",
                                "application/json");
                        // Unlike the create request, this one asks for a JSON response only.
                        httpPut.setHeader("Accept",
                                "application/json");
                        httpPut.setHeader("x-accela-appid",
                                Constants.ACCELA_AGENCY_APPID);


                        httpPut.setHeader("Authorization",
                                Common.agencyUserDetail.get(permit.getAgencyId()));

                        String string = "{\"rescheduleInspection\":{\"inspectionTypeId\": \"" + ActivityAvailableInspectionDate.inspectionTypeId + "\",\"recordId\": \"" +
                                inspectionId + "\",\"scheduleDate\": \"" +
                                Common.scheduledDate + "\",\"contactFirstName\": \"" + editTextContactName
                                .getText()
                                .toString() + "\",\"contactPhoneNumber\": \"" + editTextPhoneNumber.getText()
                                .toString()
                                + "\",\"scheduleNotes\": \"" + editTextComments.getText().toString() + "\"," +
                                "\"contactName\": \"" + editTextContactName.getText().toString() + "\"," +
                                "\"requestorPhoneNumber\": \"" + editTextPhoneNumber.getText().toString() + "\"" +
                                "}}";


                        // The type id is the last segment of
                        // ActivityAvailableInspectionDate.inspectionTypeId. The non-reschedule
                        // branch above has just set that field from the head record type; when
                        // rescheduling it keeps its current value.
                        String[] str = ActivityAvailableInspectionDate.inspectionTypeId.split("-");
                        final String strType = str[str.length - 1];

                        string = "{\"requestComment\" : \"REQUESTCOMMENT\",\"requestorPhone\" : " +
                                "\"REQUESTOR_PHONE\",\"contact\" : {\"firstName\" : \"FIRSTNAME\",\"phone1\" : \"PHONE\"},\"scheduleDate\" : \"SCHEDULE_DATE\"," +
                                "\"requestDate\" :\"REQUEST_DATE\",\"recordId\" : {\"id\" : \"RECORD_ID\"},\"scheduleStartAMPM\" : \"SCHEDULESTARTAMPM\"," +
                                "\"type\" : {\"id\" : \"TYPEID\"},\"desiredAMPM\" : \"DESIREDAMPM\",\"isAutoAssign\" : \"AUTOASSIGN\"}";

                        String strData = string;
                        strData = strData.replace("FIRSTNAME", jsonEscape(editTextContactName.getText().toString()));
                        // As in the create request, REQUESTOR_PHONE is replaced before PHONE, so
                        // the shorter token cannot split the longer one.
                        strData = strData.replace("REQUESTOR_PHONE", jsonEscape(editTextPhoneNumber.getText().toString()));
                        strData = strData.replace("PHONE", jsonEscape(editTextPhoneNumber.getText().toString()));
                        strData = strData.replace("REQUESTCOMMENT", jsonEscape(editTextComments.getText().toString()));
                        strData = strData.replace("SCHEDULE_DATE", Common.scheduledDate);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        strData = strData.replace("REQUEST_DATE", sdf.format(Calendar.getInstance().getTime()));
                        // Here the record id is built from the permit's own id rather than from
                        // Common.recordId: agency "AG" and permit "17" give "AG-17".
                        strData = strData.replace("RECORD_ID", permit.getAgencyId() + "-" + permit.getId());
                        strData = strData.replace("SCHEDULESTARTAMPM", "AM");
                        strData = strData.replace("TYPEID", strType);
                        strData = strData.replace("DESIREDAMPM", "AM");

                        String autoAssign = "";
                        try {
                            // The auto-assign flag still comes from the head record type. Exactly
                            // "YES" maps to "Y", any other value maps to "N", and a null leaves it
                            // empty.
                            if (Common.recordTypes.get(0).getV4IsAutoAssign().equals("YES")) {
                                autoAssign = "Y";
                            } else {
                                autoAssign = "N";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        strData = strData.replace("AUTOASSIGN", autoAssign);
                        StringEntity stringEntity = new StringEntity(strData, "UTF-8");
                        httpPut.setEntity(stringEntity);

                        // The PUT carries only the JSON body, and its response is read the same
                        // way as the create response.
                        HttpResponse httpResponse = httpClient.execute(httpPut);
                        HttpEntity httpEntity = httpResponse.getEntity();
                        InputStream is = httpEntity.getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        StringBuilder builder = new StringBuilder();
                        String line;
                        try {
                            while ((line = reader.readLine()) != null) {
                                builder.append(line + "\n");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        final String strJson = builder.toString();

                        try {

                            // Responses are classified as in doSubmitInspection. An envelope with
                            // a code and status 401 or 500 sets tokenExpired or unAuthorized, and
                            // a result.recordId object marks success.
                            JSONObject jsonObjInside = new JSONObject(strJson);

                            if (jsonObjInside.has("code")) {
                                if (jsonObjInside.getInt("status") == 401) {
                                    errorReport.tokenExpired = true;
                                } else {
                                    if (jsonObjInside.getInt("status") == 500) {
                                        errorReport.unAuthorized = true;
                                    }
                                }
                            } else {

                                JSONObject jsSuccessStatus = jsonObjInside.getJSONObject("result");
                                jsSuccessStatus = jsSuccessStatus.getJSONObject("recordId");

                                if (jsSuccessStatus != null) {
                                    errorReport.postedSuccessfully = true;
                                } else {
                                    errorReport.postedSuccessfully = false;
                                }
                            }
                        } catch (Exception e) {
                            errorReport.parsingError = true;
                        }
                    } catch (ConnectTimeoutException ce) {
                        // Only a failed connect counts as a timeout. A null inspectionId at split,
                        // or any other exception, is reported as parsingError.
                        errorReport.timeout = true;
                    } catch (Exception ce) {
                        errorReport.parsingError = true;
                    }
                } else {
                    errorReport.internetWorking = false;
                }

                // post result to main thread
                handler.post(runnable);
            }
        };
        thread.start();
    }

    /**
     * Date gate for requests from a permit row. scheduledDate is compared as text with today's
     * date in yyyy-MM-dd form, so only an exact match counts as today. A passing request creates
     * an inspection when the head record type has an empty inspection id and reschedules it
     * otherwise. When the list is empty, no request is started.
     */
    private void validateCurrentDate(String scheduledDate) {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = sdf.format(cal.getTime());

        if (scheduledDate.compareTo(currentDate) == 0) {

            Calendar calInside = Calendar.getInstance();
            // HOUR_OF_DAY runs from 0 to 23, so hour <= 7 means any time before 8:00. At 07:59 the
            // hour is 7 and the request goes ahead; at 08:00 it is 8 and the time-elapsed alert
            // appears.
            int hour = calInside.get(Calendar.HOUR_OF_DAY);

            boolean isSafeToSubmit = hour <= 7;

            if (isSafeToSubmit) {
                if (Common.recordTypes.size() > 0) {
                    if (Common.recordTypes.get(0).getInspectionID().equals("")) {
                        doSubmitInspection(this);
                    } else {
                        reScheduleInspection(this, permit);
                    }
                }
            } else {
                progressDialog.dismiss();
                displayAlert(getString(R.string.txt_msg_timeelapsed));
            }
        } else {
            if (Common.recordTypes.size() > 0) {
                if (Common.recordTypes.get(0).getInspectionID().equals("")) {
                    doSubmitInspection(this);
                } else {
                    reScheduleInspection(this, permit);
                }
            }
        }
    }

    /**
     * Date gate for requests from an inspection row, which always reschedule. Same-day requests
     * pass through 8:30 inclusive: at 8:30 the hour is 8 and the minute is not over 30, so the
     * final else allows it, while 8:31 and 9:00 are refused. A date that differs from today as
     * text always passes.
     */
    private void validateTimeToCancelOrReschedule(String scheduledDate) {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = sdf.format(cal.getTime());

        boolean isSafeToSubmit = false;
        if (scheduledDate.compareTo(currentDate) == 0) {
            // same day requests are only allowed up to 8:30
            if ((cal.get(Calendar.HOUR_OF_DAY) == 8) && (cal.get(Calendar.MINUTE)) > 30) {
                isSafeToSubmit = false;
            } else if ((cal.get(Calendar.HOUR_OF_DAY) > 8)) {
                isSafeToSubmit = false;
            } else {
                isSafeToSubmit = true;
            }
        } else {
            isSafeToSubmit = true;
        }

        if (isSafeToSubmit) {
            reScheduleInspection(this, permit);
        } else {
            // On refusal the spinner is closed before the alert, so the user can edit and tap
            // again.
            progressDialog.dismiss();
            displayAlert(getString(R.string.txt_msg_timeelapsed));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation just finishes the activity. The method returns false even when it handled
        // the item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    /**
     * Central continuation point for every asynchronous step. The record-type chain keeps one
     * request in flight at a time: each submitted or rescheduled result removes the head of
     * Common.recordTypes and starts the request for the new head, so three types give three
     * sequential calls and one final dialog. The first two task checks are separate ifs, but any
     * task id matches at most one of them.
     */
    @Override
    public void onTaskComplete(int taskId, ErrorReport errorReport) {
        if (taskId == Constants.TASK_INSPECTION_SUBMITTED) {
            // The head entry is the one just processed; removing it makes the next type the head
            // that the request methods read with get(0).
            Common.recordTypes.remove(0);
            if (Common.recordTypes.size() > 0) {
                if (Common.recordTypes.get(0).getInspectionID().equals("")) {
                    doSubmitInspection(this);
                } else {
                    reScheduleInspection(this, permit);
                }

            } else {

                // The last entry is done, so the spinner closes and a final confirmation is shown.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                String message;

                if (Common.recordTypes != null) {
                    message = getString(R.string.txt_msg_inspectionscheduled);
                } else {
                    message = getString(R.string.txt_msg_inspectionrescheduled);
                }

                // Setting the list to null marks the batch as finished; a reschedule result that
                // arrives later takes the early branch below.
                Common.recordTypes = null;
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ActivitySubmitPermitInspection.this);
                builder.setMessage(message);

                builder.setPositiveButton(getString(R.string.txt_msg_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag is set and the screen closed only when OK is pressed.
                                // The dialog is cancelable, so dismissing it with back leaves this
                                // screen open and the flag unchanged.
                                rescheduled = true;
                                finish();
                            }
                        });
                builder.setCancelable(true);
                builder.show();

            }
        }

        if (taskId == Constants.TASK_INSPECTION_RESCHEDULED) {

            // A reschedule result that arrives after the list was cleared shows the rescheduled
            // confirmation at once and returns without touching the list.
            if (Common.recordTypes == null) {
                String message;

                if (Common.recordTypes != null) {
                    message = getString(R.string.txt_msg_inspectionscheduled);
                } else {
                    message = getString(R.string.txt_msg_inspectionrescheduled);
                }

                Common.recordTypes = null;
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ActivitySubmitPermitInspection.this);
                builder.setMessage(message);

                builder.setPositiveButton(getString(R.string.txt_msg_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rescheduled = true;
                                finish();
                            }
                        });
                builder.setCancelable(true);
                builder.show();
                return;
            }

            // As for a submitted result, the finished head is removed, and the next entry is
            // created or rescheduled according to its inspection id.
            Common.recordTypes.remove(0);
            if (Common.recordTypes.size() > 0) {
                if (Common.recordTypes.get(0).getInspectionID().equals("")) {
                    doSubmitInspection(this);
                } else {
                    reScheduleInspection(this, permit);
                }
            } else {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                String message;

                // A batch from the permit row reports it scheduled, a reschedule from the
                // inspection row reports it rescheduled.
                if (ActivityAvailableInspectionDate.inspType == Common.INSP_TYPE_DATE.PERMIT) {
                    message = getString(R.string.txt_msg_inspectionscheduled);
                } else {
                    message = getString(R.string.txt_msg_inspectionrescheduled);
                }

                Common.recordTypes = null;
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ActivitySubmitPermitInspection.this);
                builder.setMessage(message);

                builder.setPositiveButton(getString(R.string.txt_msg_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rescheduled = true;
                                finish();
                            }
                        });
                builder.setCancelable(true);
                builder.show();

            }
        }

        // After a login, the same date gate as in submit() runs again, so the retry restarts from
        // the current head of the list.
        if (taskId == Constants.TASK_AGENCY_LOGIN) {

            if (ActivityAvailableInspectionDate.inspType == Common.INSP_TYPE_DATE.INSPECTION) {
                validateTimeToCancelOrReschedule(Common.scheduledDate);
            } else {
                validateCurrentDate(Common.scheduledDate);
            }

        } else if (taskId == Constants.TASK_PENDING_INSPECTIONS) {

            // A null inspectionId means the lookup failed. A non-empty value is the id of a found
            // inspection, which is then rescheduled. An empty value moves on to the next step.
            if (inspectionId == null) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                displayAlert(Constants.strErrorParse);

            } else {
                if (inspectionId.length() > 0) {
                    validateTimeToCancelOrReschedule(Common.scheduledDate);
                } else {
                    // The search result returns as TASK_INSPECTION_ALREADY_SCHEDULED and is
                    // handled by the branch below.
                    inspectionAlreadyScheduled(this, Constants.TASK_INSPECTION_ALREADY_SCHEDULED);
                }
            }

        } else if (taskId == Constants.TASK_INSPECTION_ALREADY_SCHEDULED) {

            // The same three-way test follows the search. Null reports the error, a found id goes
            // through the 8:30 gate to a reschedule, and an empty id leads directly to creating a
            // new inspection.
            if (inspectionId == null) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                displayAlert(Constants.strErrorParse);

            } else {
                if (inspectionId.length() > 0) {
                    validateTimeToCancelOrReschedule(Common.scheduledDate);
                } else {
                    doSubmitInspection(this);
                }
            }
        }
    }

    /**
     * Public entry into the lookup chain: a pending lookup, then a search, then a create or a
     * reschedule. Without a stored token it logs in and returns, and TASK_AGENCY_LOGIN then
     * continues with the date gate rather than with the lookup.
     */
    public void submitInspection(final Permit permit) {

        String authorization = Common.agencyUserDetail.get(permit.getAgencyId());
        if (authorization == null) {
            CommunicationModule comm = new CommunicationModule();
            comm.loadAgencyLogin(this, this, Constants.TASK_AGENCY_LOGIN, progressDialog, permit.getAgencyId());
            return;
        }

        // The lookup compares pending inspections with the head record type's id and reports
        // TASK_PENDING_INSPECTIONS to this activity.
        inspectionAlreadyPending(Common.recordId, Common.recordTypes.get(0).getId(), Common.agencyUserDetail.get(permit.getAgencyId())
                , this, Constants.TASK_PENDING_INSPECTIONS);
    }

    /**
     * This sets inspectionId to the id of a PENDING inspection whose type id matches inspectionTypeId,
     * ignoring case. On failure it sets inspectionId to null and only closes the dialog. An
     * expired token is not checked here, so it reaches the listener the same way a success does.
     */
    private void inspectionAlreadyPending(final String recordId, final String inspectionTypeId,
                                          final String authorization, final Task taskListener,
                                          final int task) {

        final Handler handler = new Handler();
        final ErrorReport errorReport = new ErrorReport();

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {

                if (!errorReport.internetWorking) {
                    inspectionId = null;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else {
                    if (errorReport.parsingError) {
                        inspectionId = null;
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    } else {
                        if (errorReport.timeout) {
                            inspectionId = null;
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        } else if (errorReport.unAuthorized) {
                            inspectionId = null;
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        } else {
                            // A normal result reaches onTaskComplete with the given task, and
                            // inspectionId then holds the match, or its earlier value if nothing
                            // matched.
                            taskListener.onTaskComplete(task, errorReport);
                        }
                    }
                }
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                if (Common.isInternetConnectionAvailable(ActivitySubmitPermitInspection.this)) {

                    try {

                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(Constants.URL);
                        stringBuilder.append(Constants.URL_ALREADY_PENDING_INSPECTION);

                        String strURL = stringBuilder.toString();

                        // The URL template holds a run of underscores, which is replaced with the
                        // permit id before spaces are encoded as %20.
                        strURL = strURL.replace("_____",
                                permit.getId());
                        strURL = strURL.replaceAll(" ", "%20");

                        // Connect to the URL using java's native library
                        URL url = new URL(strURL);

                        // This lookup goes through URLConnection rather than HttpClient. The cast
                        // below requires an http or https URL.
                        URLConnection conn = url.openConnection();

                        // Set header fields
                        conn.setRequestProperty("x-accela-appid",
                                Constants.ACCELA_AGENCY_APPID);
                        conn.setRequestProperty("Authorization",
                                Common.agencyUserDetail.get(permit.getAgencyId()));
                        conn.setRequestProperty("Content-Type",
                                "application/json");
                        conn.setRequestProperty("Accept",
                                "application/json");

                        // Common.validateHeaderFields takes the connection and returns the stream
                        // that the body is read from.
                        InputStream is = Common.validateHeaderFields((HttpURLConnection) conn);

                        BufferedInputStream bis = new BufferedInputStream(is);
                        // Bytes are read one at a time through a buffered stream into a
                        // ByteArrayBuffer that starts at 400 bytes and grows as needed. They are
                        // then decoded with the platform default charset.
                        ByteArrayBuffer buffer = new ByteArrayBuffer(400);
                        int current = 0;
                        while ((current = bis.read()) != -1) {
                            buffer.append((byte) current);
                        }

                        String strJson = new String(buffer.toByteArray());

                        try {
                            JSONObject jsonObjInside = new JSONObject(strJson);

                            if (jsonObjInside.has("code")) {
                                if (jsonObjInside.getInt("status") == 401) {
                                    errorReport.tokenExpired = true;
                                } else {
                                    if (jsonObjInside.getInt("status") == 500) {
                                        errorReport.unAuthorized = true;
                                    }
                                }
                            } else {

                                JSONArray jsonArray = jsonObjInside
                                        .getJSONArray("inspections");
                                // Every inspection in the array is checked. One matches when its
                                // type id equals inspectionTypeId ignoring case and its status
                                // type is PENDING. A later match overwrites an earlier one, so
                                // with pending ids 10 and 11 of the same type inspectionId ends as
                                // 11. A missing type, status or id field throws and sets
                                // parsingError.
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray
                                                .getJSONObject(i);

                                        String checkInspectionTypeId = jsonObject
                                                .getJSONObject("type")
                                                .getString("id");
                                        if (checkInspectionTypeId != null) {
                                            if (checkInspectionTypeId
                                                    .equalsIgnoreCase(inspectionTypeId)) {

                                                String status = jsonObject
                                                        .getJSONObject("status")
                                                        .getString("type");

                                                if (status != null) {
                                                    if (status
                                                            .equalsIgnoreCase("PENDING")) {
                                                        inspectionId = jsonObject
                                                                .getString("id");
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            errorReport.parsingError = true;
                        }
                    } catch (ConnectTimeoutException ce) {
                        errorReport.timeout = true;
                    } catch (Exception ce) {
                        errorReport.parsingError = true;
                    }
                } else {
                    errorReport.internetWorking = false;
                }

                // post result to main thread
                handler.post(runnable);
            }
        };
        thread.start();
    }

    /**
     * This searches inspections filtered by the permit id and the first record type's id. The
     * first entry that has an id sets inspectionId. An empty result leaves inspectionId unchanged.
     */
    private void inspectionAlreadyScheduled(final Task taskListener, final int task) {
        final Handler handler = new Handler();
        final ErrorReport errorReport = new ErrorReport();

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // Failures here show a toast and set inspectionId to null, but never call the
                // listener, so the chain stops at this point.
                if (!errorReport.internetWorking) {
                    inspectionId = null;
                    Toast.makeText(ActivitySubmitPermitInspection.this,
                            getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
                } else {
                    if (errorReport.parsingError) {
                        inspectionId = null;
                        Toast.makeText(ActivitySubmitPermitInspection.this,
                                getString(R.string.txt_error_parse), Toast.LENGTH_LONG).show();
                    } else {
                        if (errorReport.timeout) {
                            inspectionId = null;
                            Toast.makeText(ActivitySubmitPermitInspection.this,
                                    getString(R.string.txt_error_timeout), Toast.LENGTH_LONG).show();
                        } else if (errorReport.unAuthorized) {
                            inspectionId = null;
                            Toast.makeText(ActivitySubmitPermitInspection.this,
                                    getString(R.string.txt_error_unAuthorized), Toast.LENGTH_LONG)
                                    .show();
                        } else if (errorReport.tokenExpired) {

                            // On an expired token, a new progress dialog is stored in the field
                            // and handed to the login. The login's TASK_AGENCY_LOGIN completion
                            // then reruns the date gate.
                            progressDialog = ProgressDialog.show(
                                    ActivitySubmitPermitInspection.this,
                                    getString(R.string.txt_loading), getString(R.string.txt_pleasewait), true, false);
                            CommunicationModule comm = new CommunicationModule();
                            comm.loadAgencyLogin(ActivitySubmitPermitInspection.this,
                                    ActivitySubmitPermitInspection.this, Constants.TASK_AGENCY_LOGIN, progressDialog,
                                    permit.getAgencyId());

                        } else {
                            // Both a match and an empty result call the listener, and
                            // TASK_INSPECTION_ALREADY_SCHEDULED then reads inspectionId.
                            taskListener.onTaskComplete(task, errorReport);
                        }
                    }
                }
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                if (Common.isInternetConnectionAvailable(ActivitySubmitPermitInspection.this)) {

                    try {

                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(Constants.URL);
                        stringBuilder.append(Constants.URL_SEARCH_INSPECTION);
                        String strURL = stringBuilder.toString();
                        strURL = strURL.replaceAll(" ", "%20");

                        // Create a new HttpClient and Post Header
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpPost httpPost = new HttpPost(strURL);

                        HttpConnectionParams.setSoTimeout(httpClient.getParams(),
                                Constants.TIMEOUT_VALUE);
                        HttpConnectionParams.setConnectionTimeout(
                                httpClient.getParams(), Constants.TIMEOUT_VALUE);

                        // Set Header Fields
                        httpPost.setHeader("Content-Type",
                                "application/json");
                        httpPost.setHeader("Accept",
                                "*/*");
                        httpPost.setHeader("x-accela-appid",
                                Constants.ACCELA_AGENCY_APPID);
                        httpPost.setHeader("Authorization",
                                Common.agencyUserDetail.get(permit.getAgencyId()));

                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                        nameValuePairs.add(new BasicNameValuePair("client_id", Constants.ACCELA_AGENCY_APPID));
                        nameValuePairs.add(new BasicNameValuePair("client_secret", Constants.ACCELA_AGENCY_APPSECRET));
                        nameValuePairs.add(new BasicNameValuePair("environment", Constants.ACCELA_ENVIRONMENT));
                        nameValuePairs.add(new BasicNameValuePair("username", Constants.ACCELA_GRANT_USERNAME));
                        nameValuePairs.add(new BasicNameValuePair("password", Constants.ACCELA_GRANT_PASSWORD));
                        nameValuePairs.add(new BasicNameValuePair("grant_type", Constants.ACCELA_GRANT_TYPE));
                        nameValuePairs.add(new BasicNameValuePair("scope", Constants.ACCELA_SCOPE));
                        nameValuePairs.add(new BasicNameValuePair("agency_name", Constants.ACCELA_AGENCY_NAME));
                        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                        // The body is {"filter":{"recordId":<permit id>,"types":[<head type
                        // id>]}}, built with JSONObject so the values are escaped.
                        JSONObject jsonObject = new JSONObject();
                        JSONObject childObject = new JSONObject();
                        childObject.put("recordId", permit.getId());

                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(Common.recordTypes.get(0).getId());

                        childObject.put("types", jsonArray);

                        jsonObject.put("filter", childObject);

                        JSONObject jsonObjectClone = new JSONObject(jsonObject.toString());
                        StringEntity stringEntity = new StringEntity(jsonObjectClone.toString(), "UTF-8");
                        httpPost.setEntity(stringEntity);

                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        HttpEntity httpEntity = httpResponse.getEntity();
                        InputStream is = httpEntity.getContent();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(is));
                        StringBuilder builder = new StringBuilder();
                        String line;
                        try {
                            while ((line = reader.readLine()) != null) {
                                builder.append(line + "\n");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // An empty or non-object body makes the parse below throw, which is
                        // reported as parsingError.
                        String strJson = builder.toString();
                        try {
                            JSONObject jsonObjInside = new JSONObject(strJson);

                            if (jsonObjInside.has("code")) {
                                if (jsonObjInside.getInt("status") == 401) {
                                    errorReport.tokenExpired = true;
                                } else {
                                    if (jsonObjInside.getInt("status") == 500) {
                                        errorReport.unAuthorized = true;
                                    }
                                }
                            } else {

                                JSONArray jsonArrayInspections = jsonObjInside
                                        .getJSONArray("inspections");
                                // The first inspection that has an id wins and the loop stops;
                                // entries without an id are skipped. An empty array sets
                                // errorReport.scheduled false and leaves inspectionId unchanged.
                                if (jsonArrayInspections.length() > 0) {
                                    for (int i = 0; i < jsonArrayInspections.length(); i++) {
                                        JSONObject jsonObjectInspection = jsonArrayInspections.getJSONObject(i);
                                        if (jsonObjectInspection.has("id")) {
                                            inspectionId = jsonObjectInspection.getString("id");
                                            break;
                                        }
                                    }
                                } else {
                                    errorReport.scheduled = false;
                                }
                            }
                        } catch (Exception e) {
                            errorReport.parsingError = true;
                        }
                    } catch (ConnectTimeoutException ce) {
                        errorReport.timeout = true;
                    } catch (Exception ce) {
                        errorReport.parsingError = true;
                    }
                } else {
                    errorReport.internetWorking = false;
                }

                // post result to main thread
                handler.post(runnable);
            }
        };
        // The search runs on this thread and the method returns at once, with the result delivered
        // through handler.post.
        thread.start();
    }
}
