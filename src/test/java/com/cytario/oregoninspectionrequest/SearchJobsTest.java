/*
 * Drives the permit and inspection search screens under Robolectric against a local BackendStub
 * server started fresh for each test. Each test builds ActivitySearch through search(), follows
 * the intent it starts into ActivityPermitInspection with results(), then reads the lists back as
 * pipe-joined strings through rows() and its wrappers, or opens ActivityInspectionHistory with
 * history(). Every wait goes through Idle.until on static flags of FragmentPermit and
 * ActivityPermitInspection, so a helper returns only once the asynchronous loads it triggered have
 * ended. Those statics and Common's user details outlive a single test, so startStub resets them
 * first.
 */
package com.cytario.oregoninspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.oregoninspectionrequest.datastructures.Permit;
import com.cytario.oregoninspectionrequest.fragments.FragmentPermit;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: search permits, browse permits and inspections, view inspection history, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * Recreated for each test by startStub, which noServerOrNoMatchGivesAToast also calls by hand
     * after stopping it, so stopStub always stops the latest server.
     */
    private BackendStub stub;

    /**
     * Starts the server and points Constants at it before any screen is built; the static fields
     * cleared here persist between tests, so another test's user details, agency tokens, paging
     * flag or selected permit would otherwise change which requests are sent and how the lists are
     * drawn.
     */
    @Before
    public void startStub() throws Exception {
        stub = StandIn.start();
        Common.genericUserDetail = null;
        Common.agencyUserDetail = new HashMap<>();
        FragmentPermit.hasMore = false;
        FragmentPermit.selectedPermitItemId = -1;
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /** Starts the search screen, picks the module, types the fields (street no, street name, license, permit) and taps Search. */
    private static ActivitySearch search(int module, String streetNo, String streetName, String license, String permit) {
        ActivitySearch a = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        a.findViewById(module).performClick();
        int[] ids = {R.id.editTextStreetNo, R.id.editTextStreetName, R.id.editTextLicNumber, R.id.editTextPermitNumber};
        String[] values = {streetNo, streetName, license, permit};
        // A null value clears the field to an empty string, which the screen treats as a criterion
        // left out, as the one-criterion test shows.
        for (int k = 0; k < ids.length; k++) ((EditText) a.findViewById(ids[k])).setText(values[k] == null ? "" : values[k]);
        // The search runs asynchronously; callers wait for its outcome through results() or
        // Idle.until.
        a.findViewById(R.id.relativeLayoutSearch).performClick();
        return a;
    }

    /** The screen the search opened, with its permit rows and their ASI checks loaded. */
    private static ActivityPermitInspection results(Activity search) {
        // Waits for the search to start the next screen, then consumes that intent so it is not
        // seen again by a later peek on the same activity.
        Idle.until(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(ActivityPermitInspection.class.getName(), next.getComponent().getClassName());
        ActivityPermitInspection a = Robolectric.buildActivity(ActivityPermitInspection.class, next).setup().get();
        // Waits until no permit is still loading its ASI data and the inspection fragment has
        // stopped refreshing, since the schedule buttons and the inspection rows depend on both.
        Idle.until(() -> FragmentPermit.permitManager.getPermitList().stream().noneMatch(p -> p.isAsiDownloading())
                && !ActivityPermitInspection.fragmentInspection.refreshing);
        return a;
    }

    /** Each row of the list as its adapter draws it: the texts of the given views, and "+" for a shown button. */
    private static List<String> rows(Activity a, int list, int button, int... texts) {
        ListView listView = a.findViewById(list);
        Adapter adapter = listView.getAdapter();
        List<String> out = new ArrayList<>();
        // A list that has no adapter yet yields an empty list rather than failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            // The paging footer row has none of the text views, so it is reported as the single
            // entry "Load more".
            if (row.findViewById(R.id.imageViewLoadMore) != null) {
                out.add("Load more");
                continue;
            }
            StringBuilder s = new StringBuilder();
            for (int id : texts) {
                // Each text is followed by a pipe, so a permit row reads like
                // "BLD24-00101|...|Issued|+" and an empty field shows as two adjacent pipes.
                s.append(((TextView) row.findViewById(id)).getText()).append('|');
            }
            View b = row.findViewById(button);
            // findViewById gives null when the button id is View.NO_ID or absent from the row, so
            // such rows never get the plus.
            out.add(s + (b != null && b.getVisibility() == View.VISIBLE ? "+" : ""));
        }
        return out;
    }

    /**
     * Six text columns with the record number first, and the schedule button as the plus.
     */
    private static List<String> permitRows(Activity a) {
        return rows(a, R.id.listViewPermit, R.id.buttonScheduleInspection, R.id.textViewPermitRecordNo, R.id.textViewPermitType,
                R.id.textViewPermitAgency, R.id.textViewPermitAddress, R.id.textViewPermitDescription, R.id.textViewPermitInspection);
    }

    /**
     * Returns the newest dialog's message even if an earlier step already saw it, so a test resets
     * ShadowAlertDialog when two steps expect the same text.
     */
    private static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    private static List<String> recordNos(Activity a) {
        List<String> out = new ArrayList<>();
        // The first pipe field is the record number; the footer row splits to "Load more" itself,
        // so it stays in the returned list and its count.
        for (String row : permitRows(a)) out.add(row.split("\\|")[0]);
        return out;
    }

    /**
     * Inspection name, record number, day and abbreviated month, and a plus when the cancel icon
     * is shown; an unscheduled inspection leaves both date fields empty.
     */
    private static List<String> inspectionRows(Activity a) {
        return rows(a, R.id.listViewInspections, R.id.imageViewCancel, R.id.textViewInspection, R.id.textViewPermitRecordNo,
                R.id.textViewDateNo, R.id.textViewDateMonth);
    }

    /** Taps Inspection History on the permit row and returns the history screen once it has loaded. */
    private static ActivityInspectionHistory history(Activity a, int row) {
        ListView list = a.findViewById(R.id.listViewPermit);
        // Builds the requested row's view fresh from the adapter and clicks its history button;
        // the started intent is read right after the click, without a wait.
        list.getAdapter().getView(row, null, list).findViewById(R.id.buttonInspectionHistory).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityInspectionHistory.class.getName(), next.getComponent().getClassName());
        ActivityInspectionHistory h = Robolectric.buildActivity(ActivityInspectionHistory.class, next).setup().get();
        // Either an adapter for found history or a non-empty error text ends the wait, so the same
        // helper serves permits with and without history.
        Idle.until(() -> ((ListView) h.findViewById(R.id.listViewInspectionHistory)).getAdapter() != null
                || ((TextView) h.findViewById(R.id.textViewError)).getText().length() > 0);
        return h;
    }

    private static List<String> historyRows(Activity h) {
        // Type, inspector, status and comments; the comment text keeps its trailing blank lines,
        // as the expected "Footing approved\n\n|" shows.
        return rows(h, R.id.listViewInspectionHistory, View.NO_ID, R.id.textViewInspectionType, R.id.textViewInspectorName,
                R.id.textViewStatus, R.id.textViewComments);
    }

    private static void loadMore(Activity a) {
        ListView list = a.findViewById(R.id.listViewPermit);
        // Clicks the load-more image on the last row, so the footer must be present; the wait then
        // covers the page request and the ASI and inspection loads for the new permits.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.imageViewLoadMore).performClick();
        Idle.until(() -> !FragmentPermit.loadMoreCalled && FragmentPermit.permitManager.getPermitList().stream().noneMatch(p -> p.isAsiDownloading())
                && !ActivityPermitInspection.fragmentInspection.refreshing);
    }

    @Test
    public void searchByLicensePermitNumberOrAddressInEachModule() {
        // Each module is searched by a different single criterion: a license number, a permit
        // number, and a street number with a street name.
        assertEquals(Arrays.asList("BLD24-00101", "BLD24-00201"), recordNos(results(search(R.id.buttonBuilding, null, null, "CCB100234", null))));
        assertEquals(Arrays.asList("ONS24-00301"), recordNos(results(search(R.id.buttonOnSite, null, null, null, "ONS24-00301"))));
        assertEquals(Arrays.asList("PW24-00401"), recordNos(results(search(R.id.buttonPublicWorks, "12", "BOND", null, null))));
    }

    @Test
    public void permitsTabShowsRowsScheduleButtonsAndLoadsMore() {
        // The MAIN search finds more permits than one page holds, so the list shows ten permit
        // rows plus the footer.
        ActivityPermitInspection a = results(search(R.id.buttonBuilding, null, "MAIN", null, null));
        List<String> rows = permitRows(a);
        assertEquals(11, rows.size());
        assertEquals("BLD24-00101|Residential New Construction|SALEM|100 MAIN ST, SALEM, OR|New single family dwelling|Issued|+", rows.get(0));
        // Under Inspection is a schedulable status; the Plan Review records rest on their ASI flag.
        assertEquals(Arrays.asList("BLD24-00102|Residential Addition|SALEM|102 MAIN ST, SALEM, OR|Two-story addition|Under Inspection|+",
                "BLD24-00103|Residential New Construction|SALEM|104 MAIN ST, SALEM, OR|Site work before issuance|Plan Review|+",
                "BLD24-00104|Residential Addition|SALEM|106 MAIN ST, SALEM, OR|Garage conversion|Plan Review|"), rows.subList(1, 4));
        assertEquals("Load more", rows.get(10));

        loadMore(a);
        // After the second page the footer is gone, so all twelve entries are record numbers and
        // the last two are the newly loaded permits.
        List<String> all = recordNos(a);
        assertEquals(12, all.size());
        assertEquals(Arrays.asList("BLD24-00111", "BLD24-00112"), all.subList(10, 12));
    }

    @Test
    public void inspectionsTabListsUpcomingInspectionsAndRefreshReloadsThem() throws Exception {
        ActivityPermitInspection a = results(search(R.id.buttonBuilding, null, null, "CCB100234", null));
        // The second tab holds the inspection list; idling the main looper lets the tab switch
        // finish before the rows are read.
        a.getActionBar().selectTab(a.getActionBar().getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the Framing inspection is scheduled, two days from today, so its expected day and
        // month come from the clock and the default locale; the other two rows have empty date
        // fields.
        LocalDate framing = LocalDate.now().plusDays(2);
        assertEquals(Arrays.asList("Framing|BLD24-00101|" + framing.format(DateTimeFormatter.ofPattern("dd")) + "|"
                        + framing.format(DateTimeFormatter.ofPattern("MMM", Locale.getDefault())) + "|+",
                "Re-Check Final|BLD24-00101|||+", "Footing|BLD24-00201|||+"), inspectionRows(a));

        // The Framing inspection is cancelled behind the app's back; Refresh shows the list without it.
        HttpURLConnection c = (HttpURLConnection) new URL(stub.url() + "v4/inspections/50002/cancel").openConnection();
        // The cancel goes straight to the server with the SALEM agency token the app stored during
        // the search, so the app's own list is stale until Refresh.
        c.setRequestMethod("PUT");
        c.setRequestProperty("Authorization", Common.agencyUserDetail.get("SALEM"));
        assertEquals(200, c.getResponseCode());
        shadowOf(a).clickMenuItem(R.id.menuRefresh);
        Idle.until(() -> !ActivityPermitInspection.fragmentInspection.refreshing);
        assertEquals(Arrays.asList("Re-Check Final|BLD24-00101|||+", "Footing|BLD24-00201|||+"), inspectionRows(a));
    }

    @Test
    public void inspectionHistoryOfAPermitOrNone() {
        ActivityPermitInspection a = results(search(R.id.buttonBuilding, null, "MAIN", null, null));
        ActivityInspectionHistory h = history(a, 0);
        assertEquals("BLD24-00101 Residential New Construction 100 MAIN ST, SALEM, OR",
                ((TextView) h.findViewById(R.id.textViewPermitRecordNo)).getText() + " " + ((TextView) h.findViewById(R.id.textViewPermitType)).getText()
                        + " " + ((TextView) h.findViewById(R.id.textViewPermitAddress)).getText());
        assertEquals(Arrays.asList("Footing|Dana Ruiz|Approved|Footing approved\n\n|"), historyRows(h));

        h = history(a, 1);
        assertEquals("No inspection history found.", ((TextView) h.findViewById(R.id.textViewError)).getText().toString());
        assertEquals(View.VISIBLE, h.findViewById(R.id.textViewError).getVisibility());
    }

    @Test
    public void searchNeedsExactlyOneCriterionAndNormalisesNumbers() {
        // With every field empty the search is refused with an alert before any request is made.
        ActivitySearch s = search(R.id.buttonBuilding, null, null, null, null);
        assertEquals("Please enter an address, license number or permit number to search.", alert());
        s = search(R.id.buttonBuilding, null, "MAIN", "CCB100234", null);
        assertEquals("Please search by only one criterion: address, license number or permit number.", alert());
        // The next search raises the same message as the previous one, so the old dialog is
        // cleared to make the assertion prove a new alert.
        ShadowAlertDialog.reset();
        search(R.id.buttonBuilding, null, null, "CCB100234", "BLD24-00101");
        assertEquals("Please search by only one criterion: address, license number or permit number.", alert());
        // s is the screen of the two-criteria search, which must not have opened any results.
        assertNull(shadowOf(s).peekNextStartedActivity());

        // Typed in lower case with an inner space, sent from the keyboard's Search key.
        s = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        EditText license = s.findViewById(R.id.editTextLicNumber);
        license.setText("ccb 100234");
        // The editor action is fired on the field that holds focus, as the keyboard's Search key
        // would.
        shadowOf(s).setCurrentFocus(license);
        license.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Before searching, the screen rewrites the field in upper case with the space removed, so
        // "ccb 100234" finds the same two permits as the license search in the first test.
        assertEquals("CCB100234", license.getText().toString());
        assertEquals(Arrays.asList("BLD24-00101", "BLD24-00201"), recordNos(results(s)));
    }

    @Test
    public void noServerOrNoMatchGivesAToast() throws Exception {
        // With the server stopped the request fails, the toast appears and no results screen
        // opens.
        stub.stop();
        ActivitySearch down = search(R.id.buttonBuilding, null, null, null, "BLD24-00101");
        Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to process the server response. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(down).peekNextStartedActivity());

        // startStub replaces the stopped server and resets the statics again; stopStub then stops
        // this new one.
        startStub();
        // A building permit number searched in the On-Site module matches nothing, yet the results
        // screen still starts, so the wait is on the started activity and the toast is checked
        // after it.
        ActivitySearch s = search(R.id.buttonOnSite, null, null, null, "BLD24-00101");
        Idle.until(() -> shadowOf(s).peekNextStartedActivity() != null);
        assertEquals("No records found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedTokensAreRenewed() {
        ActivityPermitInspection a = results(search(R.id.buttonBuilding, null, "MAIN", null, null));
        // Each expireTokens makes the server refuse the tokens the app holds, so each following
        // step passes only if the app obtains new ones and repeats its request: the second page,
        // the history of BLD24-00101, and a fresh search.
        stub.expireTokens();
        loadMore(a);
        assertEquals(12, recordNos(a).size());

        stub.expireTokens();
        assertEquals(1, historyRows(history(a, recordNos(a).indexOf("BLD24-00101"))).size());

        // A new search with the refused generic token logs in again and searches.
        stub.expireTokens();
        ActivitySearch s = search(R.id.buttonBuilding, null, null, null, "BLD24-00101");
        assertEquals(Arrays.asList("BLD24-00101"), recordNos(results(s)));
    }

    @Test
    public void aFailedInspectionListIsToldAndEachPermitEndsItsDownload() {
        // Only the next response on a path containing search/inspections is replaced, so one
        // permit's inspection lookup gets an unparsable body and the other permit's lookup is
        // answered normally.
        stub.answerNext("search/inspections", 200, "not json");
        ActivityPermitInspection a = results(search(R.id.buttonBuilding, null, null, "CCB100234", null));
        assertEquals("Unable to process the server response. Please try again later.", ShadowToast.getTextOfLatestToast());
        // Only BLD24-00201's inspection is listed: the permit whose lookup failed contributes no
        // rows, while the toast reports the error.
        assertEquals(Arrays.asList("Footing|BLD24-00201|||+"), inspectionRows(a));

        a.getActionBar().selectTab(a.getActionBar().getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        // The refresh asks the server again, which now answers normally, and all three inspections
        // come back.
        shadowOf(a).clickMenuItem(R.id.menuRefresh);
        Idle.until(() -> !ActivityPermitInspection.fragmentInspection.refreshing);
        assertEquals(3, inspectionRows(a).size());
        // No permit may be left marked as downloading after either the failed lookup or the
        // repeated one.
        assertEquals(0, FragmentPermit.permitManager.getPermitList().stream().filter(Permit::isDownloading).count());
    }

    @Test
    public void aStalledHistoryAnswerEndsInTheTimeoutMessage() throws Exception {
        ActivityPermitInspection a = results(search(R.id.buttonBuilding, null, "MAIN", null, null));
        // A server on a free local port that answers every request with headers promising a
        // ten-byte body and never sends it, so the app's read blocks.
        HttpServer stall = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stall.createContext("/", ex -> ex.sendResponseHeaders(200, 10));
        stall.start();
        // Only the base URL is redirected; the permit list was already loaded from the stub
        // server.
        Constants.URL = "http://127.0.0.1:" + stall.getAddress().getPort() + "/";
        ListView list = a.findViewById(R.id.listViewPermit);
        list.getAdapter().getView(0, null, list).findViewById(R.id.buttonInspectionHistory).performClick();
        // Earlier toasts are cleared so the wait below ends only on a toast raised by the history
        // request.
        ShadowToast.reset();
        Robolectric.buildActivity(ActivityInspectionHistory.class, shadowOf(a).getNextStartedActivity()).setup();
        // The connection's read timeout is Constants.TIMEOUT_VALUE, 30 seconds.
        Thread.sleep(31000);
        Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The server is taking too long to respond. Please try again.", ShadowToast.getTextOfLatestToast());
        stall.stop(0);
    }

    /** A found permit's inspection types are matched to its inspections by this key, as the back end encodes it. */
    @Test
    public void inspectionTypeKeysEncodeEverySpecialCharacter() {
        // The two encoded parts are joined by a bare hyphen, while the hyphen and the spaces
        // inside each part come out encoded, as the expected string shows.
        assertEquals("BLD.cRES-Re.1Check.cFinal", Common.performAccelaEncoding("BLD RES") + "-" + Common.performAccelaEncoding("Re-Check Final"));
    }
}
