/*
 * Walks the permit application path through its screens under Robolectric against one BackendStub
 * server shared by every test in the class: login, the hub, the address search, the found
 * addresses, the permit types and the contacts. next() takes the intent and request code that one
 * screen started for result and builds the new activity from them; returnResult later feeds that
 * screen's result back through onActivityResult with the stored code. Because the server lives for
 * the whole class, reset clears the static login and agency details in Common before each test.
 * Location and map input come from the Geocoder shadow below and from MapStandIn.
 */
package com.cytario.oregoninspectionrequest.requestpermit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.oregoninspectionrequest.Common;
import com.cytario.oregoninspectionrequest.Constants;
import com.cytario.oregoninspectionrequest.Idle;
import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.StandIn;
import com.cytario.oregoninspectionrequest.conditions.ActivityConditions;
import com.cytario.oregoninspectionrequest.contacts.ActivityContacts;
import com.cytario.oregoninspectionrequest.datastructures.Address;
import com.cytario.oregoninspectionrequest.datastructures.Contact;
import com.cytario.oregoninspectionrequest.datastructures.Permit;
import com.cytario.oregoninspectionrequest.datastructures.PermitType;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.BackendStub;
import maps.MapStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7, first half: the "Apply for Permit" entry, its login, the permit type by address and the contacts. */
@RunWith(RobolectricTestRunner.class)
public class ApplyForPermitStartTest {

    /**
     * Started once for the whole class, so all tests share one server and the state it keeps.
     */
    private static BackendStub stub;
    /**
     * The request code each screen built by next() was started with, keyed by that screen, so
     * returnResult can answer the right request.
     */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();

