/*
 * Holds app-wide constants: request codes, permission request codes and notification name strings.
 * It also holds helpers that build file paths under the app's internal files directory or on
 * external storage. Each helper tries to create the needed folder and returns the path without
 * checking whether that creation succeeded. Two helpers also store the path they built in a static
 * field, so loginDetailsFilePath and searchParametersFilePath stay null until their getter has run
 * once.
 */
package com.cytario.oregoninspectionrequest;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppConstants {

    // REQUESTCODE VALUES
    public static final int REQUESTCODE_HOME = 0x01;//1
    public static final int REQUESTCODE_SEARCH = 0x02;
    public static final int REQUESTCODE_RECORD_DETAIL = 0x03;
    public static final int REQUESTCODE_INSPECTION_HISTORY = 0x04;
    public static final int REQUESTCODE_WORKFLOWTASK = 0x05;//5
    public static final int REQUESTCODE_ADDRESSES = 0x06;
    public static final int REQUESTCODE_INSPECTION_DATES = 0x07;
    public static final int REQUESTCODE_RESCHEDULE_OR_REASSIGN_INSPECTION = 0x08;
    public static final int REQUESTCODE_CUSTOMTABLE_ROWS = 0x09;
    public static final int REQUESTCODE_CONTACTS = 0x0A;//10
    public static final int REQUESTCODE_CONTACT_DETAIL = 0x0B;
    public static final int REQUESTCODE_ADD_CONTACT = 0x0C;
    public static final int REQUESTCODE_ADDRESS_DETAIL = 0x0D;
    public static final int REQUESTCODE_NOTES = 0x0E;
    public static final int REQUESTCODE_DESCRIPTION = 0x0F;//15
    public static final int REQUESTCODE_SCHEDULED_INSPECTIONS = 0x10;
    public static final int REQUESTCODE_INSPECTION_TYPES = 0x11;
    public static final int REQUESTCODE_TRUSTACCOUNTS = 0x12;
    public static final int REQUESTCODE_TRUSTACCOUNT_DETAIL = 0x16;//22
    public static final int REQUESTCODE_INSPECTION_REVIEW = 0x16;//22
    public static final int REQUESTCODE_RESULT_INSPECTION = 0x15;
    public static final int REQUESTCODE_INSPECTION_STEPS = 0x14;//20
    public static final int REQUESTCODE_CUSTOMFORMS = 0x13;//19
    public static final int REQUESTCODE_DCUMENT_VIEW = 0x13;//19
    public static final int REQUESTCODE_DOCUMENTS = 0x12;//18
    public static final int REQUESTCODE_RELATEDRECORDS = 0x18;//24
    public static final int REQUESTCODE_TIMEACCOUNTING = 0x17;//23
    public static final int REQUESTCODE_GALLERY_AUDIO = 0x16;//22
    public static final int REQUESTCODE_CUSTOMTABLES = 0x15;//21
    public static final int REQUESTCODE_INSPECTION_CHECKLISTS = 0x1C;
    public static final int REQUESTCODE_INSPECTION_CHECKLIST_ITEMS = 0X1D;
    public static final int REQUESTCODE_GALLERY_IMAGE = 0x17;//23
    public static final int REQUESTCODE_GALLERY_VIDEO = 0x18;//24
    public static final int REQUESTCODE_CAMERA_FOR_IMAGE = 0x19;//25
    public static final int REQUESTCODE_CAMERA_FOR_VIDEO = 0x1A;//26
    public static final int REQUESTCODE_RECORD_AUDIO = 0x1B;//27
    public static final int REQUESTCODE_ADD_CUSTOMTABLEROW = 0x2A;//42
    public static final int REQUESTCODE_ADDRESS_LOCATION = 0x2B;//43
    public static final int REQUESTCODE_OWNERS = 0x2C;//44
    public static final int REQUESTCODE_OWNER_DETAILS = 0x2D;//45
    public static final int REQUESTCODE_STANDARD_COMMENTS = 0x2E;//46
    public static final int REQUESTCODE_LAYERS = 0x2F;//47
    public static final int REQUESTCODE_CHOOSE_DOCUMENT = 0x30;//48
    public static final int REQUESTCODE_OPEN_LOCATION = 0x31;//49
    public static final int REQUESTCODE_DOCUMENT_IMPORT = 0x32;//50
    public static final int REQUESTCODE_CONDITIONS = 0x33;
    public static final int REQUESTCODE_CHECKLIST_CUSTOMFORMS = 0x29;//41
    public static final int REQUESTCODE_INSPECTION_DETAIL = 0x3ea;//1002



    // APPLICATION VALUES
    public static final int APP_CONSTANT_THREADPOOL_SIZE = 300;
    /**
     * Used by getExternalApplicationFolder as the folder name under external storage.
     */
    public static final String APP_CONSTANT_APPNAME = "PEORIA";
    public static final int APP_CONSTANT_DOCUMENT_DOWNLOAD_MAX_ATTEMPTS = 3;
    /**
     * These four values, 200 to 203, do not match any REQUESTCODE value in this class.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0xc8; // 200
    public static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 0xc9; // 201
    public static final int MY_PERMISSIONS_REQUEST_OPEN_CAMERA = 0xca; // 202
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 0xcb; // 203

    /**
     * Filled as a side effect of the matching getter, which overwrites the value with the path it
     * most recently built.
     */
    public static String searchParametersFilePath;
    public static String loginDetailsFilePath;
    public static String CONSTANT_CAMERA_PERMISSON_FOR_IMAGE = "image";
    public static String Key_TAG_HOME = "home";
    public static String Key_TAG_PRE_CustomFormFieldView = "Key_TAG_PRE_CustomFormFieldView";
    public static String Key_TAG_PRE_CustomFormView = "Key_TAG_PRE_CustomFormView";
    /**
     * Each Notification string has the same text as its own field name.
     */
    public static String NotificationAddressUpdated = "NotificationAddressUpdated";
    public static String NotificationContactsReceived = "NotificationContactsReceived";
    public static String NotificationCustomFormMetaDataReceived = "NotificationCustomFormMetaDataReceived";
    public static String NotificationCustomTableMetaDataReceived = "NotificationCustomTableMetaDataReceived";
    public static String NotificationInspectionCancelled = "NotificationInspectionCancelled";
    public static String NotificationInspectionChecklistItemCustomFormsAndMetaReceived = "NotificationInspectionChecklistItemCustomFormsAndMetaReceived";
    public static String NotificationInspectionChecklistItemCustomTablesAndMetaReceived = "NotificationInspectionChecklistItemCustomTablesAndMetaReceived";
    public static String NotificationInspectionChecklistItemStatusesReceived = "NotificationInspectionChecklistItemStatusesReceived";
    public static String NotificationInspectionChecklistItemsReceived = "NotificationInspectionChecklistItemsReceived";
    public static String NotificationInspectionChecklistsReceived = "NotificationInspectionChecklistsReceived";
    public static String NotificationInspectionRescheduled = "NotificationInspectionRescheduled";
    public static String NotificationInspectionResultStatusesReceived = "NotificationInspectionResultStatusesReceived";
    public static String NotificationInspectionResulted = "NotificationInspectionResulted";
    public static String NotificationRecordDocumentsReceived = "NotificationRecordDocumentsReceived";
    public static String NotificationRelatedRecordsReceived = "NotificationRelatedRecordsReceived";
    public static String NotificationScheduledInspectionReceived = "NotificationScheduledInspectionReceived";
    public static String NotificationSingleDocumentDataReceived = "NotificationSingleDocumentDataReceived";
    public static String NotificationStandardCommentsReceived = "NotificationStandardCommentsReceived";
    public static String NotificationTimeAccountingGroupsReceived = "NotificationTimeAccountingGroupsReceived";
    public static String NotificationTimeAccountingTypesReceived = "NotificationTimeAccountingTypesReceived";
    public static String NotificationWorkFlowResultStatusesReceived = "NotificationWorkFlowResultStatusesReceived";


    /**
     * Builds the login file path in the internal files directory and caches it in
     * loginDetailsFilePath. When the file is missing, it creates the parent folder, which is the
     * files directory itself. Any exception is swallowed and the path is still returned.
     */
    public static String getLoginDetailsFilePath(Context context) {
        loginDetailsFilePath = context.getFilesDir().getAbsolutePath() + "/loginDetails.bin";
        File file = new File(loginDetailsFilePath);
        try {
            // create the containing folder, not the file path itself
            if (!file.exists())
                file.getParentFile().mkdirs();
        } catch (Exception e) {

        }
        return loginDetailsFilePath;
    }

    /**
     * The position text is placed straight in front of the file name with no separator. For
     * example, position "2" gives "<filesDir>/2searchParameters.bin", and a null position gives
     * "nullsearchParameters.bin" because Java string concatenation turns null into "null". Each
     * call overwrites searchParametersFilePath.
     */
    public static String getSearchParametersFilePath(Context context, String position) {
        searchParametersFilePath = context.getFilesDir().getAbsolutePath() + "/" + position + "searchParameters.bin";

        File file = new File(searchParametersFilePath);
        try {
            // create the containing folder, not the file path itself
            if (!file.exists())
                file.getParentFile().mkdirs();
        } catch (Exception e) {

        }
        return searchParametersFilePath;
    }

    /**
     * Builds the app's folder under the external storage root, named by APP_CONSTANT_APPNAME. It
     * calls mkdirs when the folder is missing, so any missing parents are created too, and
     * exceptions are ignored.
     */
    public static String getExternalApplicationFolder() {
        String path = getExternalFilePath() + "/" + APP_CONSTANT_APPNAME;
        File file = new File(path);
        try {
            if (!file.exists())
                file.mkdirs();
        } catch (Exception e) {

        }
        return path;
    }

    /**
     * Returns the shared external storage root from Environment. If that path does not exist, it
     * tries mkdirs and ignores any exception.
     */
    public static String getExternalFilePath() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(path);
        try {
            if (!file.exists())
                file.mkdirs();
        } catch (Exception e) {

        }
        return path;
    }

    /**
     * Returns the internal files directory. Unlike the other helpers, it uses single-level mkdir
     * and has no try/catch, so an exception from the existence check or the creation reaches the
     * caller.
     */
    public static String getFilePathApplication(Context context) {
        String path = context.getFilesDir().getAbsolutePath();
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return path;
    }
}
