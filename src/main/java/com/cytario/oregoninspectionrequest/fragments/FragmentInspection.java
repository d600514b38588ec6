/*
 * Lists the scheduled inspections of every permit and lets the user reschedule or cancel one. A
 * refresh walks FragmentPermit.permitManager one permit at a time with the static
 * inspectionCounter, asks Common to load each valid permit's inspections, and redraws the static
 * inspectionManagerDisplay after each answer. The reschedule and cancel buttons make sure there is
 * an agency token and the permit's conditions are loaded, then check whether scheduling is
 * allowed. Reschedule then loads inspection types and opens the date screen; cancel asks for
 * confirmation and sends a PUT request. Asynchronous steps report back through onTaskComplete by
 * task id, and positionInspection and selectionType carry the user's choice across them.
 */
package com.cytario.oregoninspectionrequest.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytario.oregoninspectionrequest.ActivityAvailableInspectionDate;
import com.cytario.oregoninspectionrequest.ActivitySubmitPermitInspection;
import com.cytario.oregoninspectionrequest.Common;
import com.cytario.oregoninspectionrequest.CommunicationModule;
import com.cytario.oregoninspectionrequest.ComparatorInspectionType;
import com.cytario.oregoninspectionrequest.ComparatorInspectionTypeNumberSort;
import com.cytario.oregoninspectionrequest.ComparatorInspectionTypePriority;
import com.cytario.oregoninspectionrequest.Constants;
import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.Task;
import com.cytario.oregoninspectionrequest.adapters.AdapterInspections;
import com.cytario.oregoninspectionrequest.datastructures.Category;
import com.cytario.oregoninspectionrequest.datastructures.CategoryManager;
import com.cytario.oregoninspectionrequest.datastructures.ErrorReport;
import com.cytario.oregoninspectionrequest.datastructures.Inspection;
import com.cytario.oregoninspectionrequest.datastructures.InspectionManager;
import com.cytario.oregoninspectionrequest.datastructures.Permit;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing Task lets CommunicationModule and Common calls that receive this fragment report
 * their results to onTaskComplete. Each flow tells its results apart by the task id it passed in.
 */
