package incidentreport;

/**
 * An id and a name for spinners. toString gives the name, which is what the spinner shows.
 */
public class IdNameObject {

    private int id;
    private String name;

    public IdNameObject(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
