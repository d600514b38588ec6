/*
 * Holds shared static state and helpers for the app: file paths and persisted agency, generic-user
 * and agency-list data, street and state lookup tables, permit-status rules, and small network,
 * permission, address and view utilities. initialize(Context) must run first. It builds the
 * storage directory under the app's files directory, fixes the three .bin paths that the serialize
 * and deSerialize methods read and write, and fills the street tables that
 * removeStreetTypeAndDirectionFromStreetName needs. All persistence uses Java object serialization
 * and deletes any old file before writing. I/O errors are swallowed, so callers learn of failure
 * only through null or empty results. The fields are plain public statics with no locking, shared
 * by every caller.
 */
package com.cytario.oregoninspectionrequest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cytario.oregoninspectionrequest.datastructures.Address;
import com.cytario.oregoninspectionrequest.datastructures.Category;
import com.cytario.oregoninspectionrequest.datastructures.CustomFieldMeta;
import com.cytario.oregoninspectionrequest.datastructures.Permit;
import com.cytario.oregoninspectionrequest.datastructures.UserDetails;
import com.cytario.oregoninspectionrequest.fragments.FragmentInspection;
import com.cytario.oregoninspectionrequest.fragments.FragmentPermit;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Common {

    /**
     * Root storage directory, set by initialize to the app's files directory plus a fixed folder
     * name. It ends in a slash so file names can be appended directly, and it stays empty until
     * initialize runs.
     */
    public static String filePathApplication 		= "";

    /**
     * Targets of the user-details, generic-user and agency serialize methods and their readers.
     * They are empty strings until initialize runs, so initialize must be called before any of
     * those methods.
     */
    public static String filePathUserDetails 		= "";
    public static String filePathGenericUserDetails = "";
    public static String filePathAgencies 			= "";

    /**
     * Entries keyed by agency id. A non-null entry for a permit's agency is what lets the backend
     * helpers below skip the agency login step. serializeUserDetails persists the whole map and
     * deSerializeUserDetails replaces it.
     */
    public static HashMap<String, String> agencyUserDetail 	= new HashMap<>();
    public static UserDetails loggedInUserDetails			= null;
    public static UserDetails loggedInRequestPermitUserDetails= null;
    public static UserDetails loggedInACAUserDetails		= null;
    /**
     * Of the four user-detail fields, only this one is persisted here, through
     * serializeGenericUserDetails and deSerializeGenericUserDetails.
     */
    public static UserDetails genericUserDetail				= null;


    public static int PAGE_OFFSET = 1;

    public static PERMIT_TYPE permitType 					= PERMIT_TYPE.LIECENSE_NUMBER;

    public static String scheduledDate 						= "";
    public static String recordId 							= "";

    public static ArrayList<Category> recordTypes 			= null;

    public static String buttonTypeText 					= "Building";


    /**
     * Permit statuses that allow scheduling, matched case-insensitively by validatePermitStatus.
     * generateMessageForStatus lists them in this same order, so adding or reordering entries also
     * changes the user-facing message.
     */
    static String []statusses = { "In Process", "Issued", "Permit Issued", "Permit Issued/Under Insp", "Permit Issued/Under Inspection", "TCO Issued", "TCO Issued/Under Insp", "TCO Requested/Under Insp", "Under Insp/Revisions Needed", "Under Insp/Revisions Received", "Under Inspection", "Work Authorized", "Under Insp/Revisions Rcvd"};


    /**
     * Lookup tables filled by the initialize methods below. Each street direction and type array
     * is parallel, index for index, to its full-name array. arrayStates is filled only by
     * initializeStates, which initializeAll does not call.
     */
    public static String [] arrayStates 						= null;
    public static String [] arrayStreetDirections				= null;
    public static String [] arrayStreetDirectionsFullName		= null;
    public static String [] arrayStreetType						= null;
    public static String [] arrayStreetTypeFullName				= null;

    public static LatLngBounds mapLatLngBounds = null;

    public enum InspectionTypeKind {
        InspectionTypeNone,
        InspectionTypeRequiredOrPending,
        InspectionTypeAlreadyScheduled,
        InspectionTypeOthersOrAdditional

    };


    public enum PERMIT_TYPE{
        LIECENSE_NUMBER,
        ADDRESS,
        PERMIT_NUMBER
    };

    public enum INSP_TYPE_DATE{
        PERMIT,
        INSPECTION
    };

    public static String lang = "en_US";

    /**
     * Sets lang back to en_US, whatever value it held before.
     */
    public static void initializeLanguageURL()
    {
        lang					= "en_US";
    }

    /**
     * Sorts the list in place by display order. Collections.sort is stable, so fields with equal
     * display order keep their existing relative order. Descending order swaps the comparison
     * arguments instead of reversing the list afterwards.
     */
    public static void sortCustomFormFieldMetaByDisplayOrder(ArrayList<CustomFieldMeta> data, final boolean ascending)
    {
        Collections.sort(data, new Comparator<CustomFieldMeta>()
        {
            @Override
            public int compare(CustomFieldMeta lhs, CustomFieldMeta rhs)
            {
                if (ascending)
                    return Integer.compare(lhs.getDisplayOrder(), rhs.getDisplayOrder());
                else
                    return Integer.compare(rhs.getDisplayOrder(), lhs.getDisplayOrder());
            }
        });
    }



    /**
     * Must be called before any persistence method. File.mkdir creates only the last directory
     * level, which is enough because getFilesDir already returns an existing directory. A failed
     * mkdir is not checked, and later writes then fail silently.
     */
    public static void initialize(Context context)
    {
        filePathApplication = context.getFilesDir().getAbsolutePath();
        filePathApplication += "/Oregon-InspectionRequest/";
        File file = new File(filePathApplication);
        if(!file.exists())
            file.mkdir();

        filePathUserDetails 		= filePathApplication + "ir_userdetails.bin";
        filePathGenericUserDetails 	= filePathApplication + "ir_genericuserdetails.bin";
        filePathAgencies				= filePathApplication + "ir_agencies.bin";
        // Fills only the street direction and type tables; state codes are not loaded here.
        initializeAll();
    }





    /**
     * Writes the whole agencyUserDetail map as one object. When the map is null the file is
     * deleted instead, so no old copy remains to be reloaded.
     */
    public static void serializeUserDetails()
    {
        if(agencyUserDetail != null)
        {
            FileOutputStream fos			= null;
            ObjectOutputStream oos	= null;
            try
            {

                File file = new File(filePathUserDetails);
                // Removing the old file first means a failed write leaves no file at all rather
                // than the previous copy.
                if(file.exists())
                    file.delete();

                fos = new FileOutputStream(filePathUserDetails);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(agencyUserDetail);
                oos.flush();
                oos.close();
            }
            catch (Exception exp)	{}

            // The streams are closed again in separate blocks so they are still released when
            // writeObject throws before the close above. Each close is guarded on its own, so one
            // failing does not skip the other.
            try
            {
                if(oos != null)
                    oos.close();
            }
            catch (Exception exp)	{}

            try
            {
                if(fos != null)
                    fos.close();
            }
            catch (Exception exp)	{}
        }
        else
        {
            File file = new File(filePathUserDetails);
            if(file.exists())
                file.delete();
        }
    }


    /**
     * Replaces agencyUserDetail from disk. With no file the map is left as it is. Any read or cast
     * failure resets it to an empty map, and a failure closing the file stream does the same even
     * after a good read.
     */
    public static void deSerializeUserDetails()
    {
        FileInputStream fis			= null;
        ObjectInputStream ois		= null;
        try{
            File file = new File(filePathUserDetails);
            if(file.exists())
            {
                fis = new FileInputStream(filePathUserDetails);
                ois = new ObjectInputStream(fis);
                // The cast is unchecked, so the key and value types of the stored map are not
                // verified here.
                agencyUserDetail	= (HashMap<String, String>)ois.readObject();
            }
        }
        catch (Exception exp)	{
            agencyUserDetail	= new HashMap<>();
        }

        try
        {
            if(ois != null)
                ois.close();
        }
        catch (Exception exp)	{}

        try
        {
            if(fis != null)
                fis.close();
        }
        catch (Exception exp)	{
            agencyUserDetail	= new HashMap<>();
        }
    }


    /**
     * Uses the same delete-then-write pattern as serializeUserDetails, applied to
     * genericUserDetail; a null value deletes the file.
     */
    public static void serializeGenericUserDetails()
    {
        if(genericUserDetail != null)
        {
            FileOutputStream fos			= null;
            ObjectOutputStream oos	= null;

            try
            {
                File file = new File(filePathGenericUserDetails);
                if(file.exists())
                    file.delete();

                fos = new FileOutputStream(filePathGenericUserDetails);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(genericUserDetail);
                oos.flush();
                oos.close();
            }
            catch (Exception exp)	{}

            try
            {
                if(oos != null)
                    oos.close();
            }
            catch (Exception exp)	{}

            try
            {
                if(fos != null)
                    fos.close();
            }
            catch (Exception exp)	{}

        }
        else
        {
            File file = new File(filePathGenericUserDetails);
            if(file.exists())
                file.delete();
        }
    }


    /**
     * Loads genericUserDetail from disk. With no file it keeps its current value. A read, cast or
     * stream-close failure makes it null, so callers must handle null after this call.
     */
    public static void deSerializeGenericUserDetails()
    {
        FileInputStream fis			= null;
        ObjectInputStream ois		= null;

        try{

            File file = new File(filePathGenericUserDetails);
            if(file.exists())
            {
                fis = new FileInputStream(filePathGenericUserDetails);
                ois = new ObjectInputStream(fis);
                genericUserDetail		= (UserDetails)ois.readObject();
            }

        }
        catch (Exception exp)	{
            genericUserDetail    				= null;
        }

        try
        {
            if(ois != null)
                ois.close();
        }
        catch (Exception exp)	{}

        try
        {
            if(fis != null)
                fis.close();
        }
        catch (Exception exp)	{
            genericUserDetail    				= null;
        }
    }

    /**
     * Persists the given list of agency ids as one object. Passing null deletes the file, after
     * which deSerializeAgencies returns an empty list.
     */
    public static void serializeAgencies(ArrayList<String> data)
    {
        if(data != null)
        {
            FileOutputStream fos			= null;
            ObjectOutputStream oos	        = null;

            try
            {
                File file = new File(filePathAgencies);
                if(file.exists())
                    file.delete();

                fos = new FileOutputStream(filePathAgencies);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(data);
                oos.flush();
                oos.close();
            }
            catch (Exception exp)	{}

            try
            {
                if(oos != null)
                    oos.close();
            }
            catch (Exception exp)	{}

            try
            {
                if(fos != null)
                    fos.close();
            }
            catch (Exception exp)	{}

        }
        else
        {
            File file = new File(filePathAgencies);
            if(file.exists())
                file.delete();
        }
    }


    /**
     * Returns an empty list when no file exists or reading fails, and the stored list after a good
     * read. It returns null only when closing the file stream throws.
     */
    public static ArrayList<String> deSerializeAgencies()
    {
        ArrayList<String> data   = new ArrayList<>();

        FileInputStream fis			= null;
        ObjectInputStream ois		= null;

        try{

            if(new File(filePathAgencies).exists())
            {
                fis = new FileInputStream(filePathAgencies);
                ois = new ObjectInputStream(fis);
                data	= (ArrayList<String>)ois.readObject();
            }
        }
        catch (Exception exp)	{
            data    				= new ArrayList<>();
        }

        try
        {
            if(ois != null)
                ois.close();
        }
        catch (Exception exp)	{}

        try
        {
            if(fis != null)
                fis.close();
        }
        catch (Exception exp)	{
            data    				= null;
        }

        return data;
    }


    /**
     * Picks which stream to read from by the status line. HttpURLConnection keeps that line under
     * the null key of the header map. Only a line containing 200, such as "HTTP/1.1 200 OK",
     * yields the normal input stream, after every header is printed to standard output. A 201
     * line, any other status, or no header map yields the error stream. Any exception, including a
     * missing status line, is swallowed and null is returned, so callers must check for null.
     */
    public static InputStream validateHeaderFields(HttpURLConnection urlConnection)
    {
        InputStream inputStream = null;
        try
        {
            Map<String, List<String>> map = urlConnection.getHeaderFields();
            if (map != null)
            {
                String retCode = map.get(null).get(0);
                if (retCode.contains("200"))
                {
                    for (Map.Entry<String, List<String>> headerField : map.entrySet())
                    {
                        System.out.println("Key : " + headerField.getKey() + " ,Value : " + headerField.getValue());
                    }

                    inputStream = urlConnection.getInputStream();
                } else
                    inputStream = urlConnection.getErrorStream();
            }
            else
                inputStream = urlConnection.getErrorStream();
        }
        catch (Exception exp)	{}

        return inputStream;
    }


    /**
     * Starts the address load for the permit's record when its agency already has an entry in
     * agencyUserDetail. Otherwise it starts the agency login task, and the address load does not
     * run on this call. The progress dialog goes to whichever request runs.
     */
    public static void getRecordsAndLoadAddressFromBackend(Activity activity, Task task, ProgressDialog progressDialog, Permit selectedPermit )
    {
        CommunicationModule communicationModule = new CommunicationModule();
        if(agencyUserDetail.get(selectedPermit.getAgencyId()) != null)
        {
            communicationModule.loadAddressesFromRecordId(activity, task, Constants.TASK_ADDRESS_RECORDID, selectedPermit, progressDialog);
        }
        else
        {
            communicationModule.loadAgencyLogin(activity, task, Constants.TASK_AGENCY_LOGIN, progressDialog, selectedPermit.getAgencyId());
        }
    }

    /**
     * Applies the same agency check as above, for inspections. It does nothing while
     * FragmentPermit.permitManager is null, and it passes no progress dialog to the login request.
     */
    public static void loadInspectionsFromRecordId(Activity activity, Task task, Permit selectedPermit )
    {
        if(FragmentPermit.permitManager != null)
        {
            CommunicationModule communicationModule = new CommunicationModule();
            if (agencyUserDetail.get(selectedPermit.getAgencyId()) != null) {
                communicationModule.loadInspectionsFromRecrodId(selectedPermit.getId(), activity, task, Constants.TASK_INSPECTION, selectedPermit);
            } else {
                communicationModule.loadAgencyLogin(activity, task, Constants.TASK_AGENCY_LOGIN, null, selectedPermit.getAgencyId());
            }
        }
    }

    /**
     * A permit passes when its allow-before-issuance flag is set, whatever its status. Otherwise
     * its status must equal an entry of statusses, ignoring case. For example, "issued" passes,
     * while "Expired" or a null status fails unless the flag is set.
     */
    public static boolean validatePermitStatus(Permit selectedPermit)
    {
        if(selectedPermit.isAllowInspectionsPriortoPermitIssuance() == true)
            return true;

        for (int i = 0; i < statusses.length; i++)
        {
            if(statusses[i].equalsIgnoreCase(selectedPermit.getStatus()))
                return true;
        }


        return false;
    }

    // Reports a connection when the connectivity service cannot be obtained
    public static boolean isInternetConnectionAvailable(Context context)
    {
        ConnectivityManager connectivity = null;
        try
        {
            connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        catch (Exception e) {}

        if (connectivity != null)
        {
            // Only an active network that is connected or connecting counts; having no active
            // network gives false.
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null || !info.isConnectedOrConnecting()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds the rejection text from statusses, joining entries with " or " and ending with a
     * period. With only "Issued" and "Under Inspection" it would read "To schedule an inspection,
     * permit status must be Issued or Under Inspection."
     */
    public static String generateMessageForStatus()
    {
        String message = "To schedule an inspection, permit status must be";

        for(int i = 0; i < statusses.length; i++)
        {
            if(i != statusses.length-1)
                message += " " + statusses[i] + " or";
            else
                message += " " + statusses[i];
        }

        return message + ".";
    }


    /**
     * Returns true when the string contains at least one whitespace character anywhere, not only
     * when it is all whitespace. "a b" gives true and "" gives false. The pattern is compiled
     * again on each call.
     */
    public static boolean isWhiteSpace(String str)
    {
        Pattern pattern = Pattern.compile("\\s");
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }


    /**
     * Reads the agency list from disk on every call and compares ids ignoring case. An id that was
     * never stored, or a missing file, gives false.
     */
    public static boolean isPendingAgency(String agencyId)
    {
        ArrayList<String> data = deSerializeAgencies();
        for (String agency: data)
        {
            if (agency.equalsIgnoreCase(agencyId))
                return true;
        }

        return false;
    }

    /**
     * Escapes characters by mapping each one to a dot followed by a code. For example, "A-1/B"
     * becomes "A.11.3B" and "1.5" becomes "1.05". The dot is replaced first so the dots added by
     * later steps are not escaped again. The double-backslash pair is replaced before the single
     * backslash, so it becomes one .4 code instead of two .7 codes. Each contains test checks the
     * original text, which gives the same result because no replacement adds a character that a
     * later step looks for.
     */
    public static String performAccelaEncoding(String text)
    {
        String replacedText = text;

        if(text.contains("."))
            replacedText = replacedText.replace(".", ".0");

        if(text.contains("-"))
            replacedText = replacedText.replace("-", ".1");

        if(text.contains("%"))
            replacedText = replacedText.replace("%", ".2");

        if(text.contains("/"))
            replacedText = replacedText.replace("/", ".3");

        if(text.contains("\\\\"))
            replacedText = replacedText.replace("\\\\", ".4");

        if(text.contains(":"))
            replacedText = replacedText.replace(":", ".5");

        if(text.contains("*"))
            replacedText = replacedText.replace("*", ".6");

        if(text.contains("\\"))
            replacedText = replacedText.replace("\\", ".7");

        if(text.contains("<"))
            replacedText = replacedText.replace("<", ".8");

        if(text.contains(">"))
            replacedText = replacedText.replace(">", ".9");

        if(text.contains("|"))
            replacedText = replacedText.replace("|", ".a");

        if(text.contains("?"))
            replacedText = replacedText.replace("?", ".b");

        if(text.contains(" "))
            replacedText = replacedText.replace(" ", ".c");

        if(text.contains("&"))
            replacedText = replacedText.replace("&", ".d");

        if(text.contains("#"))
            replacedText = replacedText.replace("#", ".e");

        if(!replacedText.equals(""))
            return replacedText;

        return text;
    }

    /**
     * Called by initialize. It can also be called alone to rebuild the street tables that
     * removeStreetTypeAndDirectionFromStreetName reads by index.
     */
    public static void initializeAll()
    {
        initializeStreetDirections();
        initializeStreetDirectionsFullName();
        initializeStreetTypes();
        initializeStreetTypesFullName();
    }


    /**
     * Abbreviations in alphabetical order. Index k must name the same type as
     * arrayStreetTypeFullName[k], because a match on either form is stored as the abbreviation.
     */
    public static void initializeStreetTypes()
    {
        arrayStreetType = new String[17];
        arrayStreetType[0] = "AVE";
        arrayStreetType[1] = "BLVD";
        arrayStreetType[2] = "CIR";
        arrayStreetType[3] = "CT";
        arrayStreetType[4] = "DR";
        arrayStreetType[5] = "HWY";
        arrayStreetType[6] = "LN";
        arrayStreetType[7] = "PKWY";
        arrayStreetType[8] = "PL";
        arrayStreetType[9] = "PLZ";
        arrayStreetType[10] = "RD";
        arrayStreetType[11] = "SQ";
        arrayStreetType[12] = "ST";
        arrayStreetType[13] = "TER";
        arrayStreetType[14] = "TPKE";
        arrayStreetType[15] = "TRL";
        arrayStreetType[16] = "WY";
    }

    /**
     * Full names parallel to arrayStreetType. Both arrays have 17 entries, and the matching loop
     * indexes this array by the other's length, so they must keep the same length and order.
     */
    public static void initializeStreetTypesFullName()
    {
        arrayStreetTypeFullName = new String[17];
        arrayStreetTypeFullName[0] = "AVENUE";
        arrayStreetTypeFullName[1] = "BOULEVARD";
        arrayStreetTypeFullName[2] = "CIRCLE";
        arrayStreetTypeFullName[3] = "COURT";
        arrayStreetTypeFullName[4] = "DRIVE";
        arrayStreetTypeFullName[5] = "HIGHWAY";
        arrayStreetTypeFullName[6] = "LANE";
        arrayStreetTypeFullName[7] = "PARKWAY";
        arrayStreetTypeFullName[8] = "PLACE";
        arrayStreetTypeFullName[9] = "PLAZA";
        arrayStreetTypeFullName[10] = "ROAD";
        arrayStreetTypeFullName[11] = "SQUARE";
        arrayStreetTypeFullName[12] = "STREET";
        arrayStreetTypeFullName[13] = "TERRACE";
        arrayStreetTypeFullName[14] = "TURNPIKE";
        arrayStreetTypeFullName[15] = "TRAIL";
        arrayStreetTypeFullName[16] = "WAY";
    }

    /**
     * Direction codes, parallel by index to arrayStreetDirectionsFullName; the matching loop runs
     * over this array's length.
     */
    public static void initializeStreetDirections()
    {
        arrayStreetDirections = new String[8];
        arrayStreetDirections[0] = "E";
        arrayStreetDirections[1] = "N";
        arrayStreetDirections[2] = "NE";
        arrayStreetDirections[3] = "NW";
        arrayStreetDirections[4] = "S";
        arrayStreetDirections[5] = "SE";
        arrayStreetDirections[6] = "SW";
        arrayStreetDirections[7] = "W";
    }

    /**
     * Full names parallel to arrayStreetDirections; a match on either form stores the code, not
     * the full name.
     */
    public static void initializeStreetDirectionsFullName()
    {
        arrayStreetDirectionsFullName = new String[8];
        arrayStreetDirectionsFullName[0] = "East";
        arrayStreetDirectionsFullName[1] = "North";
        arrayStreetDirectionsFullName[2] = "North East";
        arrayStreetDirectionsFullName[3] = "North West";
        arrayStreetDirectionsFullName[4] = "South";
        arrayStreetDirectionsFullName[5] = "South East";
        arrayStreetDirectionsFullName[6] = "South West";
        arrayStreetDirectionsFullName[7] = "West";
    }

    /**
     * Fills arrayStates with fifty two-letter codes listed alphabetically by state name, not by
     * code. For example, AL comes before AK, so the array is not sorted by code.
     */
    public static void initializeStates()
    {
        arrayStates = new String[50];
        arrayStates[0] = "AL";
        arrayStates[1] = "AK";
        arrayStates[2] = "AZ";
        arrayStates[3] = "AR";
        arrayStates[4] = "CA";
        arrayStates[5] = "CO";
        arrayStates[6] = "CT";
        arrayStates[7] = "DE";
        arrayStates[8] = "FL";
        arrayStates[9] = "GA";
        arrayStates[10] = "HI";
        arrayStates[11] = "ID";
        arrayStates[12] = "IL";
        arrayStates[13] = "IN";
        arrayStates[14] = "IA";
        arrayStates[15] = "KS";
        arrayStates[16] = "KY";
        arrayStates[17] = "LA";
        arrayStates[18] = "ME";
        arrayStates[19] = "MD";
        arrayStates[20] = "MA";
        arrayStates[21] = "MI";
        arrayStates[22] = "MN";
        arrayStates[23] = "MS";
        arrayStates[24] = "MO";
        arrayStates[25] = "MT";
        arrayStates[26] = "NE";
        arrayStates[27] = "NV";
        arrayStates[28] = "NH";
        arrayStates[29] = "NJ";
        arrayStates[30] = "NM";
        arrayStates[31] = "NY";
        arrayStates[32] = "NC";
        arrayStates[33] = "ND";
        arrayStates[34] = "OH";
        arrayStates[35] = "OK";
        arrayStates[36] = "OR";
        arrayStates[37] = "PA";
        arrayStates[38] = "RI";
        arrayStates[39] = "SC";
        arrayStates[40] = "SD";
        arrayStates[41] = "TN";
        arrayStates[42] = "TX";
        arrayStates[43] = "UT";
        arrayStates[44] = "VT";
        arrayStates[45] = "VA";
        arrayStates[46] = "WA";
        arrayStates[47] = "WV";
        arrayStates[48] = "WI";
        arrayStates[49] = "WY";
    }

    // Input in latlng angle
    public static Address getAddressFromLatLng(double latitude, double longitude, Activity activity)
    {
        Address address = null;
        Geocoder geocoder = new Geocoder(activity);

        try
        {
            List<android.location.Address> addresses = geocoder.getFromLocation(latitude, longitude, 5);
            if (addresses == null)
                return null;

            android.location.Address addressNearBy  = addresses.get(0);
            String streetNumber                     = addressNearBy.getSubThoroughfare();
            String streetname                       = addressNearBy.getThoroughfare();

            address = new Address();
            if(streetNumber == null || streetNumber.equals("null"))
                streetNumber = "";
            if(streetname == null || streetname.equals("null"))
                streetname = "";

            address.setStreetNumber(streetNumber);
            address.setStreetName(streetname);
            address.setStreetDirection("");
            address.setStreetType("");
        }
        catch (Exception exp) {}

        return address;
    }

    /**
     * Splits a geocoded street name into direction, name and type in place. The first word is
     * matched ignoring case against direction codes and full names; on a match its code is stored
     * and every word equal to it is removed. The last word of the original split is then matched
     * against street types the same way. For "north Main Street" this stores N and ST and leaves
     * "Main". The street tables must already be filled, and the street name and number must be
     * non-null.
     */
    public static void removeStreetTypeAndDirectionFromStreetName(Address address)
    {
        String[] streetNameParts = null;
        if(address.getStreetName().trim().equals("") == false)
            streetNameParts = address.getStreetName().split(" ");

        if(streetNameParts != null)
        {
            // The words are copied into an ArrayList because the fixed-size list from
            // Arrays.asList would throw on remove.
            List<String> streetNameList = new ArrayList<>(Arrays.asList(streetNameParts));

            if (streetNameList.size() > 0)
            {
                String upperCaseStreetDirection = streetNameList.get(0).toUpperCase();
                String originalStreetDirection  = streetNameList.get(0);
                // i indexes both direction arrays, so they must match in length and order; the
                // loop stops at the first match.
                for(int i = 0; i < arrayStreetDirections.length; i++)
                {
                    if (arrayStreetDirections[i].equalsIgnoreCase(upperCaseStreetDirection) == true || arrayStreetDirectionsFullName[i].equalsIgnoreCase(upperCaseStreetDirection) == true)
                    {
                        address.setStreetDirection(arrayStreetDirections[i]);

                        // Removal runs backwards so deleting an index does not shift entries still
                        // to be visited. Every word equal to the matched one is removed, not just
                        // the first.
                        for (int j = streetNameList.size() - 1; j >= 0; j--) {
                            if (streetNameList.get(j).equals(originalStreetDirection))
                                streetNameList.remove(j);
                        }
                        break ;
                    }
                }
                // The type comes from the original array, not the reduced list. A one-word name
                // such as "Street" therefore still matches ST and leaves an empty street name.
                String upperCaseStreetType = streetNameParts[streetNameParts.length - 1].toUpperCase();
                String originalStreetType  = streetNameParts[streetNameParts.length - 1];

                for (int k = 0; k < arrayStreetType.length; k++)
                {
                    if (arrayStreetType[k].equalsIgnoreCase(upperCaseStreetType) == true || arrayStreetTypeFullName[k].equalsIgnoreCase(upperCaseStreetType) == true)
                    {
                        address.setStreetType(arrayStreetType[k]);
                        for (int j = streetNameList.size() - 1; j >= 0; j--) {
                            if (streetNameList.get(j).equals(originalStreetType))
                                streetNameList.remove(j);
                        }
                        break;
                    }
                }

                // The remaining words are rejoined with single spaces and trimmed.
                String reduceStreetName = "";
                for (String eachStreetName : streetNameList)
                {
                    reduceStreetName += eachStreetName + " ";
                }

                address.setStreetName(reduceStreetName.trim());
            }
        }

        // Keeps only the part before the first dash, checking the en dash before the hyphen, so a
        // range like "12-14" becomes "12". A number without either dash is left unchanged.
        if(address.getStreetNumber().trim().equals("") == false)
        {
            String [] streetNumberParts = null;

            if(address.getStreetNumber().contains("–"))
                streetNumberParts = address.getStreetNumber().split("–");
            else if(address.getStreetNumber().contains("-"))
                streetNumberParts = address.getStreetNumber().split("-");

            if(streetNumberParts != null && streetNumberParts.length > 0)
                address.setStreetNumber(streetNumberParts[0]);
        }
    }


    /**
     * position indexes the displayed inspection list. That inspection's record id is compared,
     * ignoring case, with each permit id, and the first matching permit is returned, or null if
     * none matches. Both FragmentPermit.permitManager and
     * FragmentInspection.inspectionManagerDisplay must be set.
     */
    public static Permit getPermitFromInspectionId(int position)
    {
        ArrayList<Permit> permits = FragmentPermit.permitManager.getPermitList();
        for(Permit permit : permits)
        {
            if(permit.getId().equalsIgnoreCase((FragmentInspection.inspectionManagerDisplay.getInspectionAt(position)).getRecordId()))
                return permit;
        }

        return null;
    }

    /**
     * Called after a permission was refused. When the system would no longer show a rationale, as
     * after the user chose not to be asked again, a dialog offers the app settings page.
     * setCancelable(false) means the user must pick a button. Otherwise only a short toast is
     * shown.
     */
    public static void handlePermissionResultIfDenied(final Activity activity, final String permission)
    {
        if (!(activity.shouldShowRequestPermissionRationale(permission))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.missing_permissions_settings));
            builder.setNegativeButton(activity.getString(R.string.txt_settings), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    openAppSettings(activity);
                }
            });
            builder.setPositiveButton(activity.getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });
            // Create the AlertDialog object and show it
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.missing_permissions), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens this app's system details page through a package: URI. The flags start it as a new
     * task that is kept out of history and recents.
     */
    private static void openAppSettings(Activity activity) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(i);
    }

    /**
     * Returns true only if every permission is already granted; an empty array gives true and
     * requests nothing. Otherwise it requests the whole array, including permissions already
     * granted, and returns false, so the caller must continue in the permission result callback
     * for requestCode. The non-short-circuit &= still checks every entry.
     */
    public static boolean checkPermission(Activity activity, String[] permissions, int requestCode)
    {
        boolean allGranted = true;

        for (String permission : permissions)
            allGranted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;

        if (!allGranted)
            ActivityCompat.requestPermissions(activity, permissions, requestCode);

        return allGranted;
    }

    /**
     * Generic form of the writers above for any serializable object. Unlike them, a null value
     * leaves any existing file in place.
     */
    public static void serialize(Object data, String filePath)
    {
        if(data != null)
        {
            FileOutputStream fos			= null;
            ObjectOutputStream oos	        = null;

            try
            {
                File file = new File(filePath);
                if(file.exists())
                    file.delete();

                fos = new FileOutputStream(filePath);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(data);
                oos.flush();
                oos.close();
            }
            catch (Exception exp)	{}

            try
            {
                if(oos != null)
                    oos.close();
            }
            catch (Exception exp)	{}

            try
            {
                if(fos != null)
                    fos.close();
            }
            catch (Exception exp)	{}

        }

    }

    /**
     * Returns the stored object, or null when the file is missing, reading fails, or either stream
     * fails to close.
     */
    public static Object deSerialize(String filePath)
    {
        Object data = null;

        FileInputStream fis			= null;
        ObjectInputStream ois		= null;

        try{

            if(new File(filePath).exists())
            {
                fis = new FileInputStream(filePath);
                ois = new ObjectInputStream(fis);
                data	=  ois.readObject();
            }
        }
        catch (Exception exp)	{
            data    				= null;
        }

        try
        {
            if(ois != null)
                ois.close();
        }
        catch (Exception exp)	{
            data    				= null;
        }

        try
        {
            if(fis != null)
                fis.close();
        }
        catch (Exception exp)	{
            data    				= null;
        }

        return data;
    }


    /**
     * Same as deSerialize, except that a failure closing the object stream keeps the data already
     * read.
     */
    public static Object deSerializeObject(String filePath)
    {
        Object data = null;

        FileInputStream fis			= null;
        ObjectInputStream ois		= null;

        try{

            if(new File(filePath).exists())
            {
                fis = new FileInputStream(filePath);
                ois = new ObjectInputStream(fis);
                data	=  ois.readObject();
            }
        }
        catch (Exception exp)	{
            data    				= null;
        }

        try
        {
            if(ois != null)
                ois.close();
        }
        catch (Exception exp)	{}

        try
        {
            if(fis != null)
                fis.close();
        }
        catch (Exception exp)	{
            data    				= null;
        }

        return data;
    }


    /**
     * ACTION_SENDTO with a mailto URI offers only email handlers, and the chooser makes the user
     * pick one each time.
     */
    public static void sendEmail(Activity activity, String email)
    {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + email));
        activity.startActivity(Intent.createChooser(intent, "Send Email"));
    }

    /**
     * Walks the view tree depth first, hiding every TextView whose trimmed text is empty and
     * showing the rest. EditText and Button extend TextView, so they are affected too. Because
     * views with text are set visible again, calling this after text changes updates the layout
     * both ways. ViewGroups keep their own visibility.
     */
    public static void goneAllBlanksTextViewsInView(View v) {
        try
        {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    goneAllBlanksTextViewsInView(vg.getChildAt(i));
                }
            } else if (v instanceof TextView) {
                TextView txtView = (TextView) v;
                if (txtView.getText().toString().trim().length() == 0)
                    txtView.setVisibility(View.GONE);
                else
                    txtView.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception exp) {}
    }

    /**
     * Recursively disables every EditText and also removes its focusability so it cannot take
     * touch focus; backgrounds are left unchanged.
     */
    public static void disableAllEditTextInView(View v)
    {
        try
        {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    disableAllEditTextInView(vg.getChildAt(i));
                }
            } else if (v instanceof EditText) {
                v.setFocusable(false);
                v.setFocusableInTouchMode(false);
                v.setEnabled(false);
            }
        }
        catch (Exception exp) {}
    }



    /**
     * Reverses disableAllEditTextInView and also resets each field's background to the grey border
     * drawable.
     */
    public static void enableAllEditTextInView(View v)
    {
        try
        {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    enableAllEditTextInView(vg.getChildAt(i));
                }
            } else if (v instanceof EditText) {
                v.setEnabled(true);
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.setBackgroundResource(R.drawable.border_grey);
            }
        }
        catch (Exception exp) {}
    }

    /**
     * Switch and SwitchCompat are checked separately because SwitchCompat does not extend the
     * platform Switch. Other views, including other compound buttons, are left alone.
     */
    public static void disableAllSwitchesinView(View v)
    {
        try
        {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    disableAllSwitchesinView(vg.getChildAt(i));
                }
            } else if (v instanceof Switch) {
                v.setEnabled(false);
            }
            else if (v instanceof SwitchCompat) {
                v.setEnabled(false);
            }
        }
        catch (Exception exp) {}
    }

    /**
     * Re-enables the same set of switches that disableAllSwitchesinView disables, searching the
     * tree recursively.
     */
    public static void enableAllSwitchesInView(View v)
    {
        try
        {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    enableAllSwitchesInView(vg.getChildAt(i));
                }
            } else if (v instanceof Switch) {
                v.setEnabled(true);
            }
            else if (v instanceof SwitchCompat) {
                v.setEnabled(true);
            }
        }
        catch (Exception exp) {}
    }




}
