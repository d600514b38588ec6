/*
 * Drives the permit-request hub end to end under Robolectric against a local backend started once
 * per class. It checks Project Info, Project Details, Review, Fees, Conditions and Logout, along
 * with the alerts shown when a step fails. Each test logs in through the real login screen.
 * Helpers then fill each hub row, either by running the screen the row opens or by handing the hub
 * a result shaped as that screen returns it. The request field ties these together: open, pickType
 * and chooseContact store the hub's last started intent, and back and receiveResult answer it, so
 * a row must be opened before its result is delivered. Intents cross screens only after a Parcel
 * round trip, and background work is awaited with Idle.until before any assertion.
 */
package com.cytario.oregoninspectionrequest.requestpermit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.oregoninspectionrequest.ActivityReviewPermit;
import com.cytario.oregoninspectionrequest.AppConstants;
import com.cytario.oregoninspectionrequest.Common;
import com.cytario.oregoninspectionrequest.CommunicationModule;
import com.cytario.oregoninspectionrequest.Constants;
import com.cytario.oregoninspectionrequest.DialogStringSelection;
import com.cytario.oregoninspectionrequest.Idle;
import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.StandIn;
import com.cytario.oregoninspectionrequest.conditions.ActivityConditions;
import com.cytario.oregoninspectionrequest.customforms.ActivityCustomForms;
import com.cytario.oregoninspectionrequest.datastructures.Address;
import com.cytario.oregoninspectionrequest.datastructures.CivicUser;
import com.cytario.oregoninspectionrequest.datastructures.Condition;
import com.cytario.oregoninspectionrequest.datastructures.Contact;
import com.cytario.oregoninspectionrequest.datastructures.CustomFieldView;
import com.cytario.oregoninspectionrequest.datastructures.CustomForm;
import com.cytario.oregoninspectionrequest.datastructures.CustomFormField;
import com.cytario.oregoninspectionrequest.datastructures.CustomFormView;
import com.cytario.oregoninspectionrequest.datastructures.CustomMeta;
import com.cytario.oregoninspectionrequest.datastructures.Owner;
import com.cytario.oregoninspectionrequest.datastructures.Parcel;
import com.cytario.oregoninspectionrequest.datastructures.Permit;
import com.cytario.oregoninspectionrequest.datastructures.PermitType;
import com.cytario.oregoninspectionrequest.permitfees.ActivityPermitFees;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7, second half: the hub's Project Info, Project Details, Review (submit and fees) and Logout, on the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class ApplyForPermitSubmitTest {

    /**
     * Started in startStub and stopped in stopStub for the whole class; tests read saved records
     * through record(id), script the next reply for a path with answerNext and invalidate logins
     * with expireTokens.
     */
    private static BackendStub stub;
    /**
     * Fixture parsed once; pickType, find and chooseContact build addresses, permit types,
     * parcels, owners and contacts from it, so inputs and expected values come from the same file.
     */
    private static JSONObject data;
    /**
     * The intent the hub last started, set by open, pickType and chooseContact; back and the
     * result calls pass it to receiveResult so the hub sees each answer as the reply to that
     * request, and the lock test reuses it to start a second Project Info screen.
     */
    private Intent request;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = StandIn.start();
        // The path is relative to the working directory the tests run in; if the file cannot be
        // read, this class setup fails and so does every test in the class.
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend-data.json")), StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Before
    public void resetLogins() {
        // Login details live in static fields on Common, which outlast a single test, so each test
        // clears the agency, ACA and request-permit logins and starts logged out.
        Common.agencyUserDetail.clear();
        Common.loggedInACAUserDetails = null;
        Common.loggedInRequestPermitUserDetails = null;
    }

    @Test
    public void projectInfoBuildsEachFieldTypeAndSubmitReturnsTheValues() throws Exception {
        // pickType leaves the hub holding an address, permit type, parcel and owner, which Project
        // Info needs before it will open.
        ActivityApplyForPermit hub = pickType(login(), "910001");
        ActivityCustomForms screen = open(hub, R.id.relativeLayoutGeneralInfo, ActivityCustomForms.class);
        LinearLayout forms = screen.findViewById(R.id.mainView);
        // The forms are built only after their metadata arrives in the background, so the test
        // waits until both form views are present.
        Idle.until(() -> forms.getChildCount() == 2);
        assertEquals("Project Info", ((TextView) forms.getChildAt(0).findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("Site Details", ((TextView) forms.getChildAt(1).findViewById(R.id.textViewTitle)).getText().toString());

        // Fields are found by their tag, which is the field id; the leading asterisk in the hint
        // marks the field as required.
        assertEquals("*Project Name", field(forms, "Project.cName").clearableEditText.getHint().toString());
        field(forms, "Project.cName").clearableEditText.setText("Garage");
        field(forms, "Job.cValue").clearableEditText.setText("48000");
        field(forms, "Work.cDescription").editText.setText("Detached garage");
        tap(field(forms, "Start.cDate").clearableEditTextWithDatePicker);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 0 is January; the expected values below show
        // that the field stores year-month-day with a two-digit month and day.
        date.updateDate(2027, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the dialog's click and dismiss callbacks, so the field holds
        // the chosen date before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        // A checked checkbox is reported as Y in the submitted values.
        field(forms, "Owner.cBuilder").checkBox.performClick();
        tap(field(forms, "Occupancy.cType").clearableEditTextWithDropDown);
        DialogStringSelection dropDown = (DialogStringSelection) ShadowDialog.getLatestDialog();
        ListView options = dropDown.findViewById(R.id.listView);
        assertEquals(2, options.getCount());
        // Choosing the first of the two options and pressing OK stores its label, R-3 Single
        // Family, as the field value.
        shadowOf(options).performItemClick(0);
        dropDown.findViewById(R.id.buttonOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.buttonSubmit).performClick();

        Permit permit = back(hub, screen);
        // values writes each field as id=value and closes each form with "| ", so the two groups
        // here are the Project Info and Site Details forms, in display order.
        assertEquals("Project.cName=Garage Job.cValue=48000 Work.cDescription=Detached garage Start.cDate=2027-01-15 "
                + "| Owner.cBuilder=Y Occupancy.cType=R-3 Single Family | ", values(permit));
        // shown returns empty text for a hidden label, so Saved proves that the hub both set and
        // displayed the row's status.
        assertEquals("Saved", shown(hub, R.id.textViewGeneralInfoSelected));
    }

    @Test
    public void projectDetailsReturnsNameAndDescription() throws Exception {
        ActivityApplyForPermit hub = pickType(login(), "910001");
        Permit permit = projectDetails(hub);
        assertEquals("Smith Garage / Detached two-car garage", permit.getName() + " / " + permit.getDescription());
        assertEquals("Saved", shown(hub, R.id.textViewProjectDetailsSelected));
    }

    @Test
    public void reviewSubmitCreatesTheRecordAndFeesRecalculate() throws Exception {
        ActivityApplyForPermit hub = pickType(login(), "910001");
        projectInfo(hub, "Garage");
        projectDetails(hub);
        // chooseContact returns the hub's own permit with a contact added, so the Project Info and
        // details stored before it survive into the review.
        chooseContact(hub);

        ActivityReviewPermit review = open(hub, R.id.relativeLayoutReview, ActivityReviewPermit.class);
        // The review renders its summary as HTML in a WebView; the shadow keeps the last data
        // passed to loadDataWithBaseURL, and each expected fragment is searched for in it.
        String summary = shadowOf((WebView) review.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // Each fragment doubles as its own failure message; the name is matched with two spaces,
        // exactly as the summary renders it.
        for (String part : new String[]{"100 MAIN ST", "Residential New Construction", "Jane  Citizen", "Project.cName: Garage",
                "Project Name: Smith Garage<br/>Project Description: Detached two-car garage"}) {
            assertTrue(part, summary.contains(part));
        }
        // Hidden for this address, while the 910003 address in the conditions test shows the item,
        // so its visibility follows the address's conditions.
        assertFalse(shadowOf(review).getOptionsMenu().findItem(R.id.conditions).isVisible());
        review.findViewById(R.id.buttonSubmit).performClick();
        // Submit runs several backend calls in turn; peekNextStartedActivity waits without
        // consuming the fees intent, which the next line takes.
        Idle.until(() -> shadowOf(review).peekNextStartedActivity() != null);
        Intent feesIntent = shadowOf(review).getNextStartedActivity();
        assertEquals(ActivityPermitFees.class.getName(), feesIntent.getComponent().getClassName());

        // The permit id arrives in the fees intent; stub.record reads what the backend saved under
        // that id, and each field is checked against what the steps entered.
        String id = ((Permit) parcelled(feesIntent).getSerializableExtra("permit")).getId();
        JSONObject record = stub.record(id);
        assertEquals("Submitted", record.getString("STATUS"));
        assertEquals("Smith Garage / Detached two-car garage", record.getString("PROJECT") + " / " + record.getString("DESCRIPTION"));
        JSONObject contact = record.getJSONArray("contacts").getJSONObject(0);
        assertEquals("Applicant Jane Citizen", contact.getJSONObject("type").getString("text") + " " + contact.getString("firstName") + " " + contact.getString("lastName"));
        assertEquals("073W27AB01200", record.getJSONArray("parcels").getJSONObject(0).getString("parcelNumber"));
        assertEquals("JOHN SMITH", record.getJSONArray("owners").getJSONObject(0).getString("fullName"));
        assertEquals("Garage", record.getJSONObject("customForms").getJSONObject("BLD-PROJECT.cINFO").getString("Project.cName"));

        ActivityPermitFees fees = Robolectric.buildActivity(ActivityPermitFees.class, parcelled(feesIntent)).setup().get();
        LinearLayout rows = fees.findViewById(R.id.linearLayoutFeeSchedule);
        TextView total = fees.findViewById(R.id.textViewTotalFees);
        // Three fee rows and no visible progress dialog mean that the fee request finished and the
        // screen drew its rows.
        Idle.until(() -> rows.getChildCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        // The permit held in the screen's own intent carries the BLD_RES schedule once the fees
        // have loaded.
        assertEquals("BLD_RES", ((Permit) fees.getIntent().getSerializableExtra("permit")).getSchedule());
        assertTrue(rows.isShown() && total.isShown());
        assertEquals("$1082.50", total.getText().toString());
        assertEquals("Inspection Fee $340.00", ((TextView) rows.getChildAt(2).findViewById(R.id.textViewFeesTitle)).getText() + " "
                + ((TextView) rows.getChildAt(2).findViewById(R.id.textViewFeesAmount)).getText());

        // Pressing Enter in a quantity field recalculates the total: it drops from 1082.50 to
        // 912.50, a difference of 170.00, which is half of the row's 340.00. That matches a
        // per-unit amount of 85.00 going from a quantity of 4 to 2, the same pair the comma-locale
        // test uses.
        EditText quantity = rows.getChildAt(2).findViewById(R.id.editTextFeesQuantity);
        quantity.requestFocus();
        // Focus is set on the view and also recorded as the shadow's current focus, so the
        // activity reports this field as focused when the key arrives.
        shadowOf(fees).setCurrentFocus(quantity);
        quantity.setText("2");
        quantity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("$912.50", total.getText().toString());
    }

    @Test
    public void conditionsMenuOfReviewListsTheAddressConditions() throws Exception {
        // The 910003 address has conditions, so the review shows the Conditions menu item.
        ActivityApplyForPermit hub = pickType(login(), "910003");
        projectInfo(hub, "Driveway");
        ActivityReviewPermit review = open(hub, R.id.relativeLayoutReview, ActivityReviewPermit.class);
        assertTrue(shadowOf(review).getOptionsMenu().findItem(R.id.conditions).isVisible());
        shadowOf(review).clickMenuItem(R.id.conditions);
        // The Conditions screen is started from the review's parcelled intent and lists a single
        // row, the one condition copied from the fixture in pickType.
        ActivityConditions conditions = Robolectric.buildActivity(ActivityConditions.class,
                parcelled(shadowOf(review).getNextStartedActivity())).setup().get();
        assertEquals(1, ((ListView) conditions.findViewById(R.id.listViewConditions)).getCount());
    }

    @Test
    public void hubAsksForTheTypeAndProjectInfoFirst() throws Exception {
        ActivityApplyForPermit hub = login();
        hub.findViewById(R.id.relativeLayoutGeneralInfo).performClick();
        // Clicking Project Info before a type is picked shows an alert instead of opening the
        // screen; Review likewise waits for Project Info.
        assertEquals("Please select a permit type.", alert());
        pickType(hub, "910001");
        hub.findViewById(R.id.relativeLayoutReview).performClick();
        assertEquals("Please add Project Info.", alert());
        // Neither blocked click started a screen; the click inside pickType was already consumed
        // there by getNextStartedActivity.
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void failedStepsShowTheServerMessage() throws Exception {
        ActivityApplyForPermit hub = pickType(login(), "910001");
        projectInfo(hub, "Garage");
        ActivityReviewPermit review = open(hub, R.id.relativeLayoutReview, ActivityReviewPermit.class);
        // With the tokens expired, the first submit call fails, and the server's own message is
        // shown unchanged.
        stub.expireTokens();
        review.findViewById(R.id.buttonSubmit).performClick();
        // ProgressDialog is itself an AlertDialog, so the wait lasts until a different alert has
        // replaced the progress one.
        Idle.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals("The access token is missing, invalid or expired.", alert());
        assertNull(shadowOf(review).getNextStartedActivity());

        // Logging in again renews the tokens before the fees screen asks for a record the backend
        // does not hold.
        login();
        Permit unknown = new Permit();
        unknown.setId("TMP-99999");
        Robolectric.buildActivity(ActivityPermitFees.class, new Intent().putExtra("permit", unknown)).setup();
        Idle.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals("Record TMP-99999 not found.", alert());
    }

    @Test
    public void logoutClearsTheLoginAndClosesTheHub() throws Exception {
        ActivityApplyForPermit hub = login();
        shadowOf(hub).clickMenuItem(R.id.logout);
        // Logout clears the request-permit login and finishes the hub rather than leaving it open.
        assertNull(Common.loggedInRequestPermitUserDetails);
        assertTrue(hub.isFinishing());
    }

    @Test
    public void unreadableOrEmptyAnswersEndTheSubmitWithAnAlert() throws Exception {
        ActivityApplyForPermit hub = pickType(login(), "910001");
        projectInfo(hub, "Garage");
        chooseContact(hub);
        ActivityReviewPermit review = open(hub, R.id.relativeLayoutReview, ActivityReviewPermit.class);
        // Each case scripts one reply for a path with HTTP 200, so the failure comes from the body
        // alone: non-JSON, an empty object, an empty id or an empty body. The paths follow the
        // submit order, which is initialize, contacts, custom forms and then finalize.
        String[][] cases = {{"records/initialize", "<html>Bad Gateway</html>", "Unable to initialize. Please try again later."},
                {"records/initialize", "{}", "Unable to initialize. Please try again later."},
                {"records/initialize", "{\"result\":{\"id\":\"\"}}", "Unable to initialize. Please try again later."},
                {"/contacts", "", "Unable to add record contacts. Please try again later."},
                {"/customForms", "<html>Bad Gateway</html>", "Unable to update Custom Forms. Please try again later."},
                {"/finalize", "{}", "Unable to view payment. Please try again later."}};
        for (String[] c : cases) {
            stub.answerNext(c[0], 200, c[1]);
            review.findViewById(R.id.buttonSubmit).performClick();
            Idle.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
            // The path and body form the assertion message, naming the case that failed; the
            // review stays open after each alert, so the same Submit button starts every attempt.
            assertEquals(c[0] + " " + c[1], c[2], alert());
        }
        // No case reached the fees screen.
        assertNull(shadowOf(review).getNextStartedActivity());
    }

    @Test
    public void reviewWithoutAnAddressHidesTheConditionsItem() {
        // A bare Permit has no address, so the review hides the Conditions item.
        ActivityReviewPermit review = Robolectric.buildActivity(ActivityReviewPermit.class, new Intent().putExtra("permit", new Permit())).setup().get();
        assertFalse(shadowOf(review).getOptionsMenu().findItem(R.id.conditions).isVisible());
    }

    @Test
    public void feesShowInACommaLocaleKeepTheirRowsAndAnUnreadableAnswerEndsWithAnAlert() throws Exception {
        login();
        Permit permit = new Permit();
        permit.setId("TMP-00001");
        // A non-JSON fee answer ends the load with an alert instead of drawing rows.
        stub.answerNext("/fees", 200, "<html>Bad Gateway</html>");
        Robolectric.buildActivity(ActivityPermitFees.class, new Intent().putExtra("permit", permit)).setup();
        Idle.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals("Unable to get Permit Fees. Please try again later.", alert());

        Locale locale = Locale.getDefault();
        // The German locale formats decimals with a comma; the finally block restores the previous
        // default so later tests keep their own locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Two fee lines: 1 × 450.00 plus 4 × 85.00 gives 450 + 340 = 790, which the screen
            // shows as $790,00.
            stub.answerNext("/fees", 200, "{\"result\":[{\"code\":{\"text\":\"BLD010\"},\"quantity\":\"1\",\"amount\":\"450.00\",\"schedule\":\"BLD_RES\"},"
                    + "{\"code\":{\"text\":\"BLD030\"},\"quantity\":\"4\",\"amount\":\"85.00\",\"schedule\":\"BLD_RES\"}]}");
            ActivityPermitFees fees = Robolectric.buildActivity(ActivityPermitFees.class, new Intent().putExtra("permit", permit)).setup().get();
            LinearLayout rows = fees.findViewById(R.id.linearLayoutFeeSchedule);
            Idle.until(() -> rows.getChildCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
            EditText transaction = fees.findViewById(R.id.editTextTransactionID);
            assertTrue(rows.isShown() && fees.findViewById(R.id.linearLayoutTotal).isShown() && transaction.isShown());
            assertEquals("$790,00", ((TextView) fees.findViewById(R.id.textViewTotalFees)).getText().toString());

            transaction.setText("TX-1");
            shadowOf(fees).setCurrentFocus(transaction);
            // With focus on the transaction field, Enter from a quantity field leaves both rows
            // and the second row's 340,00 unchanged.
            rows.getChildAt(1).findViewById(R.id.editTextFeesQuantity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertEquals(2, rows.getChildCount());
            assertEquals("Inspection Fee $340,00", ((TextView) rows.getChildAt(1).findViewById(R.id.textViewFeesTitle)).getText() + " "
                    + ((TextView) rows.getChildAt(1).findViewById(R.id.textViewFeesAmount)).getText());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void projectInfoLocksOnTheMetaBroadcastOnlyWhileOpenAndChecksEveryRequiredField() throws Exception {
        ActivityApplyForPermit hub = pickType(login(), "910001");
        ActivityCustomForms screen = open(hub, R.id.relativeLayoutGeneralInfo, ActivityCustomForms.class);
        // A second Project Info screen built from the same request and already destroyed shows
        // whether a closed screen still reacts to the broadcast.
        ActivityCustomForms closed = Robolectric.buildActivity(ActivityCustomForms.class, parcelled(request)).setup().destroy().get();
        LinearLayout forms = screen.findViewById(R.id.mainView);
        Idle.until(() -> forms.getChildCount() == 2);
        HashMap<String, Object> success = new HashMap<>();
        success.put("message", "success");
        // sendBroadcastSync delivers on this thread at once, so no idling is needed. The success
        // message locks the open screen by hiding Submit and disabling its fields, while the
        // destroyed screen's Submit stays visible.
        LocalBroadcastManager.getInstance(screen).sendBroadcastSync(new Intent(AppConstants.NotificationCustomFormMetaDataReceived).putExtra("data", success));
        assertFalse(screen.findViewById(R.id.buttonSubmit).isShown());
        assertFalse(field(forms, "Project.cName").clearableEditText.isEnabled());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.buttonSubmit).getVisibility());

        // A Signature field with no text, plus a required Text field with an empty value, must
        // make isAllRequiredFieldsValidate report the form as incomplete.
        CustomMeta meta = new CustomMeta(new JSONObject("{\"id\":\"F\",\"text\":\"BLD-Extra-1\",\"fields\":[{\"id\":\"Map\",\"fieldType\":\"Signature\",\"displayOrder\":1},"
                + "{\"id\":\"Name\",\"text\":\"Name\",\"fieldType\":\"Text\",\"isRequired\":\"Y\",\"displayOrder\":2}]}"));
        CustomForm form = new CustomForm("F");
        form.setArrayCustomFormField(new ArrayList<>(Arrays.asList(new CustomFormField("Map", ""), new CustomFormField("Name", ""))));
        assertFalse(new CustomFormView(screen, meta, form).isAllRequiredFieldsValidate());
    }

    /** ActivityLogin with the citizen, up to the hub it opens. */
    private ActivityApplyForPermit login() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextUserName)).setText("jcitizen");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("citizen-pass1");
        login.findViewById(R.id.buttonLogin).performClick();
        // Login runs in the background; once the login screen starts the hub, the hub is built
        // from that intent.
        Idle.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ActivityApplyForPermit.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /**
     * The Permit Type row, answered as the type chain answers it: the address (as the address search parses it), after the
     * agency login ActivitySearchedAddresses makes, with its parcel and owner, and the agency's first type (as ActivityPermitTypes parses it).
     */
    private ActivityApplyForPermit pickType(ActivityApplyForPermit hub, String addressNumber) throws Exception {
        // The address record is looked up by its number and copied field by field into an Address.
        JSONObject a = find("addresses", "L1_ADDRESS_NBR", addressNumber);
        Address address = new Address();
        address.setL1AddressNumber(addressNumber);
        address.setSourceSequenceNumber(a.getString("SOURCE_SEQ_NBR"));
        address.setStreetNumber(a.getString("L1_HSE_NBR_START"));
        address.setStreetName(a.getString("L1_STR_NAME"));
        address.setStreetType(a.getString("L1_STR_SUFFIX"));
        address.setCity(a.getString("L1_SITUS_CITY"));
        address.setZip(a.getString("L1_SITUS_ZIP"));
        address.setSitusState(a.getString("L1_SITUS_STATE"));
        address.setParcelNumber(a.getString("L1_PARCEL_NBR"));
        address.setAgency(a.getString("SERV_PROV_CODE"));
        // Only each condition's L1_CON_DES text is kept, stored as its short comments.
        ArrayList<Condition> conditions = new ArrayList<>();
        for (int i = 0; i < a.getJSONArray("CONDITIONS").length(); i++) {
            Condition condition = new Condition();
            condition.setShortComments(a.getJSONArray("CONDITIONS").getJSONObject(i).getString("L1_CON_DES"));
            conditions.add(condition);
        }
        address.setArrayListConditions(conditions);

        // The agency login must finish before the type is handed over; the callback sets the flag
        // whether or not it reports an error, so a failed login surfaces only in later steps.
        boolean[] loggedIn = {false};
        new CommunicationModule().loginACA(hub, (task, error) -> loggedIn[0] = true, Constants.TASK_AGENCY_LOGIN, null,
                CivicUser.getInstance().getUsername(), CivicUser.getInstance().getPassword(), address.getAgency());
        Idle.until(() -> loggedIn[0]);

        JSONObject t = find("permitTypes", "agency", address.getAgency());
        PermitType type = new PermitType();
        type.setL1AddressNumber(addressNumber);
        type.setName(t.getString("name"));
        type.setGroup(t.getString("group"));
        type.setType(t.getString("type"));
        type.setSubType(t.getString("subType"));
        type.setCategory(t.getString("category"));
        // The id joins group, type, sub-type and category with "-" and turns every space into
        // ".c", so a sub-type of "New Construction" becomes "New.cConstruction"; the value joins
        // the same parts with "/".
        type.setId((t.getString("group") + "-" + t.getString("type") + "-" + t.getString("subType") + "-" + t.getString("category")).replace(" ", ".c"));
        type.setValue(t.getString("group") + "/" + t.getString("type") + "/" + t.getString("subType") + "/" + t.getString("category"));
        type.setAgency(t.getString("agency"));

        hub.findViewById(R.id.relativeLayoutPermitType).performClick();
        // The row's intent is stored so the result arrives as its answer, carrying the address,
        // the type, and the parcel and owner whose parcelNumber matches the address.
        request = shadowOf(hub).getNextStartedActivity();
        shadowOf(hub).receiveResult(request, Activity.RESULT_OK, parcelled(new Intent().putExtra("address", address).putExtra("permittype", type)
                .putExtra("parcel", new Parcel(find("parcels", "parcelNumber", address.getParcelNumber())))
                .putExtra("owner", new Owner(find("owners", "parcelNumber", address.getParcelNumber())))));
        return hub;
    }

    /** Project Info with only the project name filled in. */
    private void projectInfo(ActivityApplyForPermit hub, String name) {
        ActivityCustomForms screen = open(hub, R.id.relativeLayoutGeneralInfo, ActivityCustomForms.class);
        LinearLayout forms = screen.findViewById(R.id.mainView);
        // Waiting for at least one form is enough here, since only the project name is filled in.
        Idle.until(() -> forms.getChildCount() > 0);
        field(forms, "Project.cName").clearableEditText.setText(name);
        screen.findViewById(R.id.buttonSubmit).performClick();
        back(hub, screen);
    }

    /** Project Details with a name and a description. */
    private Permit projectDetails(ActivityApplyForPermit hub) {
        ActivityProjectDetails details = open(hub, R.id.relativeLayoutProjectDetails, ActivityProjectDetails.class);
        ((EditText) details.findViewById(R.id.editTextProjectName)).setText("Smith Garage");
        ((EditText) details.findViewById(R.id.editTextProjectDescription)).setText("Detached two-car garage");
        details.findViewById(R.id.buttonSave).performClick();
        return back(hub, details);
    }

    /** The Contacts row, answered as ActivityContacts answers it: the permit with the citizen's first associated contact selected. */
    private void chooseContact(ActivityApplyForPermit hub) throws Exception {
        hub.findViewById(R.id.relativeLayoutContactAndLicenses).performClick();
        request = shadowOf(hub).getNextStartedActivity();
        // The hub's current permit travels in the request, so taking it from there keeps what
        // earlier rows stored.
        Permit permit = (Permit) parcelled(request).getSerializableExtra("permit");
        // The first of the citizen's fixture contacts, marked as associated and selected so that
        // the hub treats it as chosen.
        Contact contact = new Contact(data.getJSONObject("citizenContacts").getJSONObject("jcitizen").getJSONArray("contacts").getJSONObject(0));
        contact.setContactTypeEnum(Contact.CONTACT_TYPE.ASSOCIATED_CONTACT);
        contact.setSelected(true);
        ArrayList<Contact> contacts = new ArrayList<>();
        contacts.add(contact);
        permit.setArrayListContacts(contacts);
        shadowOf(hub).receiveResult(request, Activity.RESULT_OK, parcelled(new Intent().putExtra("permit", permit)));
    }

    /** Clicks a hub row and starts the screen it opens with the intent it was given, as the system would pass it. */
    private <T extends Activity> T open(Activity hub, int row, Class<T> screen) {
        hub.findViewById(row).performClick();
        request = shadowOf(hub).getNextStartedActivity();
        // Fails at once if the row started a different screen than the caller expects.
        assertEquals(screen.getName(), request.getComponent().getClassName());
        // The screen is built from a parcelled copy, so it sees extras only as they survive
        // serialization, not the hub's own objects.
        return Robolectric.buildActivity(screen, parcelled(request)).setup().get();
    }

    /** Hands a finished screen's result to the hub and returns the permit it carried. */
    private Permit back(Activity hub, Activity screen) {
        // Submit or Save must finish the screen; otherwise it has set no final result.
        assertTrue(screen.isFinishing());
        Intent result = parcelled(shadowOf(screen).getResultIntent());
        // The screen's result code and parcelled result go back as the answer to the stored
        // request.
        shadowOf(hub).receiveResult(request, shadowOf(screen).getResultCode(), result);
        return (Permit) result.getSerializableExtra("permit");
    }

    private static Intent parcelled(Intent intent) {
        // Writing and re-reading the intent copies every extra, which fails early if an extra
        // cannot be written to a Parcel.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read must start from the beginning of the data that was just written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Recycle hands the Parcel back to its pool once the copy exists.
        parcel.recycle();
        return copy;
    }

    private static CustomFieldView field(View forms, String id) {
        // findViewWithTag searches the whole tree below forms and returns null when no field
        // carries the id.
        return (CustomFieldView) forms.findViewWithTag(id);
    }

    private static void tap(View view) {
        // A single ACTION_UP at (1, 1) with zero timestamps; the picker fields react to it by
        // opening their dialogs.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static String shown(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Hidden and gone labels both count as empty text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static String values(Permit permit) {
        StringBuilder s = new StringBuilder();
        for (CustomForm form : permit.getArrayCustomForms()) {
            // A trailing space follows every pair, and "| " follows every form, matching the
            // expected strings exactly.
            for (CustomFormField f : form.getArrayCustomFormField()) s.append(f.getId()).append('=').append(f.getUserProvidedValue()).append(' ');
            s.append("| ");
        }
        return s.toString();
    }

    private static String alert() {
        // The newest alert of any kind, so callers first wait until a progress dialog has been
        // replaced.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Linear search that returns the first entry whose key equals the value; if none matches, an
     * AssertionError names the list and the value.
     */
    private static JSONObject find(String list, String key, String value) throws Exception {
        JSONArray array = data.getJSONArray(list);
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) return array.getJSONObject(i);
        }
        throw new AssertionError(list + " has no " + value);
    }
}
