/*
 * Tests each screen outside the permit flows against one BackendStub shared by the whole class.
 * The stub starts before the first test and stops after the last. The app keeps login, environment
 * and language in static fields, so each test starts with no generic login and ends with the
 * environment set back to PROD and the language to en_US. This keeps the result independent of run
 * order. The next helper reads the intent the previous screen started and builds the screen it
 * names, failing if a different screen was started.
 */
package com.cytario.oregoninspectionrequest;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.cytario.oregoninspectionrequest.contacts.ActivityContactDetail;
import com.cytario.oregoninspectionrequest.datastructures.Contact;
import com.cytario.oregoninspectionrequest.datastructures.CustomFieldView;
import com.cytario.oregoninspectionrequest.datastructures.UserDetails;
import com.example.template.MainActivity;
import com.google.android.play.core.install.model.InstallErrorCode;
import com.lansato.MyLocation;
import com.zennolin.UtilityMethods;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens outside the permit flows: jurisdictions page, update check, environment login, language, contact detail, location template. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    private static BackendStub stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = StandIn.start();
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Before
    public void resetLogins() {
        // Cleared before each test so a login left by an earlier test cannot let a search skip
        // logging in.
        Common.genericUserDetail = null;
    }

    @After
    public void resetStatics() {
        Constants.ACCELA_ENVIRONMENT = "PROD";
        Common.lang = "en_US";
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void jurisdictionsButtonLoadsTheJurisdictionsPage() {
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        search.findViewById(R.id.participating_jurisdictions).performClick();
        WebViewActivity page = next(search, WebViewActivity.class);
        // The page's WebView must have loaded exactly the jurisdictions URL the stub serves.
        assertEquals(stub.jurisdictionsUrl(), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void updateCheckFindsNoPlayStoreAndTheSearchScreenStaysUsable() {
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        // Waits, within the real-time limit, until the Play Core update check logs its Play Store
        // not-found error. The search click below therefore runs after the check has failed.
        Idle.until(() -> ShadowLog.getLogsForTag("PlayCore").stream()
                .anyMatch(l -> l.msg.endsWith("onError(" + InstallErrorCode.ERROR_PLAY_STORE_NOT_FOUND + ")")));
        // Clicking search with every field empty must still raise the blank-search alert, which
        // shows the failed update check left the screen working.
        search.findViewById(R.id.relativeLayoutSearch).performClick();
        assertEquals(search.getString(R.string.txt_msg_searchcannotbeblank),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void environmentLoginOpensSearchWhoseLoginNamesThatEnvironment() throws Exception {
        Common.genericUserDetail = new UserDetails();
        ActivityLoginIR login = Robolectric.buildActivity(ActivityLoginIR.class).setup().get();
        ((Spinner) login.findViewById(R.id.spinner_cosd_env)).setSelection(2);
        login.findViewById(R.id.buttonLogin).performClick();
        assertEquals("TEST", Constants.ACCELA_ENVIRONMENT);
        // Logging in to an environment must clear the old login, so the next search gets a fresh
        // token for that environment.
        assertNull(Common.genericUserDetail);

        ActivitySearch search = next(login, ActivitySearch.class);
        ((EditText) search.findViewById(R.id.editTextPermitNumber)).setText("BLD24-00101");
        search.findViewById(R.id.relativeLayoutSearch).performClick();
        // Once the search has queued the next screen's intent, its request has finished and a new
        // token is stored.
        Idle.until(() -> shadowOf(search).peekNextStartedActivity() != null);
        // stub.environment maps a token back to the environment it was issued for, so TEST shows
        // the login used the chosen environment.
        assertEquals("TEST", stub.environment(Common.genericUserDetail.getToken()));
    }

    @Test
    public void languageButtonsSetTheLanguageAndOpenSearch() {
        ActivityLanguage language = Robolectric.buildActivity(ActivityLanguage.class).setup().get();
        language.findViewById(R.id.buttonSpanish).performClick();
        assertEquals("es_ES", Common.lang);
        // next also checks that each language button starts the search screen, once per press.
        next(language, ActivitySearch.class);
        language.findViewById(R.id.buttonEnglish).performClick();
        assertEquals("en_US", Common.lang);
        next(language, ActivitySearch.class);
    }

    @Test
    public void contactDetailOpensReadOnlyAndEditUnlocksIt() throws Exception {
        Contact contact = new Contact(new JSONObject("{\"id\": \"C7001\", \"type\": {\"value\": \"Applicant\", \"text\": \"Applicant\"},"
                + " \"firstName\": \"Jane\", \"lastName\": \"Citizen\", \"email\": \"jane.citizen@example.org\", \"isPrimary\": \"Y\"}"));
        ActivityContactDetail detail = Robolectric.buildActivity(ActivityContactDetail.class,
                new Intent().putExtra("contact", contact)).setup().get();
        EditText firstName = detail.findViewById(R.id.editTextFirstName);
        View submit = detail.findViewById(R.id.buttonSubmitContact);
        // Fetching the options menu makes Robolectric create it, which the later clickMenuItem on
        // the edit item needs.
        shadowOf(detail).getOptionsMenu();
        assertEquals("Jane", firstName.getText().toString());
        assertFalse(firstName.isEnabled());
        assertEquals(View.GONE, submit.getVisibility());

        // The edit item must be handled (true), must make the form editable and must show the
        // submit button.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.edit));
        assertTrue(firstName.isEnabled());
        assertEquals(View.VISIBLE, submit.getVisibility());
    }

    @Test
    public void templateScreenReceivesTheLocation() throws Exception {
        // Permissions are granted before the screen starts. The assertion below checks that the
        // screen then registered for location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(44.94);
        fix.setLongitude(-123.03);
        // The same fix is delivered twice. The test then waits until every listener has been
        // removed before reading the stored location.
        shadowOf(manager).simulateLocation(fix);
        shadowOf(manager).simulateLocation(fix);
        Idle.until(() -> shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // locationObj is private, so reflection reads it. Renaming that field breaks this test.
        Field field = MainActivity.class.getDeclaredField("locationObj");
        field.setAccessible(true);
        MyLocation location = (MyLocation) field.get(screen);
        assertEquals("44.94 -123.03", location.getLatitude() + " " + location.getLongitude());
    }

    @Test
    public void dropDownFieldPicksAValueAndItsClearIconClearsIt() {
        ActivityLanguage screen = Robolectric.buildActivity(ActivityLanguage.class).setup().get();
        ClearableEditTextWithDropDown field = new CustomFieldView(screen).clearableEditTextWithDropDown;
        field.initialize(null, null, new ArrayList<>(Arrays.asList("R-3 Single Family", "U Utility")), "Select Occupancy");
        // Laying the field out at 400 by 60 gives it a size, so a touch at x=390, near the right
        // edge, lands in the icon area.
        field.layout(0, 0, 400, 60);
        // With the field empty, an ACTION_UP at the right edge opens the selection dialog. Once
        // the field has text, the same touch clears it, as the second touch checks.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 390, 30, 0));
        DialogStringSelection dropDown = (DialogStringSelection) ShadowDialog.getLatestDialog();
        // Position 1 is the second option, "U Utility". OK then writes it into the field after the
        // looper runs.
        shadowOf((ListView) dropDown.findViewById(R.id.listView)).performItemClick(1);
        dropDown.findViewById(R.id.buttonOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("U Utility", field.getText().toString());

        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 390, 30, 0));
        assertEquals("", field.getText().toString());
    }

    @Test
    public void distanceBetweenTheSamePointIsZero() {
        // Identical start and end points must give a distance formatted to two decimal places.
        assertEquals("0.00", MyLocation.calculateDistance(40.0392, -123.0, 40.0392, -123.0, "K"));
    }

    @Test
    public void aFailedSaveKeepsTheSavedListAndSaysSo() {
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/list.ser";
        // The first save writes a serializable list and returns true. The second list holds a
        // plain Object, which Java cannot serialize, so the save returns false. Reading the file
        // back must still give the first list.
        assertTrue(UtilityMethods.serializeManager(new ArrayList<>(Arrays.asList("Salem")), path));
        assertFalse(UtilityMethods.serializeManager(new ArrayList<>(Arrays.asList(new Object())), path));
        assertEquals(Arrays.asList("Salem"), UtilityMethods.deserializeManager(path));
    }
}
