/*
 * Keeps login state, user, owner and vessel details, device and registration identifiers, and a
 * notification count in one private SharedPreferences file. Every setter writes through a single
 * shared Editor and commits at once. Getters read directly from the preferences and fall back to
 * fixed defaults for keys never written.
 */
package helperClass;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private static String TAG = SessionManager.class.getSimpleName();
    private static final String KEY_IS_VSL_POPUP = "IsVesselPopUp";
    private static final String KEY_IS_OWNER_CHANGED = "IsOwnerChanged";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";
    private static final String KEY_OWNER_ID = "OwnerID";
    private static final String KEY_OWNER_NAME = "OwnerName";
    private static final String KEY_VSL_NAME = "VslName";
    private static final String KEY_VSL_OBJ_ID = "VslObjID";

    private static final String KEY_IS_UPDATED = "IsUpdated";
    private static final String KEY_USER_ID = "userID";
    private static final String KEY_USER_PROFILE_IMG_PATH = "empImgPath";
    private static final String KEY_REGISTRATION_ID = "registrationID";
    private static final String KEY_NOTIFICATION_COUNT = "notificationCount";
    private static final String KEY_DEVICE_ID = "deviceID";

    private static final String PREF_NAME = "VesselTrackerMariapps";

    int PRIVATE_MODE = Context.MODE_PRIVATE;
    SharedPreferences pref;
    /**
     * One Editor is created in the constructor and reused by every setter. Each put is followed by
     * its own commit.
     */
    SharedPreferences.Editor editor;
    Context _context;





    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn) {

        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        // commit writes synchronously on the calling thread. When it returns, isLoggedIn and any
        // other SessionManager built on the same file see the new value.
        editor.commit();
    }

    public boolean isLoggedIn(){
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }

    public void setIsAppUpdated(boolean isAppUpdated) {

        editor.putBoolean(KEY_IS_UPDATED, isAppUpdated);
        editor.commit();
    }

    public boolean getIsAppUpdated(){
        return pref.getBoolean(KEY_IS_UPDATED, false);
    }

    public int getUserID(){
        // An ID that was never stored reads as 0, so callers cannot tell a missing ID from a
        // stored 0.
        return pref.getInt(KEY_USER_ID, 0);
    }

    public void setUserID(int EmpID){
        editor.putInt(KEY_USER_ID, EmpID);
        editor.commit();
    }

    public String getUserName(){
        // With no stored name, this returns "Administrator" rather than an empty string.
        return  pref.getString(KEY_USER_NAME, "Administrator");
    }

    public void setUserName(String EmpName){
        editor.putString(KEY_USER_NAME, EmpName);
        editor.commit();
    }

    public String getOwnerID(){
        return  pref.getString(KEY_OWNER_ID, "");
    }

    public void setOwnerID(String OwnerID){
        editor.putString(KEY_OWNER_ID, OwnerID);
        editor.commit();
    }
    public String getVslObjID(){
        return  pref.getString(KEY_VSL_OBJ_ID, "");
    }

    public void setVslObjID(String VslObjID){
        editor.putString(KEY_VSL_OBJ_ID, VslObjID);
        editor.commit();
    }

    public String getVslName(){
        return  pref.getString(KEY_VSL_NAME, "");
    }

    public void setVslName(String VslName){
        editor.putString(KEY_VSL_NAME, VslName);
        editor.commit();
    }
    public String getOwnerName(){
        return  pref.getString(KEY_OWNER_NAME, "");
    }

    public void setOwnerName(String OwnerName){
        editor.putString(KEY_OWNER_NAME, OwnerName);
        editor.commit();
    }

    public Boolean getIsVesselPopUp() {
        return pref.getBoolean(KEY_IS_VSL_POPUP, false);
    }

    /**
     * The Boolean parameter is unboxed by putBoolean, so passing null throws NullPointerException.
     */
    public void setIsVesselPopUp(Boolean IsVesselPopUp) {
        editor.putBoolean(KEY_IS_VSL_POPUP, IsVesselPopUp);
        editor.commit();
    }

    public Boolean getIsOwnerChanged() {
        return pref.getBoolean(KEY_IS_OWNER_CHANGED, false);
    }

    public void setIsOwnerChanged(Boolean  IsOwnerChanged) {
        editor.putBoolean(KEY_IS_OWNER_CHANGED, IsOwnerChanged);
        editor.commit();
    }

    public String getUserImagePath(){
        return  pref.getString(KEY_USER_PROFILE_IMG_PATH, "");
    }

    public void setUserImagePath(String ImagePath){
        editor.putString(KEY_USER_PROFILE_IMG_PATH, ImagePath);
        editor.commit();
    }

    public String getRegistrationId(){
        // Registration ID, notification count and device ID are stored as strings and default to
        // "0", not "".
        return  pref.getString(KEY_REGISTRATION_ID, "0");
    }

    public void setRegistrationId(String RegistrationID){
        editor.putString(KEY_REGISTRATION_ID, RegistrationID);
        editor.commit();
    }

    public String getNotificationCount(){
        return  pref.getString(KEY_NOTIFICATION_COUNT, "0");
    }

    public void setNotificationCount(String NotificationCount){
        editor.putString(KEY_NOTIFICATION_COUNT, NotificationCount);
        editor.commit();
    }

    public String getDeviceID(){
        return  pref.getString(KEY_DEVICE_ID, "0");
    }



    public void setDeviceID(String DeviceID){
        editor.putString(KEY_DEVICE_ID, DeviceID);
        editor.commit();
    }
    public void clearSessionVariables(){
        // clear removes every key in the file, including the login flag. Afterwards isLoggedIn
        // returns false and each getter returns its default.
        editor.clear();
        editor.commit();
    }
}
