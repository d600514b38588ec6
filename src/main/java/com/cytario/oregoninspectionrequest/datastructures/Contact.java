/*
 * Holds one contact record read from a JSON object and turns it back into a JSON payload. The JSON
 * constructor walks every key, matches it against lower-camel names and upper-case column-style
 * names, and stores each value in the matching field. Afterwards it may split fullName into first
 * and last name. getPayLoad builds a new object from a type label passed in, the primary flag,
 * phones, names, fax, title, organization and email. getFullName and getContactTypeString read
 * contactTypeEnum, which only its setter assigns, so callers set it before relying on those two
 * methods.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONObject;

public class Contact implements Cloneable, Serializable {
    /**
     * These string fields start as empty strings, so getPayLoad and the name checks can call
     * methods on them without a null test unless a setter stores null.
     */
    private String id = "";
    private String startDate = "";
    private String fax = "";
    private String phone1 = "";
    private String phone2 = "";
    private String phone3 = "";
    private String referenceContactId = "";
    private String title = "";
    private String fullName = "";
    private String firstName = "";
    private String middleName = "";
    private String lastName = "";
    private String email = "";
    private String organizationName = "";
    private String tradeName = "";
    private String federalEmployerId = "";

    /**
     * These objects stay null unless their JSON key is present or a setter runs; the constructor
     * never fills address.
     */
    private Status status;
    private RecordID recordID;
    private Region birthRegion;
    private ContactType contactType;
    private Channel preferredChannel;
    private Address address;

    /**
     * isPrimary is true only when the JSON value is exactly "Y"; selected is not read from JSON
     * and starts false.
     */
    private boolean isPrimary;
    private boolean selected;

    /**
     * Kept apart from contactType: the constructor never sets it, and in this class only
     * getFullName and getContactTypeString read it.
     */
    private CONTACT_TYPE contactTypeEnum;

    /**
     * Unlike the strings above, these start as null and are filled only from the upper-case keys
     * or their setters; the constructor never sets businessLicenseNumber.
     */
    private String userSequenceNumber;
    private String userId;
    private String licenseSequenceNumber;
    private String licenseState;
    private String licenseNumber;
    private String businessName;
    private String businessLicenseNumber;
    private String businessLicense;
    private String agency;
    /**
     * Set from the "count" key through getInt, so a value that is not a number throws and ends
     * parsing.
     */
    private int count;

    public Contact() {
    }

    /**
     * Reads each key once, in the order the JSONObject iterator gives, and ignores keys with no
     * case. Any getter that throws ends the loop at that key, because the exception is swallowed:
     * fields already set keep their values and the rest keep their defaults.
     */
    public Contact(JSONObject jsonObjectContact) {
        try {
            Iterator<String> iterator = jsonObjectContact.keys();

            while (iterator.hasNext()) {
                String property = iterator.next();

                // Several keys land in the same field (firstName, G1_FNAME and L1_OWNER_FNAME;
                // SERV_PROV_CODE and AGENCY; status and STATUS). When more than one is present,
                // the one the iterator yields last wins.
                switch (property) {
                    case "id":
                        this.id = jsonObjectContact.getString(property);
                        break;

                    case "startDate":
                        this.startDate = jsonObjectContact.getString(property);
                        break;

                    case "fax":
                        this.fax = jsonObjectContact.getString(property);
                        break;

                    case "phoneNumber1":
                        this.phone1 = jsonObjectContact.getString(property);
                        break;

                    case "phoneNumber2":
                        this.phone2 = jsonObjectContact.getString(property);
                        break;

                    case "phoneNumber3":
                        this.phone3 = jsonObjectContact.getString(property);
                        break;

                    case "referenceContactId":
                        this.referenceContactId = jsonObjectContact.getString(property);
                        break;

                    case "title":
                        this.title = jsonObjectContact.getString(property);
                        break;

                    case "fullName":
                        this.fullName = jsonObjectContact.getString(property);
                        break;

                    case "firstName":
                        this.firstName = jsonObjectContact.getString(property);
                        break;

                    case "middleName":
                        this.middleName = jsonObjectContact.getString(property);
                        break;

                    case "lastName":
                        this.lastName = jsonObjectContact.getString(property);
                        break;

                    case "isPrimary": {
                        // Only the exact text "Y" counts as primary; "y", "N" or "Yes" all give
                        // false.
                        String isPrimaryText = jsonObjectContact.getString("isPrimary");
                        if (isPrimaryText.equals("Y"))
                            this.isPrimary = true;
                        else
                            this.isPrimary = false;
                        break;
                    }

                    case "email":
                        this.email = jsonObjectContact.getString(property);
                        break;

                    case "organizationName":
                        this.organizationName = jsonObjectContact.getString(property);
                        break;

                    case "federalEmployerId":
                        this.federalEmployerId = jsonObjectContact.getString(property);
                        break;

                    case "tradeName":
                        this.tradeName = jsonObjectContact.getString(property);
                        break;

                    case "recordId":
                        // Nested objects are handed whole to their own constructors; getJSONObject
                        // throws if the value is not an object, which ends the parse here.
                        this.recordID = new RecordID(jsonObjectContact.getJSONObject(property));
                        break;

                    case "status": {
                        // The status arrives as a plain string, so it is wrapped in a new object
                        // whose text and value both hold that string before it goes to Status.
                        JSONObject statusObject = new JSONObject();
                        statusObject.put("text", jsonObjectContact.getString("status"));
                        statusObject.put("value", jsonObjectContact.getString("status"));
                        this.status = new Status(statusObject);
                        break;
                    }

                    case "type":
                        this.contactType = new ContactType(jsonObjectContact.getJSONObject(property));
                        break;

                    case "preferredChannel":
                        this.preferredChannel = new Channel(jsonObjectContact.getJSONObject(property));
                        break;

                    case "birthRegion":
                        this.birthRegion = new Region(jsonObjectContact.getJSONObject(property));
                        break;


                    case "USER_SEQ_NBR":
                        this.setUserSequenceNumber(jsonObjectContact.getString(property));
                        break;

                    case "USER_ID":
                        this.setUserId(jsonObjectContact.getString(property));
                        break;

                    case "STATUS": {
                        JSONObject statusObject = new JSONObject();
                        statusObject.put("text", jsonObjectContact.getString(property));
                        statusObject.put("value", jsonObjectContact.getString(property));
                        this.status = new Status(statusObject);
                        break;
                    }

                    case "LIC_SEQ_NBR":
                        this.setLicenseSequenceNumber(jsonObjectContact.getString(property));
                        break;

                    case "LIC_STATE":
                        this.setLicenseState(jsonObjectContact.getString(property));
                        break;

                    case "LIC_NBR":
                        this.setLicenseNumber(jsonObjectContact.getString(property));
                        break;

                    case "BUS_NAME":
                        this.setBusinessName(jsonObjectContact.getString(property));
                        break;

                    case "BUS_LIC":
                        this.setBusinessLicense(jsonObjectContact.getString(property));
                        break;

                    case "SERV_PROV_CODE":
                        this.setAgency(jsonObjectContact.getString(property));
                        break;

                    case "count":
                        this.setCount(jsonObjectContact.getInt(property));
                        break;

                    case "AGENCY":
                        this.setAgency(jsonObjectContact.getString(property));
                        break;

                    case "G1_FNAME":
                        this.firstName = jsonObjectContact.getString(property);
                        break;

                    case "G1_MNAME":
                        this.middleName = jsonObjectContact.getString(property);
                        break;

                    case "G1_LNAME":
                        this.lastName = jsonObjectContact.getString(property);
                        break;

                    case "L1_OWNER_FNAME":
                        this.firstName = jsonObjectContact.getString(property);
                        break;

                    case "L1_OWNER_MNAME":
                        this.middleName = jsonObjectContact.getString(property);
                        break;

                    case "L1_OWNER_LNAME":
                        this.lastName = jsonObjectContact.getString(property);
                        break;


                    case "address":
                        // the address is not parsed here
                        break;

                }
            }
        } catch (Exception exception) {
        }
        // Runs even if parsing above failed, using whatever names were set by then.
        try {
            // Only fills names when fullName has non-blank text and the first or last name is
            // still empty. When it runs on two tokens, it overwrites both names, even one that was
            // already set.
            if (this.fullName.trim().length() > 0 && (this.firstName.isEmpty() == true || this.lastName.isEmpty() == true)) {
                // extract full name
                // middle name is not taken care of here
                String theFullName = this.fullName;
                // Splits on runs of whitespace without trimming first, so " Ann Lee" gives ["",
                // "Ann", "Lee"]: three parts, and no name is changed.
                String[] name = theFullName.split("\\s+");
                // Exactly two parts map to first and last name; for example, "Ann Lee" gives
                // firstName Ann and lastName Lee. Three or more parts, as in "Mary Ann Lee", leave
                // the names as they were.
                if (name.length > 1) {
                    if (name.length == 2) {
                        this.firstName = name[0];
                        this.lastName = name[1];
                    }
                } else {
                    // A single token, for example "Cher", becomes the first name, and the last
                    // name stays as it was.
                    this.firstName = name[0];
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Builds a new JSON object rather than echoing the parsed input. The type is set only for the
     * labels "Applicant" and "Site Contact"; any other label leaves type out. Any exception
     * inside, such as a null sectionType or a name field set to null, makes the method return
     * null.
     */
    public JSONObject getPayLoad(String sectionType) {
        try {
            JSONObject jsonObjectContact = new JSONObject();

            if (sectionType.equals("Applicant")) {
                JSONObject typeObj = new JSONObject();
                typeObj.put("value", "Applicant");
                typeObj.put("text", "Applicant");
                jsonObjectContact.put("type", typeObj);
            } else if (sectionType.equals("Site Contact")) {
                JSONObject typeObj = new JSONObject();
                typeObj.put("value", "Site Contact");
                typeObj.put("text", "Site Contact");
                jsonObjectContact.put("type", typeObj);
            }

            // The boolean goes back out in the same Y/N form the constructor reads.
            if (this.isPrimary)
                jsonObjectContact.put("isPrimary", "Y");
            else
                jsonObjectContact.put("isPrimary", "N");

            // Phone numbers are written under the keys phone1 to phone3, not under the
            // phoneNumber1 to phoneNumber3 keys the constructor reads.
            jsonObjectContact.put("phone1", this.phone1);
            jsonObjectContact.put("phone2", this.phone2);
            jsonObjectContact.put("phone3", this.phone3);

            String theFirstName, theMiddleName, theLastName;
            theFirstName = this.firstName;
            theMiddleName = this.middleName;
            theLastName = this.lastName;

            // The literal text "null" is treated as no value and is sent as an empty string.
            if (theFirstName.equals("null") == true)
                theFirstName = "";
            if (theMiddleName.equals("null") == true)
                theMiddleName = "";
            if (theLastName.equals("null") == true)
                theLastName = "";

            jsonObjectContact.put("firstName", theFirstName);
            jsonObjectContact.put("middleName", theMiddleName);
            jsonObjectContact.put("lastName", theLastName);
            // fullName is rebuilt from the cleaned parts, not taken from the field. trim removes
            // only outer spaces, so first Ann, an empty middle name and last Lee give "Ann  Lee"
            // with two inner spaces.
            jsonObjectContact.put("fullName", (theFirstName + " " + theMiddleName + " " + theLastName).trim());

            jsonObjectContact.put("fax", this.fax);
            jsonObjectContact.put("title", this.title);
            jsonObjectContact.put("organizationName", this.organizationName);
            jsonObjectContact.put("email", this.email);

            return jsonObjectContact;
        } catch (Exception exception) {
        }
        // Reached only after an exception in the block above.
        return null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public String getPhone3() {
        return phone3;
    }

    public void setPhone3(String phone3) {
        this.phone3 = phone3;
    }

    public String getReferenceContactId() {
        return referenceContactId;
    }

    public void setReferenceContactId(String referenceContactId) {
        this.referenceContactId = referenceContactId;
    }

    /**
     * Ignores the fullName field. Owner and associated contacts join first, middle and last name;
     * every other case, including a null contactTypeEnum or ASSOCIATED_CONTACT_LICENSE, uses
     * businessName.
     */
    public String getFullName() {
        String theFullName = "";

        if (this.contactTypeEnum == CONTACT_TYPE.ASSOCIATED_CONTACT_OWNER || this.contactTypeEnum == CONTACT_TYPE.ASSOCIATED_CONTACT) {
            String theFirstName = getFirstName();
            String theMiddleName = getMiddleName();
            String theLastName = getLastName();

            // For example, first "null", middle "" and last "Lee" become "", "" and "Lee", join to
            // "  Lee", and trim to "Lee".
            if (theFirstName.equals("null") == true)
                theFirstName = "";
            if (theMiddleName.equals("null") == true)
                theMiddleName = "";
            if (theLastName.equals("null") == true)
                theLastName = "";

            theFullName = theFirstName + " " + theMiddleName + " " + theLastName;
        } else {
            // other contact types are shown by their business name
            theFullName = this.getBusinessName();
            // businessName stays null when the JSON has no business name key, and then shows as
            // empty, as "null" does.
            if (theFullName == null || theFullName.equals("null") == true)
                theFullName = "";
        }

        return theFullName.trim();
    }

    /**
     * Nothing here reads a value set after construction; getFullName and getPayLoad build names
     * from the parts instead.
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public void setPrimary(boolean primary) {
        isPrimary = primary;
    }

    public RecordID getRecordID() {
        return recordID;
    }

    public void setRecordID(RecordID recordID) {
        this.recordID = recordID;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public ContactType getContactType() {
        return contactType;
    }

    /**
     * Returns "" when contactTypeEnum is null.
     */
    public String getContactTypeString() {
        // ASSOCIATED_CONTACT_LICENSE gets its own label here, even though getFullName treats it
        // like any contact shown by business name.
        String contactTypeString = "";

        if (this.contactTypeEnum == CONTACT_TYPE.ASSOCIATED_CONTACT) {
            contactTypeString = "Associated Contacts";
        } else if (this.contactTypeEnum == CONTACT_TYPE.ASSOCIATED_CONTACT_LICENSE) {
            contactTypeString = "Associated License Contacts";
        } else if (this.contactTypeEnum == CONTACT_TYPE.ASSOCIATED_CONTACT_OWNER) {
            contactTypeString = "Associated Owner Contacts";
        }

        return contactTypeString;
    }

    public void setContactType(ContactType contactType) {
        this.contactType = contactType;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getTradeName() {
        return tradeName;
    }

    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;
    }

    public String getFederalEmployerId() {
        return federalEmployerId;
    }

    public void setFederalEmployerId(String federalEmployerId) {
        this.federalEmployerId = federalEmployerId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Set only through setContactTypeEnum. It picks the label in getContactTypeString, and whether
     * getFullName uses person names or businessName.
     */
    public enum CONTACT_TYPE {
        ASSOCIATED_CONTACT,
        ASSOCIATED_CONTACT_LICENSE,
        ASSOCIATED_CONTACT_OWNER
    }

    public String getUserSequenceNumber() {
        return userSequenceNumber;
    }

    public void setUserSequenceNumber(String userSequenceNumber) {
        this.userSequenceNumber = userSequenceNumber;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLicenseSequenceNumber() {
        return licenseSequenceNumber;
    }

    public void setLicenseSequenceNumber(String licenseSequenceNumber) {
        this.licenseSequenceNumber = licenseSequenceNumber;
    }

    public String getLicenseState() {
        return licenseState;
    }

    public void setLicenseState(String licenseState) {
        this.licenseState = licenseState;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getBusinessLicenseNumber() {
        return businessLicenseNumber;
    }

    public void setBusinessLicenseNumber(String businessLicenseNumber) {
        this.businessLicenseNumber = businessLicenseNumber;
    }

    /**
     * Filled from the BUS_LIC key; the separate businessLicenseNumber field is not.
     */
    public String getBusinessLicense() {
        return businessLicense;
    }

    public void setBusinessLicense(String businessLicense) {
        this.businessLicense = businessLicense;
    }

    public String getAgency() {
        return agency;
    }

    /**
     * Both the SERV_PROV_CODE and AGENCY keys come through this setter.
     */
    public void setAgency(String agency) {
        this.agency = agency;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public CONTACT_TYPE getContactTypeEnum() {
        return contactTypeEnum;
    }

    public void setContactTypeEnum(CONTACT_TYPE contactTypeEnum) {
        this.contactTypeEnum = contactTypeEnum;
    }
}
