package helperClass;

/**
 * Holds one name, such as a menu code read by HomeDBHelper.getMenuList.
 */
public class NameValueModel {

    private String Name;

    public NameValueModel(String Name) {
        this.Name = Name;
    }

    public String getName() {
        return Name;
    }
}
