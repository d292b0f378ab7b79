package helperClass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravotro.v1.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.HashMap;

/**
 * Draws vessels as ship icons turned by their heading (red when the vessel has an open incident)
 * and ports as plain markers. Markers are titled "V" + vessel id or "P" + port id, and getMarkers
 * finds them by that title.
 */
public class OwnIconRendered extends DefaultClusterRenderer<MapClusterItem> {

    private Context context;
    private HashMap<String, Marker> markers = new HashMap<String, Marker>();
    private boolean markersToCluster = true;

    public OwnIconRendered(Context context, GoogleMap map, ClusterManager<MapClusterItem> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
    }

    @Override
    protected void onBeforeClusterItemRendered(MapClusterItem item, MarkerOptions markerOptions) {
        if (item.getPortId() > 0) {
            markerOptions.title("P" + item.getPortId());
        } else {
            Bitmap b = BitmapFactory.decodeResource(context.getResources(),
                    item.getIncidentId() > 0 ? R.drawable.red_vessel : R.drawable.ship_icon);
            markerOptions.title("V" + item.getId());
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CommonFunctions.rotate(item.getHeading(), b)));
        }
    }

    @Override
    protected void onClusterItemRendered(MapClusterItem item, Marker marker) {
        super.onClusterItemRendered(item, marker);
        markers.put(marker.getTitle(), marker);
    }

    /**
     * Groups are drawn as one cluster only while markersToCluster is set; otherwise every item
     * gets its own marker.
     */
    @Override
    protected boolean shouldRenderAsCluster(Cluster<MapClusterItem> cluster) {
        return markersToCluster && super.shouldRenderAsCluster(cluster);
    }

    public HashMap<String, Marker> getMarkers() {
        return markers;
    }

    /**
     * Takes effect from the next clustering on.
     */
    public void setMarkersToCluster(boolean markersToCluster) {
        this.markersToCluster = markersToCluster;
    }
}
