/*
 * A plain mutable holder shared by contact groups, group hierarchy rows, field values and
 * contact-to-group notification rows. Each constructor fills only the fields for one of these uses
 * and leaves the rest at 0, null or false. IncidentSummaryFragment reads refRowId, isSms and
 * isEmail to merge entries for the same contact, and NotificationSummaryAdapter shows contactName,
 * designation and the two flags. Callers must therefore read only the fields their chosen
 * constructor or later setters filled.
 */
package incidentreport;

public class ContactsModel {

    /**
     * parentId, id and code are filled only by the five-argument group constructor; the other
     * group constructors leave parentId at 0.
     */
    private int parentId;
    private int id;
    private String code;
    /**
     * Backs both getName/setName and getContactGroupname/setContactGroupname, so a write through
     * either pair is seen through the other.
     */
    private String contactGroupname;
    /**
     * Set by the two constructors that take a count; every other constructor leaves it at 0.
     */
    private int count;
    private int contactGroupId, parentGroupId, contactTypeId;
    private int contactId, fieldId, fieldGroupId;
    private String value;
    private String defaultValue;
    /**
     * Entries with equal refRowId are treated as one contact by IncidentSummaryFragment when it
     * merges SMS and e-mail flags.
     */
    private int refRowId, contactGroupMappingId;
    /**
     * isSms and isEmail are compared with "Y" and "N" by the fragment and the adapter through
     * equals without a null check, so they must be set before a row is merged or displayed.
     */
    private String contactName, isSms, isEmail;
    /**
     * Package-private, unlike the other fields, so classes in this package can read it directly as
     * well as through getDesignation.
     */
    String designation;
    private String smsDisable, emailDisable;

    /**
     * No constructor sets this flag, so it starts false and changes only through setChanged.
     */
    private boolean isChanged;

    public String getSmsDisable() {
        return smsDisable;
    }

    public void setSmsDisable(String smsDisable) {
        this.smsDisable = smsDisable;
    }

    public String getEmailDisable() {
        return emailDisable;
    }

    public void setEmailDisable(String emailDisable) {
        this.emailDisable = emailDisable;
    }

    public int getRefRowId() {
        return refRowId;
    }

    public void setRefRowId(int refRowId) {
        this.refRowId = refRowId;
    }

    public int getContactGroupMappingId() {
        return contactGroupMappingId;
    }

    public void setContactGroupMappingId(int contactGroupMappingId) {
        this.contactGroupMappingId = contactGroupMappingId;
    }

    public boolean isChanged() {
        return isChanged;
    }

    public void setChanged(boolean changed) {
        isChanged = changed;
    }

    /**
     * Builds a group hierarchy row; contactGroupId stays 0 here, so getId, not getContactGroupId,
     * carries this row's id.
     */
    public ContactsModel(int parentId, int id, String code, String name, int count) {
        this.parentId = parentId;
        this.id = id;
        this.code = code;
        this.contactGroupname = name;
        this.count = count;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return contactGroupname;
    }

    public void setName(String name) {
        this.contactGroupname = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Group row with its parent group and type; count stays 0 and parentId is not set, since the
     * parent is kept in parentGroupId instead.
     */
    public ContactsModel(int id, String name, int parentGroupId, int contactTypeId) {
        this.id = id;
        this.contactGroupname = name;
        this.parentGroupId = parentGroupId;
        this.contactTypeId = contactTypeId;
    }

    public int getContactGroupId() {
        return contactGroupId;
    }

    public void setContactGroupId(int contactGroupId) {
        this.contactGroupId = contactGroupId;
    }

    public int getParentGroupId() {
        return parentGroupId;
    }

    public void setParentGroupId(int parentGroupId) {
        this.parentGroupId = parentGroupId;
    }

    public int getContactTypeId() {
        return contactTypeId;
    }

    /**
     * Stores the given type id in contactTypeId, the same field filled by the four-argument
     * constructor.
     */
    public void setContactTypeId(int contactGroupTypeId) {
        this.contactTypeId = contactGroupTypeId;
    }

    /**
     * Fills contactGroupId, not id, so getId returns 0 for objects built here or by the
     * three-argument form below.
     */
    public ContactsModel(int groupId, String groupName) {
        this.contactGroupId = groupId;
        this.contactGroupname = groupName;
    }

    public ContactsModel(int groupId, String groupName, int count) {
        this.contactGroupId = groupId;
        this.contactGroupname = groupName;
        this.count = count;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public int getFieldGroupId() {
        return fieldGroupId;
    }

    public void setFieldGroupId(int fieldGroupId) {
        this.fieldGroupId = fieldGroupId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getContactGroupname() {
        return contactGroupname;
    }

    public void setContactGroupname(String contactGroupname) {
        this.contactGroupname = contactGroupname;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getIsEmail() {
        return isEmail;
    }

    public void setIsEmail(String isEmail) {
        this.isEmail = isEmail;
    }

    public String getIsSms() {
        return isSms;
    }

    public void setIsSms(String isSms) {
        this.isSms = isSms;
    }

    /**
     * Builds a notification mapping row with its SMS and e-mail flags and disable markers; group
     * fields such as id and contactGroupId stay 0.
     */
    public ContactsModel(int refRowId, int contactGroupMappingId, String code, String contact_name, String designation, String is_sms, String is_email, String smsDisable, String emailDisable) {
        this.refRowId = refRowId;
        this.code = code;
        this.contactGroupMappingId = contactGroupMappingId;
        this.contactName = contact_name;
        this.isSms = is_sms;
        this.isEmail = is_email;
        this.designation = designation;
        this.smsDisable = smsDisable;
        this.emailDisable = emailDisable;
    }

    /**
     * Argument order is name, designation, isSms, refRowId, isEmail, which differs from the longer
     * mapping constructor; contactGroupMappingId stays 0 and code and both disable markers stay
     * null.
     */
    public ContactsModel(String contact_name, String designation, String is_sms, int refRowId, String is_email) {
        this.contactName = contact_name;
        this.refRowId = refRowId;
        this.isSms = is_sms;
        this.isEmail = is_email;
        this.designation = designation;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }
}
