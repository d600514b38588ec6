/*
 * Lets a user pick a street address from a long-press on the map, from the device's current
 * location or by typing, then searches for matching addresses and passes the final choice back to
 * whoever started this screen. A map long-press reverse-geocodes the point into the form fields.
 * The current-location button runs permission, GPS and connectivity checks, after which MyLocation
 * calls back into updateLatLng, which fills the fields and calls submit. submit copies the form
 * into the shared address field and starts an asynchronous search; its reply arrives in
 * onTaskCompleted, where parseAddresses builds the list that ActivitySearchedAddresses shows. That
 * screen's result is forwarded by onActivityResult, which ends this activity.
 */
package com.cytario.oregoninspectionrequest.requestpermit;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cytario.oregoninspectionrequest.Common;
import com.cytario.oregoninspectionrequest.CommunicationModule;
import com.cytario.oregoninspectionrequest.Constants;
import com.cytario.oregoninspectionrequest.R;
import com.cytario.oregoninspectionrequest.datastructures.Address;
import com.cytario.oregoninspectionrequest.datastructures.Condition;
import com.cytario.oregoninspectionrequest.datastructures.ErrorReport;
import com.lansato.IUpdateLocation;
import com.lansato.MyLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zennolin.UtilityMethods;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for the location fix (updateLatLng) and for the finished search request
 * (onTaskCompleted).
 */
public class ActivityPermitTypesByAddress extends Activity implements IUpdateLocation, RequestPermitTask {