public class FragmentInspection extends Fragment implements Task {
    public static final String TAG = "FragmentInspection";
    private ProgressDialog progressDialog;
    private ListView listViewInspection;
    private AdapterInspections adapterInspection;
    private TextView textViewError;
    /**
     * Static, so every instance of this fragment shares it and it outlives the view. A refresh
     * clears it, and rows, the cancel URL and the reschedule setup all index into it by
     * positionInspection. Nothing in this class adds entries to it.
     */
    public static InspectionManager inspectionManagerDisplay = new InspectionManager();
    /**
     * Index into FragmentPermit.permitManager of the permit whose inspections are being fetched.
     * It moves forward only in fetchInspectionsForNextValidPermit and onTaskComplete, and it is
     * reset to 0 when a refresh starts or ends.
     */
    public static int inspectionCounter = 0;
    /**
     * Static banner shown while a refresh is running and hidden when the permit walk reaches its
     * end or fails.
     */
    public static RelativeLayout relativeLayoutRefresh;
    public Menu optionsMenu;
    private MenuItem refreshItem;
    /**
     * Starts as true, so the menu built in onCreateOptionsMenu shows the progress spinner until
     * the first refresh pass ends.
     */
    public boolean refreshing = true;
    /**
     * Row index chosen by the last reschedule or cancel tap. It stays set across the login,
     * conditions and cancel callbacks, which read it again instead of getting it passed along.
     */
    private int positionInspection = 0;
    private View.OnClickListener  clickListenerReschedule;
    private View.OnClickListener  clickListenerCancel;
    /**
     * Either "reschedule" or "cancel", set by the row listeners.
     * verifyInspectionReSchedulingOrCancellationAllowed reads it after any asynchronous loading to
     * decide which branch to take.
     */
    private String selectionType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The counter is static, so a new instance would otherwise continue from the permit where
        // an earlier instance stopped.
        inspectionCounter = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_inspection, null);

        // These views and the two listeners below must exist before displayInspectionRequest runs,
        // because it hands the listeners to each new adapter and toggles these views.
        listViewInspection = (ListView) view.findViewById(R.id.listViewInspections);
        textViewError = ((TextView) view.findViewById(R.id.textViewInspectionError));
        relativeLayoutRefresh = (RelativeLayout) view.findViewById(R.id.relativeLayoutRefresh);


        // Handler for a row's reschedule button. It starts the chain token, then conditions, then
        // check, and stops at the first step that needs a network round trip. The rest of the
        // chain continues in onTaskComplete.
        clickListenerReschedule = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the row's position in inspectionManagerDisplay as an Integer. The
                // same number is also handed to Common.getPermitFromInspectionId to find the
                // permit.
                positionInspection = (Integer) v.getTag();
                final Permit permit = Common.getPermitFromInspectionId(positionInspection);
                selectionType = "reschedule";
                // Reschedule shows the dialog before branching. Later steps of this flow dismiss
                // it, for example when the schedule check fails or when the inspection types come
                // back.
                progressDialog = ProgressDialog.show(getActivity(), getString(R.string.txt_loading), getString(R.string.txt_pleasewait), true, false);

                // A null condition list means the permit's conditions have not been fetched yet.
                // They are loaded first, and the check then runs from onTaskComplete as
                // TASK_PERMIT_CONDITIONS. When a list is already present, the check runs at once.
                if (permit.getArrayListConditions() == null) {
                    if(Common.agencyUserDetail.get(permit.getAgencyId()) == null)
                    {
                        // There is no stored token for the permit's agency, so a login is started
                        // first. Its result arrives as TASK_AGENCY_LOGIN_PERMIT_CONDITIONS, which
                        // loads the conditions and continues the same chain.
                        new CommunicationModule().loadAgencyLogin(getActivity(), FragmentInspection.this, Constants.TASK_AGENCY_LOGIN_PERMIT_CONDITIONS, null, permit.getAgencyId());
                        return;
                    }
                    new CommunicationModule().loadConditionsOfRecordFromBackend(getActivity(), FragmentInspection.this, Constants.TASK_PERMIT_CONDITIONS, permit);
                }
                else
                {
                    verifyInspectionReSchedulingOrCancellationAllowed(permit);
                }
            }
        };

        // Handler for the cancel button. It follows the same token and conditions chain as
        // reschedule but ends at a confirmation alert instead of the date screen.
        clickListenerCancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positionInspection = (Integer) v.getTag();
                selectionType = "cancel";
                final Permit permit = Common.getPermitFromInspectionId(positionInspection);
                // Unlike reschedule, cancel shows the dialog only when the conditions still have
                // to be loaded. When they are present, the check dismisses any dialog and goes
                // straight to the confirmation alert.
                if (permit.getArrayListConditions() == null) {
                    progressDialog = ProgressDialog.show(getActivity(), getString(R.string.txt_loading), getString(R.string.txt_pleasewait), true, false);
                    if(Common.agencyUserDetail.get(permit.getAgencyId()) == null)
                    {
                        new CommunicationModule().loadAgencyLogin(getActivity(), FragmentInspection.this, Constants.TASK_AGENCY_LOGIN_PERMIT_CONDITIONS, null, permit.getAgencyId());
                        return;
                    }
                    new CommunicationModule().loadConditionsOfRecordFromBackend(getActivity(), FragmentInspection.this, Constants.TASK_PERMIT_CONDITIONS, permit);
                }
                else
                {
                    verifyInspectionReSchedulingOrCancellationAllowed(permit);
                }
            }
        };

        return view;
    }

    /**
     * Rebuilds the list from inspectionManagerDisplay. It runs after each permit's inspections
     * arrive, so the list grows permit by permit during a refresh. If the manager is null, nothing
     * changes.
     */
    public void displayInspectionRequest() {
        if (inspectionManagerDisplay != null) {
            if (inspectionManagerDisplay.getSize() > 0) {
                // A new adapter resets the scroll position, so the first visible row is saved here
                // and restored after setAdapter. For example, if row 7 was at the top before, it
                // is put back at the top with offset 0.
                int index = listViewInspection.getFirstVisiblePosition();
                // Once the fragment is detached, an adapter cannot be built without an Activity,
                // so the redraw is skipped.
                if (getActivity() == null) return;
                adapterInspection = new AdapterInspections(getActivity(), R.layout.row_inspection, inspectionManagerDisplay, clickListenerReschedule, clickListenerCancel);
                listViewInspection.setAdapter(adapterInspection);
                adapterInspection.notifyDataSetChanged();
                listViewInspection.setVisibility(View.VISIBLE);
                textViewError.setVisibility(View.GONE);
                listViewInspection.setSelectionFromTop(index, 0);
            } else {
                // With no inspections, the list is hidden and the "nothing found" text takes its
                // place.
                listViewInspection.setVisibility(View.GONE);
                textViewError.setVisibility(View.VISIBLE);
                textViewError.setText(getString(R.string.txt_msg_nolistfound));
            }
        }
    }

    /**
     * Fills inspectionTypeManager with the permit's inspection types on a worker thread. With no
     * stored agency token, or a refused one, it starts a login and returns without calling task.
     * That login result arrives here as TASK_AGENCY_LOGIN_PERMIT_CONDITIONS, which reloads the
     * conditions and runs the check, and so this load, again.
     */
    private void loadInspectionsFromBackend(final Permit permit, final CategoryManager inspectionTypeManager, final Task task) {
        if(Common.agencyUserDetail.get(permit.getAgencyId()) == null)
        {
            new CommunicationModule().loadAgencyLogin(getActivity(), this, Constants.TASK_AGENCY_LOGIN_PERMIT_CONDITIONS, progressDialog, permit.getAgencyId());
            return;
        }

        // The Handler binds to the looper of the thread calling this method. The worker thread
        // posts the runnable through it, so the toasts and the task callback run there and not on
        // the worker.
        final Handler handler = new Handler();
        // Written only by the worker thread and read by the runnable after handler.post. Each flag
        // marks one failure kind, and the runnable checks them in a fixed order, so the first flag
        // set decides the message.
        final ErrorReport errorReport = new ErrorReport();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!errorReport.internetWorking) {
                    if(progressDialog != null) progressDialog.dismiss();
                    Toast.makeText(getContext(), getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
                } else if (errorReport.parsingError) {
                    if(progressDialog != null) progressDialog.dismiss();
                    Toast.makeText(getContext(), getString(R.string.txt_error_parse), Toast.LENGTH_LONG).show();
                } else if (errorReport.timeout) {
                    if(progressDialog != null) progressDialog.dismiss();
                    Toast.makeText(getContext(), getString(R.string.txt_error_timeout), Toast.LENGTH_LONG).show();
                } else if (errorReport.tokenExpired) {
                    new CommunicationModule().loadAgencyLogin(getActivity(), FragmentInspection.this, Constants.TASK_AGENCY_LOGIN_PERMIT_CONDITIONS, progressDialog, permit.getAgencyId());
                    return;
                } else if (errorReport.unAuthorized) {
                    if(progressDialog != null) progressDialog.dismiss();
                    Toast.makeText(getActivity(), getString(R.string.txt_error_unAuthorized), Toast.LENGTH_LONG).show();
                }
                // Except after a re-login, task always gets a fresh ErrorReport, not errorReport,
                // whatever happened above. Failures show only through the toasts here.
                task.onTaskComplete(0, new ErrorReport());

            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // check internet connection
                if (Common.isInternetConnectionAvailable(getActivity())) {
                    try
                    {
                        // URL Connection
                        String url = Constants.URL + Constants.URL_INSPECTION_TYPE;
                        // The placeholder in the inspection-type URL template is replaced with the
                        // permit id, and spaces are then encoded as %20. No other characters are
                        // escaped.
                        url = url.replace("_____", permit.getId());

                        // call URL
                        url = url.replaceAll(" ", "%20");
                        URL Url = new URL(url);

                        URLConnection urlConnection = Url.openConnection();
                        // request headers
                        urlConnection.setRequestProperty("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
                        // The stored per-agency token is sent as the Authorization header. It
                        // comes from the same map that was checked for null before the thread
                        // started.
                        urlConnection.setRequestProperty("Authorization", Common.agencyUserDetail.get(permit.getAgencyId()));
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");
                        // Common.validateHeaderFields supplies the stream to read. Anything it
                        // throws is caught below: ConnectTimeoutException sets timeout, and
                        // everything else counts as a parsing error.
                        InputStream inputStream = Common.validateHeaderFields((HttpURLConnection) urlConnection);

                        BufferedInputStream in = new BufferedInputStream(inputStream);
                        // The body is read one byte at a time into a growable buffer whose initial
                        // size is 400. The bytes are then decoded with the platform default
                        // charset.
                        ByteArrayBuffer baf = new ByteArrayBuffer(400);
                        int current = 0;
                        while ((current = in.read()) != -1) {
                            baf.append((byte) current);
                        }
                        String result = new String(baf.toByteArray());

                        try
                        {
                            // parse the Json
                            JSONObject jsonObject = new JSONObject(result);
                            // A "code" key marks an error body. Status 401 marks the token as
                            // expired and 500 sets unAuthorized. Any other status sets no flag, so
                            // the runnable reports nothing and no types are added. A body without
                            // "status" throws and becomes a parsing error.
                            if (jsonObject.has("code")) {
                                if (jsonObject.getInt("status") == 401) {
                                    errorReport.tokenExpired = true;
                                }
                                else if (jsonObject.getInt("status") == 500)
                                {
                                    errorReport.unAuthorized = true;
                                }
                            } else {
                                // Only the first element of "result" is read. If "result" or
                                // "inspectionTypes" is missing, the code throws and the whole
                                // response counts as a parsing error.
                                JSONArray jsonArrayInspectionTypes = jsonObject.getJSONArray("result").getJSONObject(0).getJSONArray("inspectionTypes");
                                if ((jsonArrayInspectionTypes != null) && (jsonArrayInspectionTypes.length() > 0)) {
                                    for (int jsonArrayCount = 0; jsonArrayCount < jsonArrayInspectionTypes.length(); jsonArrayCount++) {
                                        Common.InspectionTypeKind inspectionKind =
                                                Common.InspectionTypeKind.InspectionTypeNone;

                                        JSONObject jsonObjectInspectionType = jsonArrayInspectionTypes.getJSONObject(jsonArrayCount);
                                        // Types marked as not publicly visible ("N") are left out
                                        // entirely. A missing flag or any other value keeps the
                                        // type.
                                        if (jsonObjectInspectionType.has("publicVisible")) {
                                            if (jsonObjectInspectionType.getString("publicVisible").equals("N")) {
                                                continue;
                                            }
                                        }

                                        inspectionKind = Common.InspectionTypeKind.InspectionTypeOthersOrAdditional;
                                        // The category id is built from the encoded group, "-",
                                        // the encoded text, "-", and the raw id. Reschedule later
                                        // matches this against the inspection's type id, so both
                                        // must be built the same way.
                                        String id = Common.performAccelaEncoding(jsonObjectInspectionType.getString("group")) +
                                                "-" + Common.performAccelaEncoding(jsonObjectInspectionType.getString("text")) + "-" + jsonObjectInspectionType.getString("id");
                                        Category inspectionTypeNew = new Category();
                                        // id
                                        inspectionTypeNew.setId(id);
                                        // set text  description
                                        inspectionTypeNew.setDisplayName(jsonObjectInspectionType.getString("text"));
                                        // set the inspection kind
                                        inspectionTypeNew.setInspectionKind(inspectionKind);
                                        // priority
                                        inspectionTypeNew.setPriority((jsonObjectInspectionType.has("priority") ? jsonObjectInspectionType.getInt("priority") : 100000));


                                        // With "\d*", find() matches at index 0 even when there
                                        // are no digits, so group() never fails. For "101 Footing"
                                        // the group is "101" and the sort name becomes "Footing".
                                        // For "Footing 3" the group is empty and the name stays
                                        // unchanged.
                                        Pattern pattern = Pattern.compile("\\d*");

                                        final String inspectionType = jsonObjectInspectionType.getString("text");
                                        Matcher matcher = pattern.matcher(inspectionType);
                                        matcher.find();
                                        inspectionTypeNew.setDisplayNameForSort(inspectionType.replace(matcher.group(), "").trim());

                                        try
                                        {
                                            // NumberFormat parses the leading number of the text,
                                            // so "101 Footing" gives 101. Text that does not start
                                            // with a number throws, the exception is logged, and
                                            // the sort number is left unset.
                                            inspectionTypeNew.setDisplayNameForSortNumber(NumberFormat.getInstance().parse(inspectionType).intValue());
                                        }
                                        catch(Exception ex)
                                        {
                                            ex.printStackTrace();
                                        }

                                        // Add to inspection type manager
                                        inspectionTypeManager.addCategory(inspectionTypeNew);

                                        // get inspection type
                                        inspectionTypeNew = getInspectionTypeByID(inspectionTypeManager, id);
                                        if (inspectionTypeNew != null) {
                                            inspectionTypeNew.setV4AccelaId(jsonObjectInspectionType.getString("id"));
                                            inspectionTypeNew.setV4Group(jsonObjectInspectionType.getString("group"));

                                            // "isAutoAssign" and "isRequired" are read with
                                            // getString, so a type missing either one throws. That
                                            // ends the loop as a parsing error and leaves the
                                            // types added so far unsorted.
                                            if (jsonObjectInspectionType.getString("isAutoAssign").equals("Y")) {
                                                inspectionTypeNew.setV4IsAutoAssign("YES");
                                            } else {
                                                inspectionTypeNew.setV4IsAutoAssign("NO");
                                            }

                                            if (jsonObjectInspectionType.getString("isRequired").equals("Y")) {
                                                inspectionTypeNew.setV4IsRequired(true);
                                            } else {
                                                inspectionTypeNew.setV4IsRequired(false);
                                            }

                                            if (jsonObjectInspectionType.has("resultGroup")) {
                                                inspectionTypeNew.setV4ResultGroup(jsonObjectInspectionType.getString("resultGroup"));
                                            }

                                            if (jsonObjectInspectionType.has("text")) {
                                                inspectionTypeNew.setV4Text(jsonObjectInspectionType.getString("text"));
                                            }

                                            if (jsonObjectInspectionType.has("value")) {
                                                inspectionTypeNew.setV4Value(jsonObjectInspectionType.getString("value"));
                                            }
                                        }
                                    }

                                    // Collections.sort is stable. The second sort orders by
                                    // priority, and types that tie keep the order produced by
                                    // ComparatorInspectionType.
                                    Collections.sort(inspectionTypeManager.getCategoryList(), new ComparatorInspectionType());
                                    Collections.sort(inspectionTypeManager.getCategoryList(), new ComparatorInspectionTypePriority());

                                    // The sorted list is split by the 100000 marker. Prioritized
                                    // types keep their priority order, and only the unprioritized
                                    // ones are re-sorted by number before being appended after
                                    // them.
                                    CategoryManager inspectionTypeManagerTempPriority = new CategoryManager();
                                    CategoryManager inspectionTypeManagerTempNoPriority = new CategoryManager();

                                    for(Category inspectionType : inspectionTypeManager.getCategoryList())
                                    {
                                        if(inspectionType.getPriority() != 100000)
                                        {
                                            inspectionTypeManagerTempPriority.addCategory(inspectionType);
                                        }
                                        else
                                        {
                                            inspectionTypeManagerTempNoPriority.addCategory(inspectionType);
                                        }
                                    }

                                    Collections.sort(inspectionTypeManagerTempNoPriority.getCategoryList(), new ComparatorInspectionTypeNumberSort());

                                    inspectionTypeManagerTempPriority.addCollection(inspectionTypeManagerTempNoPriority);

                                    // The manager is emptied and refilled with the merged order,
                                    // so the caller's manager object, which the reschedule
                                    // callbacks also hold, ends up with the final list.
                                    inspectionTypeManager.Clear();
                                    inspectionTypeManager.addCollection(inspectionTypeManagerTempPriority);
                                }
                            }
                        }
                        catch (Exception ex) {
                            // Any JSON error, including a missing field inside a type, counts as a
                            // parsing error.
                            errorReport.parsingError = true;
                        }
                    }
                    catch(ConnectTimeoutException ex) {
                        errorReport.timeout = true;
                    }
                    catch (Exception ex) {
                        errorReport.parsingError = true;
                    }
                } else {
                    errorReport.internetWorking = false;
                }
                // The runnable is posted exactly once per run, whatever the outcome.
                handler.post(runnable);
            }
        };

        thread.start();
    }

    /**
     * Linear search by id that returns the first equal match. It returns null for a null or empty
     * manager or when no id matches.
     */
    private Category getInspectionTypeByID(CategoryManager inspectionTypeManager, String id) {
        Category inspectionType = null;
        if (inspectionTypeManager != null) {
            if (inspectionTypeManager.getSize() > 0) {
                for (int index = 0; index < inspectionTypeManager.getSize(); index++) {
                    if (inspectionTypeManager.getCategoryAt(index).getId().equals(id)) {
                        inspectionType = inspectionTypeManager.getCategoryAt(index);
                        break;
                    }
                }
            }
        }
        return inspectionType;
    }

    /**
     * Runs once the permit's conditions are known, either directly from a tap or from
     * onTaskComplete. The branch is chosen by permit.isScheduleInspectionAllowed() and then by
     * selectionType. For any other selectionType value nothing happens, and no dialog is dismissed
     * on the allowed branch.
     */
    private void verifyInspectionReSchedulingOrCancellationAllowed(final Permit permit) {

        if(permit.isScheduleInspectionAllowed()) {
            if(selectionType.equals("reschedule")) {
                // The inspection is captured now because the type-matching callbacks run later and
                // compare against its inspection type id.
                final Inspection inspection = inspectionManagerDisplay.getInspectionAt(positionInspection);
                // The date screen and the submit screen read these static fields instead of Intent
                // extras, so they must be set before startActivityForResult below.
                ActivityAvailableInspectionDate.inspectionTypeId = inspectionManagerDisplay.getInspectionAt(positionInspection).getTypeId();
                ActivityAvailableInspectionDate.recordId = inspectionManagerDisplay.getInspectionAt(positionInspection).getId();

                ActivityAvailableInspectionDate.strDateToMatch = inspectionManagerDisplay.getInspectionAt(positionInspection).getScheduleDate();

                ActivitySubmitPermitInspection.strName = inspectionManagerDisplay.getInspectionAt(positionInspection).getContactFirstName();
                ActivitySubmitPermitInspection.strPhoneNumber = inspectionManagerDisplay.getInspectionAt(positionInspection).getContactPhoneNumber();

                ActivityAvailableInspectionDate.permit = permit;
                ActivityAvailableInspectionDate.inspType = Common.INSP_TYPE_DATE.INSPECTION;

                // One manager is filled by the load calls and then searched by the callbacks that
                // capture it, so the same instance must be passed to every step.
                final CategoryManager inspectionTypeManager = new CategoryManager();
                // Replaced with a new list on every reschedule, so the date screen sees only the
                // one matched category added below.
                Common.recordTypes = new ArrayList<Category>();

                // Pending agencies load only the pending inspection types. The other agencies
                // first load the permit's inspection types and then the pending ones into the same
                // manager.
                if (Common.isPendingAgency(permit.getAgencyName())) {
                    new CommunicationModule().loadPendingInspectionTypes(permit.getId(), getActivity(), new Task() {
                                @Override
                                public void onTaskComplete(int taskId, ErrorReport errorReport) {
                                    // The dialog shown by the reschedule tap is dismissed before
                                    // the error check, so it closes whether or not the load
                                    // failed.
                                    progressDialog.dismiss();

                                    if (isError(errorReport, true)) {
                                        return;
                                    }
                                    Category category;

                                    // The date screen opens only for the first category whose id
                                    // equals the inspection's type id. If nothing matches, the
                                    // dialog closes and no screen opens.
                                    for (int index = 0; index < inspectionTypeManager.getSize(); index++) {
                                        category = inspectionTypeManager.getCategoryAt(index);
                                        if (category.getId().equals(inspection.getInspectionTypeId())) {
                                            Common.recordTypes.add(category);
                                            Intent intent = new Intent(getActivity(), ActivityAvailableInspectionDate.class).putExtra(Constants.EXTRA_RESCHEDULE, true);
                                            startActivityForResult(intent, Constants.ACTIVITY_SELECT_DATE);
                                            break;
                                        }
                                    }
                                }
                            }, Constants.TASK_PENDING_INSPECTION_TYPE, permit,
                            inspectionTypeManager
                    );
                } else {
                    loadInspectionsFromBackend(permit, inspectionTypeManager, new Task() {
                        @Override
                        public void onTaskComplete(int taskId, ErrorReport errorReport) {
                            // loadInspectionsFromBackend hands this callback a fresh ErrorReport,
                            // so this check returns false and the pending-type load always
                            // follows, even after a failure shown as a toast.
                            if (isError(errorReport, true)) {
                                return;
                            }
                            new CommunicationModule().loadPendingInspectionTypes(permit.getId(), getActivity(), new Task() {
                                        @Override
                                        public void onTaskComplete(int taskId, ErrorReport errorReport) {
                                            progressDialog.dismiss();
                                            Category category;

                                            for (int index = 0; index < inspectionTypeManager.getSize(); index++) {
                                                category = inspectionTypeManager.getCategoryAt(index);
                                                if (category.getId().equals(inspection.getInspectionTypeId())) {
                                                    Common.recordTypes.add(category);
                                                    Intent intent = new Intent(getActivity(), ActivityAvailableInspectionDate.class).putExtra(Constants.EXTRA_RESCHEDULE, true);
                                                    startActivityForResult(intent, Constants.ACTIVITY_SELECT_DATE);
                                                    break;
                                                }
                                            }
                                        }
                                    }, Constants.TASK_PENDING_INSPECTION_TYPE, permit,
                                    inspectionTypeManager
                            );
                        }
                    });
                }

            }
            else if(selectionType.equals("cancel")) {
                // Any progress dialog left from loading the conditions is closed before the
                // confirmation appears.
                if(progressDialog != null) progressDialog.dismiss();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setMessage(getString(R.string.txt_msg_cancelinspection));
                alertDialog.setPositiveButton(getString(R.string.txt_msg_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // This dialog can be cancelled by the user, unlike the one shown on a tap.
                        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.txt_loading), getString(R.string.txt_pleasewait), false, true);
                        // The permit is looked up again by the inspection's record id, compared
                        // without regard to case. The first match gets the cancel request. If none
                        // matches, no request is sent.
                        for (Permit permit : FragmentPermit.permitManager.getPermitList()) {
                            if (permit.getId().equalsIgnoreCase(inspectionManagerDisplay.getInspectionAt(positionInspection).getRecordId())) {
                                cancelScheduledInspection(positionInspection, permit);
                                break;
                            }
                        }
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.txt_msg_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.setCancelable(true);
                alertDialog.show();
            }
        }
        else
        {
            // Permits that do not allow scheduling get a message for the chosen action, and
            // nothing is loaded or sent.
            if(progressDialog != null) progressDialog.dismiss();
            if(selectionType.equals("reschedule")) {
                displayAlert("Inspection cannot be re-scheduled for Hold and Lock permits.");
            }
            else if(selectionType.equals("cancel")) {
                displayAlert("Inspection cannot be canceled for Hold and Lock permits.");
            }
        }
    }

    /**
     * Finishes a refresh: resets the counter, stops the spinner, hides the banner and redraws the
     * list.
     */
    public void checkInspectionAndDisplay() {
        if (!isManagerBusy()) {
            inspectionCounter = 0;
            refreshing = false;
            setRefreshActionButtonState(false);
            relativeLayoutRefresh.setVisibility(View.GONE);
            displayInspectionRequest();
        } else {
            relativeLayoutRefresh.setVisibility(View.VISIBLE);
        }
    }

    private boolean isManagerBusy() {
        return false;
    }

    /**
     * Full refresh. Every permit except the "loadMore" entry is marked as downloading, the shown
     * list is cleared, the banner and spinner come on, and the walk over the permits starts at
     * index 0.
     */
    public void loadInspectionsFromBackend() {
        for (int index = 0; index < FragmentPermit.permitManager.getSize(); index++) {
            // An entry named "loadMore" is only marked as not downloading. It is not skipped by
            // the walk itself, which decides with Common.validatePermitStatus.
            if(FragmentPermit.permitManager.getPermitAt(index).getName().equalsIgnoreCase("loadMore"))
            {
                FragmentPermit.permitManager.getPermitAt(index).setDownloading(false);
                continue;
            }
            FragmentPermit.permitManager.getPermitAt(index).setDownloading(true);
        }
        if (inspectionManagerDisplay != null) {
            inspectionManagerDisplay.Clear();
        }

        relativeLayoutRefresh.setVisibility(View.VISIBLE);
        refreshing = true;
        setRefreshActionButtonState(true);
        inspectionCounter = 0;
        fetchInspectionsForNextValidPermit();
    }

    /**
     * Sends a PUT request that cancels the inspection at inspectionItemPosition in
     * inspectionManagerDisplay, using the permit's agency token. Without a token it logs in first,
     * and onTaskComplete calls back here as TASK_AGENCY_LOGIN_CANCEL_INSP.
     */
    public void cancelScheduledInspection(final int inspectionItemPosition, final Permit permit) {
        if(Common.agencyUserDetail.get(permit.getAgencyId()) == null)
        {
            new CommunicationModule().loadAgencyLogin(getActivity(), FragmentInspection.this, Constants.TASK_AGENCY_LOGIN_CANCEL_INSP, progressDialog, permit.getAgencyId());
            return;
        }
        final Handler handler = new Handler();
        final ErrorReport errorReport = new ErrorReport();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // progressDialog is dismissed first and assumed non-null, because every caller
                // shows one before calling. The token-expired branch shows the same dialog again.
                progressDialog.dismiss();
                if (!errorReport.internetWorking) {
                    Toast.makeText(getActivity(), getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
                } else if (errorReport.parsingError) {
                    Toast.makeText(getActivity(), getString(R.string.txt_msg_errorcancellinginspection), Toast.LENGTH_LONG).show();
                } else if (errorReport.timeout) {
                    Toast.makeText(getActivity(), getString(R.string.txt_error_timeout), Toast.LENGTH_LONG).show();
                } else if (errorReport.unAuthorized) {
                    Toast.makeText(getActivity(), getString(R.string.txt_error_unAuthorized), Toast.LENGTH_LONG).show();
                } else if (errorReport.tokenExpired) {
                    progressDialog.show();
                    new CommunicationModule().loadAgencyLogin(getActivity(), FragmentInspection.this, Constants.TASK_AGENCY_LOGIN_CANCEL_INSP, null, permit.getAgencyId());
                } else if (!errorReport.postedSuccessfully) {
                    displayAlert(getString(R.string.txt_msg_errorcancellingscheduledinsp));
                } else if (errorReport.postedSuccessfully) {
                    // After a successful cancel, the whole list is reloaded instead of removing
                    // one row.
                    loadInspectionsFromBackend();
                }
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                if (Common.isInternetConnectionAvailable(getActivity())) {
                    try
                    {
                        // The cancel path is built from the inspection's id in
                        // inspectionManagerDisplay, looked up by position on the worker thread,
                        // plus the language in Common.lang.
                        String url = Constants.URL + Constants.URL_CANCEL_SCHEDULE + FragmentInspection.inspectionManagerDisplay.getInspectionAt(inspectionItemPosition).getId() + "/cancel?lang=" + Common.lang;

                        url = url.replaceAll(" ", "%20");
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPut httpput = new HttpPut(url);
                        // The same TIMEOUT_VALUE applies to the connection and the socket read. A
                        // connect timeout raises ConnectTimeoutException, which is caught below.
                        HttpConnectionParams.setSoTimeout(httpclient.getParams(), Constants.TIMEOUT_VALUE);
                        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), Constants.TIMEOUT_VALUE);
                        httpput.setHeader("Content-Type", "application/json");
                        httpput.setHeader("Accept", "application/json");
                        httpput.setHeader("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
                        httpput.setHeader("Authorization", Common.agencyUserDetail.get(permit.getAgencyId()));
                        InputStream is = httpclient.execute(httpput).getEntity().getContent();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        try {
                            // Lines are joined with "\n". A read failure is only logged, so a
                            // partly read body is still parsed and may become a parsing error.
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + "\n");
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
                        String result = sb.toString();

                        try
                        {
                            JSONObject jsonObject = new JSONObject(result);

                            // Error bodies carry "code". Status 401 marks the token as expired and
                            // 500 sets unAuthorized.
                            if (jsonObject.has("code")) {
                                if (jsonObject.getInt("status") == 401) {
                                    errorReport.tokenExpired = true;
                                }
                                else if (jsonObject.getInt("status") == 500)
                                {
                                    errorReport.unAuthorized = true;
                                }
                            } else if (jsonObject.length() == 0) {
                                errorReport.postedSuccessfully = true;
                            }
                        }
                        catch (Exception ex) {
                            errorReport.parsingError = true;
                        }
                    }
                    catch(ConnectTimeoutException ex)
                    {
                        errorReport.timeout = true;
                    }
                    catch (Exception ex) {
                        errorReport.parsingError = true;
                    }
                } else {
                    errorReport.internetWorking = false;
                }
                handler.post(runnable);
            }
        };
        thread.start();
    }

    private void displayAlert(String strMessage) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(strMessage);
        alertDialog.setPositiveButton(getString(R.string.txt_msg_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Moves inspectionCounter to the next permit that passes Common.validatePermitStatus and
     * starts loading its inspections. The counter stays on that permit so onTaskComplete can mark
     * it and move past it. Invalid permits on the way are marked not downloading. Returns false
     * and ends the refresh when the list is used up.
     */
    public boolean fetchInspectionsForNextValidPermit()
    {
        boolean nextFetchInspectionsInProgress = false;
        while(!(inspectionCounter >= FragmentPermit.permitManager.getSize()))
        {
            Log.e("Inside while loop", "Inside while loop");
            Permit permit = FragmentPermit.permitManager.getPermitAt(inspectionCounter);
            // Example with three permits where only the second is invalid. Permit 0 is loaded.
            // After its answer the counter is 1, permit 1 is skipped and permit 2 is loaded. After
            // that answer the counter is 3, the loop ends and the spinner stops.
            if(Common.validatePermitStatus(permit))
            {
                Log.e("Inside status valid", "Inside status valid");
                // Only one load runs at a time. The loop breaks right after starting it.
                Common.loadInspectionsFromRecordId(getActivity(), this, permit);
                nextFetchInspectionsInProgress = true;
                break;
            }

            permit.setDownloading(false);
            inspectionCounter++;
        }
        // The walk is finished, so the refresh state and the banner are cleared here. No further
        // load callback will do it.
        if(!nextFetchInspectionsInProgress)
        {
            relativeLayoutRefresh.setVisibility(View.GONE);
            refreshing = false;
            setRefreshActionButtonState(false);
        }
        return nextFetchInspectionsInProgress;
    }

    /**
     * Only parsingError counts as an error here. On it, errorMessage is shown as an alert or a
     * toast, the refresh is stopped and the current list is redrawn. Other flags return false and
     * leave the refresh running.
     */
    private boolean isError(ErrorReport errorReport, boolean displayAlert)
    {
        if(errorReport.parsingError)
        {
            if(displayAlert)
                displayAlert(errorReport.errorMessage);
            else
                Toast.makeText(getActivity(), errorReport.errorMessage, Toast.LENGTH_LONG).show();
            inspectionCounter = 0;
            refreshing = false;
            setRefreshActionButtonState(false);
            relativeLayoutRefresh.setVisibility(View.GONE);
            displayInspectionRequest();
            return true;
        }
        return false;
    }

    @Override
    public void onTaskComplete(int taskId, ErrorReport errorReport) {
        // A detached fragment ignores late results, because every branch needs an Activity for
        // dialogs, toasts or loads.
        if(getActivity() == null) return;

        Permit permit;
        // The login started for a cancel is done. The dialog is shown again and the cancel is sent
        // for the permit whose id matches the chosen inspection's record id.
        if(taskId == Constants.TASK_AGENCY_LOGIN_CANCEL_INSP)
        {
            // If error in login
            if(isError(errorReport, true))
            {
                return;
            }
            // If cancel inspection pressed
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.txt_loading), getString(R.string.txt_pleasewait), false, true);
            for(Permit pr : FragmentPermit.permitManager.getPermitList())
            {
                if(pr.getId().equalsIgnoreCase(inspectionManagerDisplay.getInspectionAt(positionInspection).getRecordId())) {
                    permit = pr;
                    cancelScheduledInspection(positionInspection, permit);
                    break;
                }
            }
        }
        else if(taskId == Constants.TASK_INSPECTION)
        {
            if(!errorReport.parsingError)
            {
                if(errorReport.unAuthorized)
                {

                }
            }
            // One permit's inspections are in. Mark it done and move past it, show what has been
            // collected so far, then start the next permit.
            if (inspectionCounter < FragmentPermit.permitManager.getSize()) {
                // Guards against a counter already past the permit list. In that case the counter
                // is only logged and still moved forward.
                FragmentPermit.permitManager.getPermitAt(inspectionCounter).setDownloading(false);
            } else {
                Log.e("greater than equal inde", "greater than equal index");
            }
            inspectionCounter++;
            // load list on screen
            displayInspectionRequest();
            // Fetch inspections for the next valid permit
            fetchInspectionsForNextValidPermit();
        }
        else if (taskId == Constants.TASK_AGENCY_LOGIN) {
            // A failed login skips the current permit. After a successful login the counter is
            // unchanged, so the same permit is fetched again with the new token.
            if(errorReport.parsingError || errorReport.unAuthorized)
            {
                FragmentPermit.permitManager.getPermitAt(inspectionCounter).setDownloading(false);
                inspectionCounter++;
            }
            relativeLayoutRefresh.setVisibility(View.GONE);
            // load list on screen
            displayInspectionRequest();
            // Fetch inspections for the next valid permit
            fetchInspectionsForNextValidPermit();

        }
        else if (taskId == Constants.TASK_PERMIT_RECORD) {
            if(isError(errorReport, false))
            {
                return;
            }
            if(!(inspectionCounter == FragmentPermit.permitManager.getSize() - 1))
            {
                if(!fetchInspectionsForNextValidPermit())
                {
                    checkInspectionAndDisplay();
                }
            }
            else
            {
                checkInspectionAndDisplay();
            }
        }
        else if (taskId == Constants.TASK_PERMIT_CONDITIONS) {
            verifyInspectionReSchedulingOrCancellationAllowed(Common.getPermitFromInspectionId(positionInspection));
        }
        else if(taskId == Constants.TASK_AGENCY_LOGIN_PERMIT_CONDITIONS)
        {
            // Login done, also one for the inspection types; loading conditions continues as
            // TASK_PERMIT_CONDITIONS.
            new CommunicationModule().loadConditionsOfRecordFromBackend(getActivity(), FragmentInspection.this, Constants.TASK_PERMIT_CONDITIONS, Common.getPermitFromInspectionId(positionInspection));
        }
    }

    /**
     * The menu is kept so that setRefreshActionButtonState can change the refresh item later. The
     * current refreshing value is applied here because a refresh may have started before the menu
     * existed.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        optionsMenu = menu;
        inflater.inflate(R.menu.activity_home, this.optionsMenu);
        refreshItem = this.optionsMenu.findItem(R.id.menuRefresh);
        setRefreshActionButtonState(refreshing);
    }

    /**
     * The refresh menu item starts a full reload of every permit's inspections.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuRefresh:
                loadInspectionsFromBackend();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does nothing until the menu and its refresh item exist. While loading, the item shows an
     * indeterminate progress layout, and passing null restores the normal icon.
     */
    public void setRefreshActionButtonState(boolean isLoading) {

        if (optionsMenu != null) {
            if (refreshItem != null) {
                if (isLoading) {
                    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                } else {
                    refreshItem.setActionView(null);
                }
            }
        }
    }

    /**
     * Request and result codes are ignored. The list reloads only when the submit screen's static
     * rescheduled flag is set, and the flag is cleared first so that a later result does not
     * reload again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ActivitySubmitPermitInspection.rescheduled) {
            ActivitySubmitPermitInspection.rescheduled = false;
            loadInspectionsFromBackend();
        }
    }
}
