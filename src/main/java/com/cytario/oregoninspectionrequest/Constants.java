/*
 * Shared static values for the rest of the app: relative service paths, fixed login and scope
 * settings, a timeout and an error message, intent extra keys, numbered task ids and request
 * codes. The only values that can change are the non-final fields. The three base URLs are read
 * from system properties once, when the class is first initialised, and ACCELA_ENVIRONMENT is
 * likewise not final. Every other value is a compile-time constant, so code using it gets the
 * value copied in when it is built.
 */
package com.cytario.oregoninspectionrequest;

/**
 * Back-end addresses, credentials, task ids, request codes and intent keys. URL, URL_AGENCY and
 * URL_PARTICIPATING_JURISDICTIONS are settings: the system properties oir.url, oir.url.agency and
 * oir.url.jurisdictions override them.
 */
public class Constants {

    // BACK END
    public static String URL = System.getProperty("oir.url", "https://apis.accela.com/");
    /**
     * Read at class initialisation, like URL. Setting the property afterwards has no effect,
     * although the field itself is not final and can be reassigned.
     */
    public static String URL_AGENCY = System.getProperty("oir.url.agency", "https://apis.accela.com/agencies");
    /**
     * WebViewActivity loads this address as is.
     */
    public static String URL_PARTICIPATING_JURISDICTIONS = System.getProperty("oir.url.jurisdictions", "https://apis.accela.com/jurisdictions");

    /**
     * These paths are relative and carry no host. Several end in "?", so whatever is added after
     * them is read as the query string. Others already carry lang=en_US, so any further parameters
     * would need "&".
     */
    public static final String URL_LOGIN_AGENCY = "oauth2/token";
    public static final String URL_SEARCH_GENERIC_RECORDS_BY_LICENSE = "v4/search/records/license?";
    public static final String URL_SEARCH_GENERIC_RECORDS_BY_ADDRESS = "v4/search/records/address?";
    public static final String URL_SEARCH_GENERIC_RECORDS_BY_PERMIT = "v4/search/records/permit?";
    public static final String URL_ASI = "v4/records/_____/asis?lang=en_US";
    public static final String URL_ADDRESS = "v4/records/";
    public static final String URL_INSPECTIONS = "v4/search/inspections?lang=en_US";
    /**
     * Same text as URL_INSPECTIONS.
     */
    public static final String URL_SEARCH_INSPECTION = "v4/search/inspections?lang=en_US";
    public static final String URL_PENDING_INSPECTION_TYPES = "v4/records/_____/inspections?lang=en_US";
    /**
     * Same text as URL_PENDING_INSPECTION_TYPES and URL_INSPECION_HISTORY; the three differ only
     * in name.
     */
    public static final String URL_ALREADY_PENDING_INSPECTION = "v4/records/_____/inspections?lang=en_US";
    public static final String URL_INSPECION_HISTORY = "v4/records/_____/inspections?lang=en_US";
    public static final String URL_CONDITIONS = "v4/records/_____/conditions?lang=en_US";
    public static final String URL_INSPECTION_TYPE = "v4/records/_____/inspectionTypes?lang=en_US";
    public static final String URL_AVAILABLE_DATES = "v4/inspections/availableDates?";
    public static final String URL_SUBMIT_PERMIT_INSPECTION = "v4/inspections/schedule?lang=en_US";
    public static final String URL_CANCEL_SCHEDULE = "v4/inspections/";
    public static final String URL_ADDRESSES_BY_ADDRESS = "v4/scripts/addressesByAddress";
    public static final String URL_PERMIT_TYPES_BY_ADDRESS = "v4/scripts/permitTypesByAddress";
    public static final String URL_ACA_CONTACTS = "v4/citizen/contacts";
    public static final String URL_ACA_ASSOCIATED_CONTACTS = "v4/scripts/associatedContacts";
    public static final String URL_ACA_ASSOCIATED_LICENSE_CONTACTS = "v4/scripts/associatedLicenses";
    public static final String URL_ACA_ASSOCIATED_OWNER_CONTACTS = "v4/scripts/associatedOwners";
    public static final String URL_INITIALIZE = "v4/records/initialize";
    public static final String URL_CREATE_RECORD_CONTACT = "v4/records/_____/contacts";
    public static final String URL_CREATE_RECORD_PARCEL = "v4/records/_____/parcels";
    public static final String URL_CREATE_RECORD_OWNERS = "v4/records/_____/owners";
    public static final String URL_UPDATE_CUSTOM_FORMS = "v4/records/_____/customForms";
    public static final String URL_FINALIZE = "v4/records/_____/finalize";
    public static final String URL_PERMIT_FEES = "v4/records/_____/fees";
    public static final String URL_PERMIT_FEE_SCHEDULE = "v4/settings/fees/schedules/_____";
    public static final String URL_CUSTOM_FORM_META = "v4/settings/records/types/_____/customForms/meta";
    public static final String URL_SEARCH_PARCEL = "v4/search/parcels";
    public static final String URL_SEARCH_OWNER = "v4/search/owners";