    /**
     * Static, so the most recently chosen map type ("standard", "hybrid" or "satellite") outlives
     * this activity instance; it stays empty until a map-type toggle is tapped.
     */
    public static String selectedMapType = "";
    /**
     * Null until getMapAsync delivers the map in initialize; the long-press listener is attached
     * only at that point.
     */
    private GoogleMap googleMap = null;
    private MyLocation currentLocation;
    EditText editTextStreetNo;
    /**
     * One reference is reused for both the location lookup and the address search; each callback
     * dismisses whichever dialog was opened last.
     */
    private ProgressDialog progressDialog;
    /**
     * The address that submit sends to the search. Each map long-press replaces it with the
     * reverse-geocode result, which may be null; the street type chooser and submit also write
     * into it.
     */
    private Address address;
    /**
     * Results of the latest reply; parseAddresses replaces it with a new list each time.
     */
    private ArrayList<Address> arrayListAddress;
    private ToggleButton toggleButtonStandard, toggleButtonHybrid, toggleButtonSatellite;
    TextView textViewSubmit, textViewMessage, textViewClose, textViewCurrentLocation;
    EditText editTextStreetName, editTextStreetType, editTextCity, editTextStreetZip, editTextDirection;
    LinearLayout linearLayoutAddressDetails, linearLayoutParcelDetails;
    /**
     * Set when the current-location button is tapped; it tells updateLatLng to reverse-geocode the
     * fix into the form.
     */
    boolean isFromCurrentLocation = false;
    boolean isSearchedFromMap = false;
    boolean isPinTappedFirstTime = true;
    boolean isRangeSet = false;
    /**
     * Starts true; the current-location tap sets it to false, and no shown code sets it back.
     */
    boolean isRequestForCurrentLocationFromMap = true;
    Button buttonClear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_by_address);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Search Location");
        // initialize must run before showMessageTextView, because that method uses the
        // textViewMessage looked up there.
        initialize();

        // Keeps the soft keyboard closed on entry so it does not cover the map.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        showMessageTextView("Tap and hold on map to select a location.");

    }

    /**
     * Looks up the views, wires the buttons, toggles and street type field to the shared
     * clickListener, and then requests the map asynchronously.
     */
    private void initialize() {
        toggleButtonStandard = (ToggleButton) findViewById(R.id.toggleButtonStandard);
        toggleButtonHybrid = (ToggleButton) findViewById(R.id.toggleButtonHybrid);
        toggleButtonSatellite = (ToggleButton) findViewById(R.id.toggleButtonSatellite);
        toggleButtonStandard.setOnClickListener(clickListener);
        toggleButtonHybrid.setOnClickListener(clickListener);
        toggleButtonSatellite.setOnClickListener(clickListener);
        textViewSubmit = (TextView) findViewById(R.id.textViewSubmit);
        textViewSubmit.setOnClickListener(clickListener);
        textViewMessage = (TextView) findViewById(R.id.textViewMessage);
        textViewMessage.setVisibility(View.GONE);

        textViewClose = (TextView) findViewById(R.id.textViewClose);
        textViewClose.setOnClickListener(clickListener);

        textViewCurrentLocation = (TextView) findViewById(R.id.textViewCurrentLocation);
        textViewCurrentLocation.setOnClickListener(clickListener);

        editTextStreetNo = (EditText) findViewById(R.id.editTextStreetNo);
        editTextStreetName = (EditText) findViewById(R.id.editTextStreetName);
        editTextStreetType = (EditText) findViewById(R.id.editTextStreetType);
        editTextStreetZip = (EditText) findViewById(R.id.editTextStreetZip);
        linearLayoutAddressDetails = (LinearLayout) findViewById(R.id.linearLayoutAddressDetails);
        linearLayoutParcelDetails = (LinearLayout) findViewById(R.id.linearLayoutParcelDetails);
        editTextCity = (EditText) findViewById(R.id.editTextCity);
        editTextDirection = (EditText) findViewById(R.id.editTextDirection);
        buttonClear = (Button) findViewById(R.id.buttonClear);
        buttonClear.setOnClickListener(clickListener);
        findViewById(R.id.buttonShowHideSearch).setOnClickListener(clickListener);
        textViewSubmit.setOnClickListener(clickListener);
        editTextStreetType.setOnClickListener(clickListener);
        // With no key listener the field cannot be typed into. Its value comes from the chooser
        // dialog opened by clickListener or from a geocoded address.
        editTextStreetType.setKeyListener(null);

        address = new Address();
        arrayListAddress = new ArrayList<Address>();
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(map -> {
            googleMap = map;
            googleMap.setOnMapLongClickListener(latLng -> addMarker(latLng));
        });

    }

    /**
     * Accepts either a LatLng or a Marker as the source of the position; the long-press listener,
     * the caller shown here, passes a LatLng.
     */
    private void addMarker(Object latLong) {
        // Clearing first leaves at most one marker on the map.
        googleMap.clear();
        LatLng tempLatLong = null;
        if (latLong instanceof LatLng) {
            tempLatLong = (LatLng) latLong;
        } else if (latLong instanceof Marker) {
            tempLatLong = ((Marker) latLong).getPosition();
        }

        // Overwrites the shared address field, which submit later updates from the form. When the
        // lookup gives null, the form fields keep their old text and the marker gets no snippet.
        address = Common.getAddressFromLatLng(tempLatLong.latitude, tempLatLong.longitude, ActivityPermitTypesByAddress.this);
        MarkerOptions options = new MarkerOptions();
        options.position(tempLatLong);
        if (address != null) {

            Common.removeStreetTypeAndDirectionFromStreetName(address);
            // Empty parts are skipped, so text already in a field is kept rather than wiped.
            if (!address.getStreetNumber().equals(""))
                editTextStreetNo.setText(address.getStreetNumber());
            if (!address.getStreetName().equals(""))
                editTextStreetName.setText(address.getStreetName());
            if (!address.getStreetType().equals(""))
                editTextStreetType.setText(address.getStreetType());
            options.snippet(address.getCompleteAddress());
        }
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.iconmap));
        final Marker marker = googleMap.addMarker(options);
        marker.showInfoWindow();
        marker.setDraggable(true);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(tempLatLong, 18));

    }


    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // This check stands apart from the else-if chain below, and the clear button matches
            // none of those ids. Only these three fields are emptied; street type, zip and
            // direction keep their text.
            if (v.getId() == R.id.buttonClear) {
                editTextStreetName.getText().clear();
                editTextStreetNo.getText().clear();
                editTextCity.getText().clear();
            }
            if (v.getId() == R.id.textViewCurrentLocation) {
                isFromCurrentLocation = true;
                isRequestForCurrentLocationFromMap = false;
                loadCurrentLocation();
            } else if (v.getId() == R.id.textViewSubmit) {
                submit(true);
            } else if (v.getId() == R.id.editTextStreetType) {
                // Preselects the current street type in the dialog. With no match, or with a null
                // address, the first entry is preselected.
                int selectedIndex = 0;
                if (address != null) {
                    for (int i = 0; i < Common.arrayStreetType.length; i++) {
                        if (Common.arrayStreetType[i].equalsIgnoreCase(address.getStreetType())) {
                            selectedIndex = i;
                            break;
                        }
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPermitTypesByAddress.this);
                builder.setTitle("Select Street Type");
                builder.setSingleChoiceItems(Common.arrayStreetType, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice goes into the shared address field, because submit does not
                        // read the street type text field.
                        address.setStreetType(Common.arrayStreetType[which]);
                        editTextStreetType.setText(address.getStreetType());
                        dialog.dismiss();

                    }
                });

                builder.create();
                builder.show();

            } else if (v.getId() == R.id.buttonShowHideSearch || v.getId() == R.id.textViewClose) {
                // The show/hide button and the close label both toggle this same search panel.
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutSearchContainer);
                if (linearLayout.getVisibility() == View.VISIBLE)
                    linearLayout.setVisibility(View.GONE);
                else
                    linearLayout.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.toggleButtonStandard) {
                showStandardMap();
            } else if (v.getId() == R.id.toggleButtonHybrid) {
                showHybridMap();
            } else if (v.getId() == R.id.toggleButtonSatellite) {
                showSatelliteMap();
            }

        }
    };

    /**
     * Each failed check stops the flow. Without permission nothing more runs here, and
     * onRequestPermissionsResult calls back in once permission is granted. With GPS off the user
     * is offered location settings, and without internet a message is shown. A fix is requested
     * only when every check passes.
     */
    private void loadCurrentLocation() {
        if (Common.checkPermission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.MANIFEST_PERMISSION_FINE_LOCATION)) {
            if (!UtilityMethods.isGPSEnabled(ActivityPermitTypesByAddress.this)) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPermitTypesByAddress.this);
                builder.setMessage(R.string.messageGPSCouldNotBeDetermined)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                final Intent intent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Returning from settings lands in onActivityResult, which calls
                                // this method again so the GPS check is repeated.
                                startActivityForResult(intent, Constants.ACTIVITY_LOCATION_SERVICES);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog; no location is requested.
                            public void onClick(final DialogInterface dialog, final int id) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle("Error!");
                alert.show();
            } else {
                if (!Common.isInternetConnectionAvailable(ActivityPermitTypesByAddress.this))
                    UtilityMethods.showSimpleMessageDialog("Please check your internet connection.", "Unable to connect to internet.", ActivityPermitTypesByAddress.this);
                else {
                    // The user cannot cancel this dialog; updateLatLng dismisses it when
                    // MyLocation reports.
                    progressDialog = ProgressDialog.show(ActivityPermitTypesByAddress.this, "Getting current location", "Please wait...", true, false);
                    currentLocation = new MyLocation(ActivityPermitTypesByAddress.this, this);
                    // This activity is passed as the listener, so the fix arrives in updateLatLng.
                    currentLocation.getCurrentLocation();
                }

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow enabled in onCreate, closes the screen without
        // setting a result.
        finish();
        return true;
    }

    /**
     * Fills arrayListAddress from the search reply or records an error in errorReport. A success
     * reply nests the list as result.result. Each known key maps to one Address field, and a
     * missing key leaves that field untouched. A parsing exception is printed and swallowed, so
     * addresses parsed before it stay in the list.
     */
    private void parseAddresses(String json, ErrorReport errorReport) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Resetting before parsing means an error reply, or a reply without addresses, leaves
            // an empty list, which onTaskCompleted treats as no results.
            arrayListAddress = new ArrayList<Address>();
            // A top-level "code" key marks an error reply. Status 401 sets tokenExpired and 500
            // sets unAuthorized; any other status sets neither flag, and no addresses are parsed
            // in this branch. Its "message" is kept for the alert.
            if (jsonObject.has("code")) {
                errorReport.errorMessage = jsonObject.optString("message");
                if (jsonObject.getInt("status") == 401)
                    errorReport.tokenExpired = true;
                else if (jsonObject.getInt("status") == 500)
                    errorReport.unAuthorized = true;

            } else {
                if (jsonObject.has("result")) {
                    JSONObject result = jsonObject.getJSONObject("result");
                    if (result.has("result")) {
                        JSONArray addresses = result.getJSONArray("result");
                        for (int i = 0; i < addresses.length(); i++) {
                            JSONObject jsonAddress = addresses.getJSONObject(i);
                            Address address = new Address();

                            // Android's org.json getString returns the text "null" for a JSON null
                            // value. Every address field below is therefore reset to an empty
                            // string in that case.
                            if (jsonAddress.has("L1_ADDRESS_NBR")) {
                                address.setL1AddressNumber(jsonAddress.getString("L1_ADDRESS_NBR"));
                                if (address.getL1AddressNumber().equals("null"))
                                    address.setL1AddressNumber("");
                            }
                            if (jsonAddress.has("SOURCE_SEQ_NBR")) {
                                address.setSourceSequenceNumber(jsonAddress.getString("SOURCE_SEQ_NBR"));
                                if (address.getSourceSequenceNumber().equals("null"))
                                    address.setSourceSequenceNumber("");
                            }
                            if (jsonAddress.has("L1_HSE_NBR_START")) {
                                address.setStreetNumber(jsonAddress.getString("L1_HSE_NBR_START"));
                                if (address.getStreetNumber().equals("null"))
                                    address.setStreetNumber("");
                            }
                            if (jsonAddress.has("L1_STR_NAME")) {
                                address.setStreetName(jsonAddress.getString("L1_STR_NAME"));
                                if (address.getStreetName().equals("null"))
                                    address.setStreetName("");
                            }
                            if (jsonAddress.has("L1_STR_SUFFIX")) {
                                address.setStreetType(jsonAddress.getString("L1_STR_SUFFIX"));
                                if (address.getStreetType().equals("null"))
                                    address.setStreetType("");
                            }
                            if (jsonAddress.has("L1_INSP_DISTRICT")) {
                                // The L1_INSP_DISTRICT value is stored as the street direction.
                                address.setStreetDirection(jsonAddress.getString("L1_INSP_DISTRICT"));
                                if (address.getStreetDirection().equals("null"))
                                    address.setStreetDirection("");
                            }
                            if (jsonAddress.has("L1_SITUS_CITY")) {
                                address.setCity(jsonAddress.getString("L1_SITUS_CITY"));
                                if (address.getCity().equals("null"))
                                    address.setCity("");
                            }
                            if (jsonAddress.has("L1_SITUS_ZIP")) {
                                address.setZip(jsonAddress.getString("L1_SITUS_ZIP"));
                                if (address.getZip().equals("null"))
                                    address.setZip("");
                            }
                            if (jsonAddress.has("L1_STR_SUFFIX_DIR")) {
                                address.setSuffixDirection(jsonAddress.getString("L1_STR_SUFFIX_DIR"));
                                if (address.getSuffixDirection().equals("null"))
                                    address.setSuffixDirection("");
                            }
                            if (jsonAddress.has("L1_SITUS_NBRHD")) {
                                address.setSitusNeighbourHood(jsonAddress.getString("L1_SITUS_NBRHD"));
                                if (address.getSitusNeighbourHood().equals("null"))
                                    address.setSitusNeighbourHood("");
                            }
                            if (jsonAddress.has("L1_SITUS_COUNTY")) {
                                address.setSitusCounty(jsonAddress.getString("L1_SITUS_COUNTY"));
                                if (address.getSitusCounty().equals("null"))
                                    address.setSitusCounty("");
                            }
                            if (jsonAddress.has("L1_SITUS_STATE")) {
                                address.setSitusState(jsonAddress.getString("L1_SITUS_STATE"));
                                if (address.getSitusState().equals("null"))
                                    address.setSitusState("");
                            }
                            if (jsonAddress.has("L1_PARCEL_NBR")) {
                                address.setParcelNumber(jsonAddress.getString("L1_PARCEL_NBR"));
                                if (address.getParcelNumber().equals("null"))
                                    address.setParcelNumber("");
                            }
                            if (jsonAddress.has("L1_OWNER_FULL_NAME")) {
                                address.setOwnerName(jsonAddress.getString("L1_OWNER_FULL_NAME"));
                                if (address.getOwnerName().equals("null"))
                                    address.setOwnerName("");
                            }
                            if (jsonAddress.has("SERV_PROV_CODE")) {
                                address.setAgency(jsonAddress.getString("SERV_PROV_CODE"));
                                if (address.getAgency().equals("null"))
                                    address.setAgency("");
                            }
                            if (jsonAddress.has("L1_UNIT_START")) {
                                address.setUnitStart(jsonAddress.getString("L1_UNIT_START"));
                                if (address.getUnitStart().equals("null"))
                                    address.setUnitStart("");
                            }
                            if (jsonAddress.has("L1_UNIT_END")) {
                                address.setUnitEnd(jsonAddress.getString("L1_UNIT_END"));
                                if (address.getUnitEnd().equals("null"))
                                    address.setUnitEnd("");
                            }
                            if (jsonAddress.has("L1_UNIT_TYPE")) {
                                address.setUnitType(jsonAddress.getString("L1_UNIT_TYPE"));
                                if (address.getUnitType().equals("null"))
                                    address.setUnitType("");
                            }

                            // Condition values are stored as returned, without the "null" check
                            // applied to the address fields.
                            ArrayList<Condition> arrayConditions = new ArrayList<Condition>();
                            if (jsonAddress.has("CONDITIONS")) {
                                JSONArray conditions = jsonAddress.getJSONArray("CONDITIONS");
                                for (int j = 0; j < conditions.length(); j++) {
                                    JSONObject jsonCondition = conditions.getJSONObject(j);
                                    Condition condition = new Condition();
                                    if (jsonCondition.has("L1_CON_NBR")) {
                                        condition.setId(jsonCondition.getString("L1_CON_NBR"));
                                    }
                                    if (jsonCondition.has("L1_CON_DES")) {
                                        condition.setShortComments(jsonCondition.getString("L1_CON_DES"));
                                    }
                                    if (jsonCondition.has("L1_CON_IMPACT_CODE")) {
                                        condition.setImpactCode(jsonCondition.getString("L1_CON_IMPACT_CODE"));
                                    }
                                    if (jsonCondition.has("L1_CON_STATUS")) {
                                        // Text and value receive the same string here, and the
                                        // same holds for type and group below.
                                        condition.setStatusText(jsonCondition.getString("L1_CON_STATUS"));
                                        condition.setStatusValue(jsonCondition.getString("L1_CON_STATUS"));
                                    }
                                    if (jsonCondition.has("L1_CON_TYP")) {
                                        condition.setTypeText(jsonCondition.getString("L1_CON_TYP"));
                                        condition.setTypeValue(jsonCondition.getString("L1_CON_TYP"));
                                    }
                                    if (jsonCondition.has("L1_CON_GROUP")) {
                                        condition.setGroupText(jsonCondition.getString("L1_CON_GROUP"));
                                        condition.setGroupValue(jsonCondition.getString("L1_CON_GROUP"));
                                    }

                                    arrayConditions.add(condition);
                                }
                                // Conditions are attached only when the CONDITIONS key exists;
                                // otherwise the Address keeps whatever list it was created with.
                                address.setArrayListConditions(arrayConditions);
                            }
                            arrayListAddress.add(address);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void openSearchedAddressesScreen() {
        Intent intent = new Intent(this, ActivitySearchedAddresses.class);
        // The list travels as a Serializable extra, so each Address in it has to be serializable
        // when the intent is delivered.
        intent.putExtra("addresses", arrayListAddress);
        // The user's pick comes back through onActivityResult with this request code.
        startActivityForResult(intent, Constants.ACTIVITY_SEARCHED_ADDRESSES);
    }

    private void displayAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Called by MyLocation once a fix is available. It dismisses the dialog first, so the dialog
     * closes even if later steps throw. Any exception in this method is swallowed silently.
     */
    @Override
    public void updateLatLng() {
        try {
            progressDialog.dismiss();

            if (isFromCurrentLocation) {
                // MyLocation reports coordinates as strings, which are parsed here. This local
                // address shadows the field, so the shared address is not changed by this lookup.
                Address address = Common.getAddressFromLatLng(Double.parseDouble(currentLocation.getLatitude()), Double.parseDouble(currentLocation.getLongitude()), this);
                if (address != null) {

                    // Parts are compared with the text "null" here, whereas addMarker compares
                    // them with an empty string.
                    if (!address.getStreetNumber().equals("null"))
                        editTextStreetNo.setText(address.getStreetNumber());
                    if (!address.getStreetName().equals("null"))
                        editTextStreetName.setText(address.getStreetName());
                    if (!address.getStreetType().equals("null"))
                        editTextStreetType.setText(address.getStreetType());


                    // Splits the street name on single spaces to strip a leading direction word
                    // and a trailing street type. For example, if "N" is a listed direction and
                    // "St" a listed type, "N Main St" loses "N", the type field gets the listed
                    // short form, and "Main" remains.
                    String[] streetName = editTextStreetName.getText().toString().split(" ");
                    List<String> listStreetName = new ArrayList<String>(Arrays.asList(streetName));
                    if (listStreetName.size() > 0) {
                        String firstWord = listStreetName.get(0).toUpperCase();
                        String firstWordActual = listStreetName.get(0);
                        for (int i = 0; i < Common.arrayStreetDirections.length; i++) { // Pre Direction Removal
                            if (Common.arrayStreetDirections[i].equalsIgnoreCase(firstWord) || Common.arrayStreetDirectionsFullName[i].equalsIgnoreCase(firstWord)) {
                                for (int j = listStreetName.size() - 1; j >= 0; j--) {
                                    // Removes every word equal to the matched word, comparing with
                                    // its original case, not only the first occurrence.
                                    if (listStreetName.get(j).equals(firstWordActual)) {
                                        listStreetName.remove(j);
                                    }
                                }
                                break;
                            }
                        }

                        // The last word is taken from the original split array, not from the
                        // trimmed list. A one-word name that was removed as a direction is
                        // therefore still checked as a type.
                        String lastWord = streetName[streetName.length - 1].toUpperCase();
                        String lastWordActual = streetName[streetName.length - 1];
                        for (int i = 0; i < Common.arrayStreetType.length; i++) { // Street Type Removal
                            if (Common.arrayStreetType[i].equalsIgnoreCase(lastWord) || Common.arrayStreetTypeFullName[i].equalsIgnoreCase(lastWord)) {

                                // The short form at index i is shown even when the full name at
                                // the same index matched.
                                editTextStreetType.setText(Common.arrayStreetType[i]);
                                for (int j = listStreetName.size() - 1; j >= 0; j--) {
                                    if (listStreetName.get(j).equals(lastWordActual)) {
                                        listStreetName.remove(j);
                                    }
                                }
                                break;

                            }
                        }


                        // Rejoins the remaining words with single spaces; trim drops the trailing
                        // space.
                        String streetNameValue = "";
                        for (String word : listStreetName)
                            streetNameValue += word + " ";
                        streetNameValue = streetNameValue.trim();

                        editTextStreetName.setText(streetNameValue);
                    }

                }

            }
            // isRequestForCurrentLocationFromMap is false after the current-location button is
            // tapped, so that path searches the filled-in address instead of moving the map.
            if (isRequestForCurrentLocationFromMap) {
                loadMapToCurrentLocation();
            } else {
                submit(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A RESULT_OK from the results screen copies its four extras onto this activity's own start
     * intent, returns that intent as RESULT_OK and closes, so the caller receives the selection
     * directly. Any other result from that screen leaves this one open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.ACTIVITY_SEARCHED_ADDRESSES && resultCode == Activity.RESULT_OK) {
            Intent intent = getIntent();
            intent.putExtra("address", data.getSerializableExtra("address"));
            intent.putExtra("permittype", data.getSerializableExtra("permittype"));
            intent.putExtra("parcel", data.getSerializableExtra("parcel"));
            intent.putExtra("owner", data.getSerializableExtra("owner"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (requestCode == Constants.ACTIVITY_LOCATION_SERVICES) {
            // Reruns the whole check chain whatever the result code is, because the user may or
            // may not have turned GPS on.
            loadCurrentLocation();
        }

    }

    /**
     * Called when the search request finishes. A network failure is checked before the task id, so
     * the dialog is dismissed and a message shown for any task.
     */
    @Override
    public void onTaskCompleted(String json, int task, ErrorReport errorReport) {
        if (!errorReport.internetWorking) {
            UtilityMethods.showSimpleMessageDialog("Please check your internet connection.", "Unable to connect to internet.", ActivityPermitTypesByAddress.this);
            progressDialog.dismiss();
            return;
        }
        // Only the reply to the address search is handled here; other task ids do nothing.
        if (task == Constants.TASK_ADDRESSES_BY_ADDRESS) {
            progressDialog.dismiss();
            parseAddresses(json, errorReport);
            // An error reply also yields an empty list; token or authorization failures show the
            // server's message instead of "No addresses found".
            if (arrayListAddress != null && arrayListAddress.size() > 0)
                openSearchedAddressesScreen();
            else if (errorReport.tokenExpired || errorReport.unAuthorized)
                displayAlert(errorReport.errorMessage);
            else
                displayAlert("No addresses found. Please refine your search.");
        }
    }

    /**
     * Builds the search from the form and starts it. isShowError controls only whether a missing
     * number or name is reported, and both shown callers pass true. When the address details
     * layout is hidden, the address field is sent as it stands.
     */
    public void submit(boolean isShowError) {

        isRangeSet = false;
        isSearchedFromMap = false;

        if (linearLayoutAddressDetails.getVisibility() == View.VISIBLE) {
            String streetNumber = editTextStreetNo.getText().toString().trim();
            String streetName = editTextStreetName.getText().toString().trim();
            String city = editTextCity.getText().toString().trim();
            String direction = editTextDirection.getText().toString().trim();

            // Street number and street name are both required; city and direction may be empty.
            if (streetNumber.equals("") || streetName.equals("")) {
                if (isShowError)
                    UtilityMethods.showSimpleMessageDialog("Please provide Street Number and Street Name.", "", this);
                return;
            } else {
                // Map alternative spellings to a single street name
                if (streetName.toUpperCase().contains("MARTIN LUTHER")) {
                    // The whole name is replaced, not only the matched part, and it is written
                    // back into the field too. For example, "MLK Blvd" and "Martin Luther King"
                    // both become "M L King JR".
                    editTextStreetName.setText("M L King JR");
                    streetName = "M L King JR";
                } else if (streetName.toUpperCase().contains("MLK")) {
                    editTextStreetName.setText("M L King JR");
                    streetName = "M L King JR";
                } else if (streetName.toUpperCase().contains("LAKESHORE")) {
                    editTextStreetName.setText("LAKE SHORE");
                    streetName = "LAKE SHORE";
                }
                // address is null after a map press whose reverse geocode returned nothing, so a
                // fresh one is created here.
                if (address == null)
                    address = new Address();
                // Street type and zip are not read from their text fields; the type comes from the
                // map press or from the chooser dialog.
                address.setStreetNumber(streetNumber);
                address.setStreetName(streetName);
                address.setCity(city);
                address.setStreetDirection(direction);
            }


        }

        // onTaskCompleted dismisses this dialog when the reply arrives.
        progressDialog = ProgressDialog.show(ActivityPermitTypesByAddress.this, "Searching Address", "Please wait...", true, false);
        new CommunicationModule().loadAddressesByAddress(ActivityPermitTypesByAddress.this, this, Constants.TASK_ADDRESSES_BY_ADDRESS, address);
    }

    /**
     * Each of the three map-type methods fills its own toggle, outlines the other two, sets the
     * map type and records the choice in selectedMapType. They differ only in which toggle is
     * active and which map type is set. Each needs googleMap to have been delivered by
     * getMapAsync.
     */
    public void showStandardMap() {
        toggleButtonStandard.setSelected(true);
        toggleButtonStandard.setBackgroundResource(R.drawable.shape_toggle_left_fill);
        toggleButtonStandard.setTextColor(getResources().getColor(R.color.white));
        toggleButtonHybrid.setBackgroundResource(R.drawable.shape_toggle_center);
        toggleButtonHybrid.setTextColor(getResources().getColor(R.color.black));
        toggleButtonHybrid.setSelected(false);
        toggleButtonSatellite.setBackgroundResource(R.drawable.shape_toggle_right);
        toggleButtonSatellite.setTextColor(getResources().getColor(R.color.black));
        toggleButtonSatellite.setSelected(false);

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        selectedMapType = "standard";
    }

    public void showHybridMap() {
        toggleButtonStandard.setSelected(false);
        toggleButtonStandard.setBackgroundResource(R.drawable.shape_toggle_left);
        toggleButtonStandard.setTextColor(getResources().getColor(R.color.black));
        toggleButtonHybrid.setBackgroundResource(R.drawable.shape_toggle_center_fill);
        toggleButtonHybrid.setTextColor(getResources().getColor(R.color.white));
        toggleButtonHybrid.setSelected(true);
        toggleButtonSatellite.setBackgroundResource(R.drawable.shape_toggle_right);
        toggleButtonSatellite.setTextColor(getResources().getColor(R.color.black));
        toggleButtonSatellite.setSelected(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        selectedMapType = "hybrid";
    }

    public void showSatelliteMap() {
        toggleButtonStandard.setSelected(false);
        toggleButtonStandard.setBackgroundResource(R.drawable.shape_toggle_left);
        toggleButtonStandard.setTextColor(getResources().getColor(R.color.black));
        toggleButtonHybrid.setBackgroundResource(R.drawable.shape_toggle_center);
        toggleButtonHybrid.setTextColor(getResources().getColor(R.color.black));
        toggleButtonHybrid.setSelected(false);
        toggleButtonSatellite.setBackgroundResource(R.drawable.shape_toggle_right_fill);
        toggleButtonSatellite.setTextColor(getResources().getColor(R.color.white));
        toggleButtonSatellite.setSelected(true);
        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        selectedMapType = "satellite";
    }


    /**
     * Shows the hint, then hides it after 15000 ms (15 seconds) through a handler created on the
     * calling thread.
     */
    public void showMessageTextView(String message) {
        textViewMessage.setVisibility(View.VISIBLE);
        textViewMessage.setText(message);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                textViewMessage.setVisibility(View.GONE);
            }
        }, 15000);
    }


    private void loadMapToCurrentLocation() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request delivers empty results
        if (grantResults.length == 0) {
            return;
        }
        // Only the first result is checked, because loadCurrentLocation asks for a single
        // permission.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadCurrentLocation();
        } else {
            // A denied permission is handed to Common, and the location flow stops here.
            Common.handlePermissionResultIfDenied(this, permissions[0]);
        }
    }
}