    @BeforeClass
    public static void startStub() throws Exception {
        stub = StandIn.start();
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    /**
     * Clears the logins, the agency tokens and the cached street type and direction lists, so each
     * test logs in and fetches them anew instead of reusing another test's.
     */
    @Before
    public void reset() {
        Common.loggedInACAUserDetails = null;
        Common.loggedInRequestPermitUserDetails = null;
        Common.agencyUserDetail.clear();
        Common.arrayStreetType = Common.arrayStreetTypeFullName = Common.arrayStreetDirections = Common.arrayStreetDirectionsFullName = null;
    }

    /** The screen that `from` started, run with the intent it was given. */
    private <T extends Activity> T next(Activity from, Class<T> expected) {
        // Waits because the start may follow an asynchronous request; the intent is consumed, so
        // the next call sees only a later start.
        Idle.until(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(expected, started.intent).setup().get();
        requestCodes.put(screen, started.requestCode);
        return screen;
    }

    /** Hands the finished screen's result to the screen that started it. */
    private void returnResult(Activity screen, Activity to) {
        // Requires the screen to have finished; its result code and intent are then delivered as
        // if the system returned them.
        assertTrue(screen.isFinishing());
        shadowOf(to).callOnActivityResult(requestCodes.get(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String alert() {
        // Reads the newest alert dialog's message, so a dialog must already have been shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Logs in with credentials the server accepts and returns the hub, which the login screen
     * starts for result before finishing itself.
     */
    private ActivityApplyForPermit loginToTheHub() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type(login, R.id.editTextUserName, "jcitizen");
        type(login, R.id.editTextPassword, "citizen-pass1");
        login.findViewById(R.id.buttonLogin).performClick();
        ActivityApplyForPermit hub = next(login, ActivityApplyForPermit.class);
        assertTrue(login.isFinishing());
        return hub;
    }

    private ActivitySearchedAddresses searchAddress(ActivityPermitTypesByAddress search, String number, String name, String city) {
        type(search, R.id.editTextStreetNo, number);
        type(search, R.id.editTextStreetName, name);
        type(search, R.id.editTextCity, city);
        search.findViewById(R.id.textViewSubmit).performClick();
        return next(search, ActivitySearchedAddresses.class);
    }

    /** Street number, name and type as the search form shows them. */
    private static String streetForm(ActivityPermitTypesByAddress search) {
        // Each field is followed by a space, so three filled fields read back with a trailing
        // space at the end.
        String form = "";
        for (int id : new int[]{R.id.editTextStreetNo, R.id.editTextStreetName, R.id.editTextStreetType}) {
            form += ((EditText) search.findViewById(id)).getText() + " ";
        }
        return form;
    }

    private ActivityPermitTypesByAddress openSearch(ActivityApplyForPermit hub) {
        hub.findViewById(R.id.relativeLayoutPermitType).performClick();
        return next(hub, ActivityPermitTypesByAddress.class);
    }

    /** The full names the contacts screen lists once its lookups have answered. */
    private static List<String> shownNames(ActivityContacts contacts) {
        // The lookups run behind a progress dialog; once the newest dialog is closed the list
        // holds the contacts of all of them.
        Idle.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        ListView list = contacts.findViewById(R.id.listView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            shown.add(((Contact) list.getItemAtPosition(i)).getFullName());
        }
        return shown;
    }

    @Test
    public void launcherEntryLogsInBothUsersAndOpensTheHub() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<String> entries = new ArrayList<>();
        // Lists every launcher activity in the app's own package with its label, so the assertion
        // message shows what was found if the login entry is missing.
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()), 0)) {
            entries.add(info.activityInfo.name + " " + info.loadLabel(pm));
        }
        assertTrue(entries.toString(), entries.contains(ActivityLogin.class.getName() + " Apply for Permit"));

        // A single login fills both users: the account typed in and the request-permit account
        // under Constants.ACCELA_GRANT_USERNAME.
        loginToTheHub();
        assertEquals("jcitizen", Common.loggedInACAUserDetails.getUser());
        assertEquals(Constants.ACCELA_GRANT_USERNAME, Common.loggedInRequestPermitUserDetails.getUser());
    }

    @Test
    public void loginAlertsOnEmptyFieldsAndShowsTheServersMessage() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // Each case holds the username, the password and the expected alert; the first three are
        // refused on the screen, the last by the server.
        String[][] cases = {{"", "", "Please provide both username and password."}, {"", "x", "Please provide username."},
                {"jcitizen", "", "Please provide password."}, {"jcitizen", "wrong", "Invalid username or password."}};
        for (String[] c : cases) {
            type(login, R.id.editTextUserName, c[0]);
            type(login, R.id.editTextPassword, c[1]);
            login.findViewById(R.id.buttonLogin).performClick();
            // Each case's message differs from the one before, so waiting for that exact text
            // proves the click raised a new alert; the wait also covers the server round trip of
            // the last case.
            Idle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && c[2].equals(alert()));
        }
        // No case may start the hub or finish the login screen.
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        assertFalse(login.isFinishing());
    }

    @Test
    public void typedAddressLeadsToEveryAgencysTypesAndTheChoiceReachesTheHub() {
        ActivityApplyForPermit hub = loginToTheHub();
        ActivityPermitTypesByAddress search = openSearch(hub);
        ActivitySearchedAddresses addresses = searchAddress(search, "100", "MAIN", "SALEM");
        ListView addressList = addresses.findViewById(R.id.listViewAddresses);
        // The address is found in two agencies in no fixed order, so the SALEM row is picked by
        // its agency rather than by position; the click uses that position for both index and id.
        int salem = ((Address) addressList.getItemAtPosition(0)).getAgency().equals("SALEM") ? 0 : 1;
        assertEquals(2, addressList.getCount());
        addressList.performItemClick(null, salem, salem);

        ActivityPermitTypes types = next(addresses, ActivityPermitTypes.class);
        ListView typeList = types.findViewById(R.id.listViewPermitTypes);
        // The permit types arrive asynchronously, so the wait is for the adapter.
        Idle.until(() -> typeList.getAdapter() != null);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < typeList.getCount(); i++) {
            PermitType t = (PermitType) typeList.getItemAtPosition(i);
            shown.add(t.getAgency() + " " + t.getId());
        }
        // Sorted because the types of both agencies come back in no asserted order; choosing the
        // SALEM address does not limit the list to SALEM.
        Collections.sort(shown);
        assertEquals("[MARION OnSite-Septic-Repair-NA, SALEM Building-Residential-Addition-NA, SALEM Building-Residential-New.cConstruction-NA]",
                shown.toString());
        int chosen = 0;
        while (!((PermitType) typeList.getItemAtPosition(chosen)).getId().equals("Building-Residential-New.cConstruction-NA")) chosen++;
        typeList.performItemClick(null, chosen, chosen);

        // Results go back in reverse order of opening, each screen passing the chosen type up to
        // the one that started it, until the hub shows the type's name.
        returnResult(types, addresses);
        returnResult(addresses, search);
        returnResult(search, hub);
        assertEquals("Residential New Construction", ((TextView) hub.findViewById(R.id.textViewPermitTypeSelected)).getText().toString());
        hub.findViewById(R.id.relativeLayoutContactAndLicenses).performClick();
        // Opening contacts hands along the hub's permit, which now carries the picked address's
        // number and agency, its first parcel and its first owner.
        Permit permit = (Permit) shadowOf(hub).getNextStartedActivity().getSerializableExtra("permit");
        assertEquals("910001 SALEM 073W27AB01200 JOHN SMITH", permit.getAddress().getL1AddressNumber() + " " + permit.getAddress().getAgency()
                + " " + permit.getArrayListParcel().get(0).getParcelNumber() + " " + permit.getArrayListOwner().get(0).getFullName());
    }

    /** The only address the device's geocoder knows. */
    @Implements(Geocoder.class)
    public static class GeocoderAtMainStreet {
        /**
         * Ignores the coordinates and the maximum and always returns the same single street
         * address, so any location fix or map point resolves to it.
         */
        @Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            android.location.Address address = new android.location.Address(Locale.US);
            address.setSubThoroughfare("100");
            address.setThoroughfare("Main Street");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = GeocoderAtMainStreet.class)
    public void currentLocationFillsTheFormAndSearchesIt() {
        ActivityPermitTypesByAddress search = openSearch(loginToTheHub());
        search.findViewById(R.id.textViewCurrentLocation).performClick();
        // Asking for the location first requests the fine location permission, which Robolectric
        // records as an activity started for result with the permission request code; the grant
        // and the callback are then made by hand.
        assertEquals(Constants.MANIFEST_PERMISSION_FINE_LOCATION, shadowOf(search).getNextStartedActivityForResult().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        search.onRequestPermissionsResult(Constants.MANIFEST_PERMISSION_FINE_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

        // The same fix is delivered twice; after it the form is filled from the geocoder and the
        // address search starts with no Submit click.
        LocationManager manager = search.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.94);
        fix.setLongitude(-123.03);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(manager).simulateLocation(fix);
        ActivitySearchedAddresses addresses = next(search, ActivitySearchedAddresses.class);
        // The geocoder's "Street" appears as "ST" in the street type field.
        assertEquals("100 Main ST ", streetForm(search));
        assertEquals(2, ((ListView) addresses.findViewById(R.id.listViewAddresses)).getCount());
    }

    @Test
    @Config(shadows = GeocoderAtMainStreet.class)
    public void mapTypesSwitchAndALongPressPinsTheAddressAndSearchesIt() throws Exception {
        ActivityPermitTypesByAddress search = openSearch(loginToTheHub());
        // The map fragment's shadow holds the MapStandIn that records the map type, the markers
        // and the camera.
        MapStandIn map = ((MapStandIn.ShadowMapFragment) Shadow.extract(search.getFragmentManager().findFragmentById(R.id.map))).map;
        int[] toggles = {R.id.toggleButtonSatellite, R.id.toggleButtonHybrid, R.id.toggleButtonStandard};
        int[] types = {GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_NORMAL};
        // Each toggle sets its map type and leaves itself as the only selected toggle.
        for (int i = 0; i < toggles.length; i++) {
            search.findViewById(toggles[i]).performClick();
            assertEquals(types[i], map.mapType);
            for (int toggle : toggles) {
                assertEquals(toggle == toggles[i], search.findViewById(toggle).isSelected());
            }
        }

        // After a second long press only one marker remains and the camera targets the last point,
        // so each press replaces the earlier pin.
        map.longPress(new LatLng(44.9, -123.0));
        LatLng point = new LatLng(44.94, -123.03);
        map.longPress(point);
        assertEquals("100 Main ST ", streetForm(search));
        assertEquals(1, map.markers.size());
        assertEquals(point, map.markers.get(0).getPosition());
        // The marker's snippet is the street line without the trailing space of the form string.
        assertEquals("100 Main ST", map.markers.get(0).getSnippet());
        assertEquals(point, map.camera.target);
        // The pinned address is then searched with Submit and finds the same two addresses as a
        // typed search.
        search.findViewById(R.id.textViewSubmit).performClick();
        assertEquals(2, ((ListView) next(search, ActivitySearchedAddresses.class).findViewById(R.id.listViewAddresses)).getCount());
    }

    @Test
    public void searchFormNeedsNumberAndNameAndAlertsWhenNothingMatches() {
        ActivityPermitTypesByAddress search = openSearch(loginToTheHub());
        // Tapping the street type field opens a list dialog; choosing item 12 of it sets the field
        // to ST.
        search.findViewById(R.id.editTextStreetType).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 12, 12);
        assertEquals("ST", ((EditText) search.findViewById(R.id.editTextStreetType)).getText().toString());

        type(search, R.id.editTextStreetNo, "100");
        // A number without a street name is refused on the screen before any request.
        search.findViewById(R.id.textViewSubmit).performClick();
        assertEquals("Please provide Street Number and Street Name.", alert());
        type(search, R.id.editTextStreetName, "NOWHERE");
        search.findViewById(R.id.textViewSubmit).performClick();
        // The no-match alert comes after the server answers, so it is waited for; no address
        // screen is started.
        Idle.until(() -> "No addresses found. Please refine your search.".equals(alert()));
        assertNull(shadowOf(search).getNextStartedActivityForResult());
    }

    @Test
    public void conditionsLabelOpensTheConditionsAndAnAddressWithoutParcelGoesStraightToTypes() {
        ActivityApplyForPermit hub = loginToTheHub();
        // This address carries a condition, labelled Notice on its row; tapping the label opens
        // the conditions screen listing its one condition.
        ActivitySearchedAddresses flood = searchAddress(openSearch(hub), "200", "WALL", "BEND");
        ListView list = flood.findViewById(R.id.listViewAddresses);
        TextView label = list.getAdapter().getView(0, null, list).findViewById(R.id.textViewCondition);
        assertEquals("Notice", label.getText().toString());
        label.performClick();
        ActivityConditions conditions = next(flood, ActivityConditions.class);
        assertEquals(1, ((ListView) conditions.findViewById(R.id.listViewConditions)).getCount());

        // The city may be left empty; choosing the OAK address opens the types screen with neither
        // a parcel nor an owner extra.
        ActivitySearchedAddresses oak = searchAddress(openSearch(hub), "45", "OAK", "");
        ((ListView) oak.findViewById(R.id.listViewAddresses)).performItemClick(null, 0, 0);
        ActivityPermitTypes types = next(oak, ActivityPermitTypes.class);
        assertNull(types.getIntent().getSerializableExtra("parcel"));
        assertNull(types.getIntent().getSerializableExtra("owner"));
    }

    @Test
    public void contactsListTheThreeLookupsAndSaveReturnsTheSelectedOne() {
        ActivityApplyForPermit hub = loginToTheHub();
        hub.findViewById(R.id.relativeLayoutContactAndLicenses).performClick();
        ActivityContacts contacts = next(hub, ActivityContacts.class);
        List<String> shown = shownNames(contacts);
        // associated contacts, license, owner (the owner without names is left out)
        assertEquals("[Jane  Citizen, Bob  Builder, Cascade Builders LLC, JOHN  SMITH]", shown.toString());
        // Save with no contact chosen keeps the screen open.
        contacts.findViewById(R.id.buttonSave).performClick();
        assertFalse(contacts.isFinishing());
        // Full names keep the double space getFullName produces, so the row is matched exactly as
        // shown.
        int bob = shown.indexOf("Bob  Builder");
        ((ListView) contacts.findViewById(R.id.listView)).performItemClick(null, bob, bob);
        contacts.findViewById(R.id.buttonSave).performClick();
        returnResult(contacts, hub);
        assertEquals("Bob  Builder", ((TextView) hub.findViewById(R.id.textViewContactSelected)).getText().toString());
    }

    @Test
    public void aWrongPasswordAfterAnEarlierLoginStaysOnTheLoginScreen() {
        // The earlier successful login leaves Common's user details set; a new login screen still
        // checks the new credentials and stays open on refusal.
        loginToTheHub();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type(login, R.id.editTextUserName, "jcitizen");
        type(login, R.id.editTextPassword, "wrong");
        login.findViewById(R.id.buttonLogin).performClick();
        Idle.until(() -> "Invalid username or password.".equals(alert()));
        assertNull(shadowOf(login).getNextStartedActivityForResult());
    }

    @Test
    public void anExpiredTokenForThePermitTypesOrTheAddressSearchShowsTheServersMessage() {
        ActivityPermitTypesByAddress search = openSearch(loginToTheHub());
        ActivitySearchedAddresses oak = searchAddress(search, "45", "OAK", "");
        ((ListView) oak.findViewById(R.id.listViewAddresses)).performItemClick(null, 0, 0);
        Idle.until(() -> shadowOf(oak).peekNextStartedActivityForResult() != null);
        stub.expireTokens();
        next(oak, ActivityPermitTypes.class);
        String expired = "The access token is missing, invalid or expired.";
        Idle.until(() -> expired.equals(alert()));
        // Remembered so the next wait can tell a new alert from this one.
        android.app.AlertDialog typesAlert = ShadowAlertDialog.getLatestAlertDialog();
        // The search screen's address lookup, repeated with the token still expired, must show the
        // server's message as well.
        search.findViewById(R.id.textViewSubmit).performClick();
        // A progress dialog is also an AlertDialog, so it is skipped to wait for the message alert
        // itself.
        Idle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != typesAlert && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals(expired, alert());
    }

    @Test
    public void aLicenseWithoutABusinessNameIsListedWithAnEmptyName() {
        // The next associated-licenses answer carries one license with only its number and state.
        stub.answerNext("associatedLicenses", 200, "{\"result\": {\"licenses\": [{\"LIC_NBR\": \"CCB100999\", \"LIC_STATE\": \"OR\"}]}}");
        ActivityApplyForPermit hub = loginToTheHub();
        hub.findViewById(R.id.relativeLayoutContactAndLicenses).performClick();
        ActivityContacts contacts = next(hub, ActivityContacts.class);
        List<String> shown = shownNames(contacts);
        // The license row is kept with an empty full name, between the associated contacts and the
        // owner.
        assertEquals("[Jane  Citizen, Bob  Builder, , JOHN  SMITH]", shown.toString());
    }
}