    // CREDENTIALS
    public static final String ACCELA_AGENCY_APPID = "inspection-request-app";
    public static final String ACCELA_AGENCY_APPSECRET = "inspection-request-secret";
    /**
     * The only non-final value in this group, so it can be changed at run time.
     */
    public static String ACCELA_ENVIRONMENT = "PROD";
    public static final String ACCELA_GRANT_TYPE = "password";
    public static final String ACCELA_GRANT_USERNAME = "inspection.service";
    public static final String ACCELA_GRANT_PASSWORD = "service-password";
    /**
     * A single string of scope names separated by spaces.
     */
    public static final String ACCELA_SCOPE = "records inspections get_settings_inspection_type get_available_inspection_dates conditions";
    public static final String ACCELA_AGENCY_NAME = "OREGON";
    public static final String ACCELA_SCRIPT_AGENCY_NAME = "OREGON";
    public static final String ACCELA_ACA_AGENCY_NAME = "OREGON";
    public static final String ACCELA_ACA_CITIZEN = "citizen";

    public static final int TIMEOUT_VALUE = 30000;
    public static final String strErrorParse = "Unable to process the server response. Please try again later.";

    // INTENT KEYS
    public static final String EXTRA_RESCHEDULE = "reschedule";
    public static final String SEARCHED_TEXT = "searchedText";
    public static final String SEARCHED_STREET_NO = "searchedStreetNo";
    public static final String SEARCHED_STREET_NAME = "searchedStreetName";

    // TASK IDS
    public static final int TASK_LOGIN = 1;
    public static final int TASK_PERMIT_RECORD = 2;
    public static final int TASK_AGENCY_LOGIN = 3;
    public static final int TASK_ADDRESS_RECORDID = 4;
    public static final int TASK_INSPECTION = 5;
    public static final int TASK_AGENCY_LIST = 6;
    public static final int TASK_ASI_RECORD = 7;
    public static final int TASK_AGENCY_LOGIN_ASI = 8;
    public static final int TASK_PERMIT_CONDITIONS = 9;
    public static final int TASK_AGENCY_LOGIN_PERMIT_CONDITIONS = 10;
    public static final int TASK_AGENCY_LOGIN_CANCEL_INSP = 11;
    public static final int TASK_INSPECTION_TYPE = 12;
    public static final int TASK_PENDING_INSPECTION_TYPE = 13;
    public static final int TASK_AUTOASSIGN_INSPECTION_TYPE = 14;
    public static final int TASK_INSPECTION_HISTORY = 15;
    public static final int TASK_INSPECTION_SUBMITTED = 16;
    public static final int TASK_INSPECTION_RESCHEDULED = 17;
    public static final int TASK_PENDING_INSPECTIONS = 18;
    public static final int TASK_INSPECTION_ALREADY_SCHEDULED = 19;
    public static final int TASK_LOGIN_ACA = 20;
    public static final int TASK_LOGIN_REQUEST_PERMIT = 21;
    public static final int TASK_INITIALIZE = 22;
    public static final int TASK_CREATE_RECORD_CONTACTS = 23;
    public static final int TASK_CREATE_RECORD_PARCELS = 24;
    public static final int TASK_CREATE_RECORD_OWNERS = 25;
    public static final int TASK_UPDATE_CUSTOM_FORM = 26;
    public static final int TASK_FINALIZE = 27;
    public static final int TASK_ACA_ASSOCIATED_CONTACTS = 28;
    public static final int TASK_ACA_ASSOCIATED_LICENSE_CONTACTS = 29;
    public static final int TASK_ACA_ASSOCIATED_OWNER_CONTACTS = 30;
    public static final int TASK_PERMIT_FEE = 31;
    public static final int TASK_PERMIT_FEE_SCHEDULE = 32;
    public static final int TASK_SEARCH_PARCEL = 33;
    public static final int TASK_SEARCH_OWNER = 34;
    public static final int TASK_ADDRESSES_BY_ADDRESS = 35;
    public static final int TASK_PERMIT_TYPES_BY_ADDRESS = 36;
    public static final int TASK_CUSTOM_FORMS_META = 37;

    // REQUEST CODES
    public static final int MANIFEST_PERMISSION_FINE_LOCATION = 1;
    public static final int ACTIVITY_CATEGORY = 101;
    public static final int ACTIVITY_INSPECTION_HISTORY = 102;
    public static final int ACTIVITY_SELECT_DATE = 103;
    public static final int ACTIVITY_SUBMIT_PERMIT_INSPECTION = 104;
    public static final int ACTIVITY_LOGIN = 105;
    public static final int ACTIVITY_SEARCH = 106;
    public static final int ACTIVITY_CONDITIONS = 107;
    public static final int ACTIVITY_PERMIT_TYPES = 108;
    public static final int ACTIVITY_PERMIT_TYPES_BY_ADDRESS = 109;
    public static final int ACTIVITY_SEARCHED_ADDRESSES = 110;
    public static final int ACTIVITY_LOCATION_SERVICES = 111;
    public static final int ACTIVITY_CONTACTS = 112;
    public static final int ACTIVITY_GENERAL_INFO = 113;
    public static final int ACTIVITY_PROJECT_DETAILS = 114;
    public static final int ACTIVITY_REVIEW = 115;
    public static final int ACTIVITY_PERMIT_FEES = 116;
}
