/*
 * Drives the scheduling flow one screen at a time, as a user would: search a permit number, open
 * the permit list, tap schedule, pick types, pick a date, enter a contact and submit. It then
 * checks what the BackendStub recorded. Each test gets a fresh stub and resets the static state
 * the screens share (logins, cached record types, selected permit row, paging and the reschedule
 * flag), so no test leaks into the next. Screens are built by hand from the intents the previous
 * screen queued. Finished screens are fed RESULT_CANCELED to mimic returning to them. Server
 * replies arrive on background threads, so waits go through Idle.until.
 */
package com.cytario.oregoninspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.oregoninspectionrequest.datastructures.Category;
import com.cytario.oregoninspectionrequest.datastructures.SelectDate;
import com.cytario.oregoninspectionrequest.fragments.FragmentInspection;
import com.cytario.oregoninspectionrequest.fragments.FragmentPermit;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Schedule, reschedule and cancel inspections, run from the permit list on the back end's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    private BackendStub stub;

    @Before
    public void setUp() throws Exception {
        stub = StandIn.start();
        Common.genericUserDetail = null;
        // Cleared rather than set to null: the hold-and-lock test depends on an empty map meaning
        // no agency token yet.
        Common.agencyUserDetail.clear();
        Common.recordTypes = null;
        FragmentPermit.selectedPermitItemId = -1;
        FragmentPermit.hasMore = false;
        ActivitySubmitPermitInspection.rescheduled = false;
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void scheduleTwoNewInspectionsFromThePermitRow() throws Exception {
        Activity permits = openPermit("BLD24-00101");
        Intent typesIntent = tapSchedule(permits);
        Activity types = typesScreen(typesIntent);
        ListView list = types.findViewById(R.id.listViewCategory);
        // Re-Check Final is the one required type and the other three are additional. Row
        // positions below count from 0 over this whole list.
        assertEquals("Required: Re-Check Final | Additional: Footing | Framing | Insulation", sections(list));
        Dialog tip = tip();
        // Ticking the checkbox before OK stores the choice not to show the tip again, which the
        // last step of this test checks.
        tip.findViewById(R.id.checkboxShowMessageAgain).performClick();
        tip.findViewById(R.id.buttonOK).performClick();
        assertNull(tip());

        // Positions 1 and 3 are Footing and Insulation, so the cart counter must read 2.
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(3);
        assertEquals("2", ((TextView) types.getActionBar().getCustomView().findViewById(R.id.textViewShoppingCartCounter)).getText().toString());
        types.findViewById(R.id.imageViewNext).performClick();
        Intent datesIntent = next(types);
        Activity dates = Robolectric.buildActivity(ActivityAvailableInspectionDate.class, datesIntent).setup().get();
        // The last offered date is picked, and its server form is what the stub must record as
        // scheduleDate.
        String date = pickLastDate(dates);
        Intent submitIntent = next(dates);
        Activity submit = submitScreen(submitIntent, "Pat Doe", "5035550100");
        submit.findViewById(R.id.relativeLayoutSearch).performClick();
        pressOk("Your inspection has been scheduled.");
        assertTrue(submit.isFinishing());
        // Handing RESULT_CANCELED back to the date and type screens must make each of them finish,
        // which closes the flow back to the permit list.
        shadowOf(dates).receiveResult(submitIntent, Activity.RESULT_CANCELED, null);
        shadowOf(types).receiveResult(datesIntent, Activity.RESULT_CANCELED, null);
        assertTrue(dates.isFinishing() && types.isFinishing());

        List<String> added = new ArrayList<>();
        JSONArray all = stub.inspections("SAL-00101");
        // SAL-00101 starts with three inspections on the stub, so entries from index 3 on are the
        // ones this submit added.
        for (int i = 3; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            added.add(o.getString("display") + " " + o.getJSONObject("status").getString("id") + " " + o.getString("scheduleDate") + " " + o.getString("contactFirstName"));
        }
        assertEquals("[Footing scheduled " + date + " Pat Doe, Insulation scheduled " + date + " Pat Doe]", added.toString());
        shadowOf(permits).receiveResult(typesIntent, Activity.RESULT_CANCELED, null);
        // Back on the permit list, the inspection tab must reload to four entries. The wait also
        // needs refreshing to be false, so the next step does not race the reload.
        Idle.until(() -> FragmentInspection.inspectionManagerDisplay.getSize() == 4 && !ActivityPermitInspection.fragmentInspection.refreshing);

        // The tip was not to be shown again.
        typesScreen(tapSchedule(permits));
        assertNull(tip());
    }

    @Test
    public void rescheduleFromTheInspectionRow() throws Exception {
        Activity permits = inspectionsTab(openPermit("BLD24-00101"), "50002");
        // The row index comes from inspectionAt, so the test does not depend on the order in which
        // the tab lists inspections.
        row(permits, R.id.listViewInspections, inspectionAt("50002")).findViewById(R.id.imageViewReschedule).performClick();
        Intent datesIntent = next(permits);
        Activity dates = Robolectric.buildActivity(ActivityAvailableInspectionDate.class, datesIntent).setup().get();
        String date = pickLastDate(dates);
        Intent submitIntent = next(dates);
        submitScreen(submitIntent, "John Smith", "5035550111").findViewById(R.id.relativeLayoutSearch).performClick();
        pressOk("Your inspection has been rescheduled.");
        // No progress dialog may remain once the success alert is dismissed.
        assertFalse(progressShowing());
        shadowOf(dates).receiveResult(submitIntent, Activity.RESULT_CANCELED, null);
        shadowOf(permits).receiveResult(datesIntent, Activity.RESULT_CANCELED, null);

        JSONArray all = stub.inspections("SAL-00101");
        // Rescheduling edits an existing entry rather than adding one, so the count stays at 3 and
        // entry 1 carries the picked date.
        assertEquals(3, all.length());
        assertEquals(date, all.getJSONObject(1).getString("scheduleDate"));
        // The reloaded tab shows it on its new date.
        Idle.until(() -> inspectionAt("50002") >= 0 && !ActivityPermitInspection.fragmentInspection.refreshing
                && date.equals(FragmentInspection.inspectionManagerDisplay.getInspectionAt(inspectionAt("50002")).getScheduleDate()));
    }

    @Test
    public void cancelFromTheInspectionRowAsksFirst() throws Exception {
        Activity permits = inspectionsTab(openPermit("BLD24-00101"), "50002");
        row(permits, R.id.listViewInspections, inspectionAt("50002")).findViewById(R.id.imageViewCancel).performClick();
        // The negative button must leave the inspection scheduled on the stub and close any
        // progress dialog.
        pressButton("Are you sure you want to cancel this inspection?", AlertDialog.BUTTON_NEGATIVE);
        assertEquals("scheduled", stub.inspections("SAL-00101").getJSONObject(1).getJSONObject("status").getString("id"));
        assertFalse(progressShowing());

        row(permits, R.id.listViewInspections, inspectionAt("50002")).findViewById(R.id.imageViewCancel).performClick();
        // Confirming cancels the inspection. The wait also needs 50003 present, so an empty,
        // half-loaded list does not pass as the reload.
        pressButton("Are you sure you want to cancel this inspection?", AlertDialog.BUTTON_POSITIVE);
        // The reloaded list no longer shows it.
        Idle.until(() -> inspectionAt("50002") < 0 && inspectionAt("50003") >= 0 && !ActivityPermitInspection.fragmentInspection.refreshing);
        assertEquals("cancelled", stub.inspections("SAL-00101").getJSONObject(1).getJSONObject("status").getString("id"));
        assertFalse(progressShowing());
    }

    @Test
    public void holdAndLockConditionsRefuseAndLeaveTheScreenUsable() throws Exception {
        // BLD24-00102 is the stub permit with hold and lock conditions, so every scheduling path
        // below must stop with an alert.
        Activity permits = inspectionsTab(openPermit("BLD24-00102"), "50004");
        // No token for the agency yet: the row logs in, then loads the conditions of its own permit.
        Common.agencyUserDetail.clear();
        row(permits, R.id.listViewInspections, inspectionAt("50004")).findViewById(R.id.imageViewReschedule).performClick();
        pressOk("Inspection cannot be re-scheduled for Hold and Lock permits.");
        assertFalse(progressShowing());
        row(permits, R.id.listViewInspections, inspectionAt("50004")).findViewById(R.id.imageViewCancel).performClick();
        pressOk("Inspection cannot be canceled for Hold and Lock permits.");
        // Tab 0 is the permit list and tab 1 the inspections. The schedule button on the first
        // permit row must refuse as well.
        permits.getActionBar().selectTab(permits.getActionBar().getTabAt(0));
        row(permits, R.id.listViewPermit, 0).findViewById(R.id.buttonScheduleInspection).performClick();
        pressOk("Inspection cannot be scheduled for Hold and Lock permits.");
        assertFalse(progressShowing());
        // None of the three refusals may have started a screen.
        assertNull(shadowOf(permits).getNextStartedActivity());

        // An active Notice and an inactive Lock still allow scheduling.
        tapSchedule(openPermit("BLD24-00105"));
    }

    @Test
    public void contactNameAndPhoneAreRequiredAndTodayHasACutOff() throws Exception {
        Activity types = typesScreen(tapSchedule(openPermit("BLD24-00101")));
        shadowOf((ListView) types.findViewById(R.id.listViewCategory)).performItemClick(3);
        types.findViewById(R.id.imageViewNext).performClick();
        Activity dates = Robolectric.buildActivity(ActivityAvailableInspectionDate.class, next(types)).setup().get();
        pickLastDate(dates);
        Activity submit = submitScreen(next(dates), "", "");
        submit.findViewById(R.id.relativeLayoutSearch).performClick();
        pressOk("Please enter a contact name.");
        ((EditText) submit.findViewById(R.id.editTextContactName)).setText("Pat Doe");
        submit.findViewById(R.id.relativeLayoutSearch).performClick();
        pressOk("Please enter a phone number.");
        // Both refusals happen before any request: the stub still holds its original 3
        // inspections.
        assertEquals(3, stub.inspections("SAL-00101").length());

        // The same day is taken only up to hour 7 of the device's clock.
        ((EditText) submit.findViewById(R.id.editTextPhoneNumber)).setText("5035550100");
        // Setting the shared scheduledDate to today makes the submit face the same-day rule,
        // whatever date was picked earlier.
        Common.scheduledDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The expected result follows the device clock. At 08:30 the hour is 8, above 7, so the
        // cut-off alert must appear. At 07:59 the hour is 7, so it must not.
        boolean late = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 7;
        submit.findViewById(R.id.relativeLayoutSearch).performClick();
        // An alert appears in both cases. The assertion only checks whether it is the cut-off
        // message.
        Idle.until(() -> alert() != null);
        String cutOff = "The cut-off time for requesting an inspection on this date has passed. Please choose another date.";
        assertEquals(late, cutOff.equals(shadowOf(alert()).getMessage().toString()));
        assertFalse(progressShowing());
    }

    @Test
    public void agencyListDecidesWhetherAndWhichTypesAreOffered() throws Exception {
        // An empty agency list stops scheduling.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets an empty JSON array. The length of 2 is the two bytes of "[]".
        empty.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("[]".getBytes());
            ex.close();
        });
        empty.start();
        Activity permits = openPermit("BLD24-00101");
        // URL_AGENCY changes only after the permit list is open, so only the schedule tap reads
        // the empty list.
        Constants.URL_AGENCY = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
        row(permits, R.id.listViewPermit, 0).findViewById(R.id.buttonScheduleInspection).performClick();
        pressOk("No agencies are available. Please try again later.");
        // stop(0) shuts the server down without waiting for open exchanges.
        empty.stop(0);
        assertNull(shadowOf(permits).getNextStartedActivity());

        // A permit of an agency in the list is offered only its pending inspections.
        Constants.URL_AGENCY = stub.agencyUrl();
        Activity types = typesScreen(tapSchedule(openPermit("BLD24-00201")));
        // BLD24-00201 must give a single required Footing row and no additional section.
        assertEquals("Required: Footing", sections(types.findViewById(R.id.listViewCategory)));
    }

    @Test
    public void nextNeedsATypeAndTheDateListCanBeEmpty() throws Exception {
        Activity types = typesScreen(tapSchedule(openPermit("BLD24-00101")));
        types.findViewById(R.id.imageViewNext).performClick();
        // With nothing ticked, Next must raise an alert and start no screen.
        pressOk("Please select at least one inspection type.");
        assertNull(shadowOf(types).getNextStartedActivity());

        shadowOf((ListView) types.findViewById(R.id.listViewCategory)).performItemClick(1);
        types.findViewById(R.id.imageViewNext).performClick();
        Intent datesIntent = next(types);
        // answerNext overrides only the next availableDates reply. It is set after Next and before
        // the date screen is built, and building that screen makes the request.
        stub.answerNext("availableDates", 200, "{\"status\":200,\"dates\":[]}");
        Activity dates = Robolectric.buildActivity(ActivityAvailableInspectionDate.class, datesIntent).setup().get();
        TextView error = dates.findViewById(R.id.textViewError);
        // An empty date list shows as error text rather than an alert, and no progress dialog may
        // stay up.
        Idle.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("No available inspection dates were found.", error.getText().toString());
        assertFalse(progressShowing());
    }

    // ---- the steps, as a user takes them ----

    /** Searches the permit number from the search screen and opens the permit list it leads to. */
    private static Activity openPermit(String permitNo) {
        Activity search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        ((EditText) search.findViewById(R.id.editTextPermitNumber)).setText(permitNo);
        search.findViewById(R.id.relativeLayoutSearch).performClick();
        Activity permits = Robolectric.buildActivity(ActivityPermitInspection.class, next(search)).setup().get();
        // Waits both for a first permit row and for the inspection fragment to finish refreshing,
        // because tests go on to read either tab.
        Idle.until(() -> row(permits, R.id.listViewPermit, 0) != null && !ActivityPermitInspection.fragmentInspection.refreshing);
        return permits;
    }

    /**
     * Taps schedule on the first permit row and returns the queued intent, failing unless it names
     * the inspection type screen.
     */
    private static Intent tapSchedule(Activity permits) {
        row(permits, R.id.listViewPermit, 0).findViewById(R.id.buttonScheduleInspection).performClick();
        Intent intent = next(permits);
        assertEquals(ActivityInspectionType.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The type screen once both passes over the types are in. */
    private static Activity typesScreen(Intent intent) {
        Activity types = Robolectric.buildActivity(ActivityInspectionType.class, intent).setup().get();
        ListView list = types.findViewById(R.id.listViewCategory);
        // The second pass is done once the first item's getV4IsAutoAssign is not null. Checking
        // only for an adapter would pass after the first pass.
        Idle.until(() -> list.getAdapter() != null && ((Category) list.getAdapter().getItem(0)).getV4IsAutoAssign() != null);
        return types;
    }

    /**
     * Clicks the last date row and returns its yyyy-MM-dd form.
     */
    private static String pickLastDate(Activity dates) {
        ListView list = dates.findViewById(R.id.listViewCategory);
        Idle.until(() -> list.getAdapter() != null);
        int last = list.getAdapter().getCount() - 1;
        shadowOf(list).performItemClick(last);
        return ((SelectDate) list.getAdapter().getItem(last)).getDateServer();
    }

    private static Activity submitScreen(Intent intent, String name, String phone) {
        Activity submit = Robolectric.buildActivity(ActivitySubmitPermitInspection.class, intent).setup().get();
        ((EditText) submit.findViewById(R.id.editTextContactName)).setText(name);
        ((EditText) submit.findViewById(R.id.editTextPhoneNumber)).setText(phone);
        return submit;
    }

    /**
     * Waits until the inspection id is loaded, then selects tab 1 and idles so that tab's list is
     * laid out.
     */
    private static Activity inspectionsTab(Activity permits, String id) {
        Idle.until(() -> inspectionAt(id) >= 0);
        permits.getActionBar().selectTab(permits.getActionBar().getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        return permits;
    }

    // ---- reading the screens ----

    private static View row(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        // Returns null instead of throwing while the list, adapter or row is not ready, so it can
        // be used inside Idle.until conditions.
        if (list == null || list.getAdapter() == null || list.getAdapter().getCount() <= position) return null;
        View row = list.getChildAt(position);
        // getChildAt indexes visible children, which match adapter positions only while the list
        // is scrolled to the top. If no child exists, a detached row is built from the adapter.
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    /** Each row's first line, with its section title where a section starts. */
    private static String sections(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View r = list.getAdapter().getView(i, null, list);
            if (i > 0) s.append(" | ");
            // A row starts a section when its title bar is visible.
            if (r.findViewById(R.id.relativeLayoutBar).getVisibility() == View.VISIBLE)
                s.append(((TextView) r.findViewById(R.id.textViewTitle)).getText()).append(": ");
            // Only the text before the first line break is kept.
            s.append(((TextView) r.findViewById(R.id.textViewInspection)).getText().toString().split("\n")[0]);
        }
        return s.toString();
    }

    /**
     * Returns the display position of an inspection id, or -1 if the current list does not have
     * it.
     */
    private static int inspectionAt(String id) {
        for (int i = 0; i < FragmentInspection.inspectionManagerDisplay.getSize(); i++)
            if (FragmentInspection.inspectionManagerDisplay.getInspectionAt(i).getId().equals(id)) return i;
        return -1;
    }

    private static Intent next(Activity a) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the array keeps the one
        // found by the successful poll.
        Idle.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The alert on screen, unless it is a progress dialog. */
    private static AlertDialog alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so it is excluded here; otherwise a spinner would be
        // taken for the message alert.
        return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
    }

    /** The type screen's tip, a plain dialog, if it is on screen. */
    private static Dialog tip() {
        // An exact class match on Dialog skips AlertDialog and other subclasses, which leaves only
        // the plain tip dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.getClass() == Dialog.class && d.isShowing()) return d;
        return null;
    }

    private static boolean progressShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return true;
        return false;
    }

    private static void pressOk(String message) {
        pressButton(message, AlertDialog.BUTTON_POSITIVE);
    }

    private static void pressButton(String message, int button) {
        // Fails unless the alert text matches exactly. It then presses the button and idles so
        // that work posted by the button's handler runs.
        Idle.until(() -> alert() != null);
        AlertDialog d = alert();
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noTypesOrAnErrorReplyLeaveTheTypeScreenStanding() throws Exception {
        Intent intent = tapSchedule(openPermit("BLD24-00101"));
        // An empty type list must still show the required Re-Check Final row.
        stub.answerNext("inspectionTypes", 200, "{\"result\":[{\"inspectionTypes\":[]}]}");
        assertEquals("Required: Re-Check Final", sections(typesScreen(intent).findViewById(R.id.listViewCategory)));
        // A 404 on a freshly built type screen must end in the parse-error toast checked below.
        stub.answerNext("inspectionTypes", 404, "{\"status\":404,\"code\":\"not_found\"}");
        Robolectric.buildActivity(ActivityInspectionType.class, intent).setup();
        Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to process the server response. Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rescheduleGoesOnAfterTheTypeRequestRefusesTheToken() throws Exception {
        Activity permits = inspectionsTab(openPermit("BLD24-00101"), "50002");
        // A 401 on the type request must not stop rescheduling: the date screen must still open
        // and no progress dialog may remain.
        stub.answerNext("inspectionTypes", 401, "{\"status\":401,\"code\":\"invalid_token\"}");
        row(permits, R.id.listViewInspections, inspectionAt("50002")).findViewById(R.id.imageViewReschedule).performClick();
        assertEquals(ActivityAvailableInspectionDate.class.getName(), next(permits).getComponent().getClassName());
        assertFalse(progressShowing());
    }

    @Test
    public void typesAreOfferedInPriorityOrder() throws Exception {
        Intent intent = tapSchedule(openPermit("BLD24-00101"));
        // The reply lists the types in reverse priority. The screen must sort them by priority, so
        // Footing (1) comes before Framing (2) and Insulation (3).
        stub.answerNext("inspectionTypes", 200, "{\"result\":[{\"inspectionTypes\":[{\"id\":\"1003\",\"group\":\"BLD RES\",\"text\":\"Insulation\",\"priority\":3},"
                + "{\"id\":\"1002\",\"group\":\"BLD RES\",\"text\":\"Framing\",\"priority\":2},{\"id\":\"1001\",\"group\":\"BLD RES\",\"text\":\"Footing\",\"priority\":1}]}]}");
        assertEquals("Required: Re-Check Final | Additional: Footing | Framing | Insulation", sections(typesScreen(intent).findViewById(R.id.listViewCategory)));
    }
}
