package helperClass;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One item on the dashboard map: a vessel (with its heading and open incident) or a port. A
 * vessel has port id 0.
 */
public class MapClusterItem implements ClusterItem {

    private final LatLng mPosition;
    private int id;
    private int incidentId;
    private float heading;
    private int portId;

    public MapClusterItem(double lat, double lng, int vesselObjectId, int incidentId, float heading) {
        mPosition = new LatLng(lat, lng);
        this.id = vesselObjectId;
        this.incidentId = incidentId;
        this.heading = heading;
    }

    public MapClusterItem(int portId, LatLng position) {
        mPosition = position;
        this.portId = portId;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public int getId() {
        return id;
    }

    public int getIncidentId() {
        return incidentId;
    }

    public float getHeading() {
        return heading;
    }

    public int getPortId() {
        return portId;
    }
}
