// Stand-in for Google Play services' maps CameraUpdate, written for this project: a camera move
// made by CameraUpdateFactory, worked out against the map's camera and view size when applied.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Keeps the move in plain fields and works out the new camera itself when GoogleMap calls apply,
 * from the current camera and the view's size and density; the public CameraUpdate has no such
 * method and leaves that to the map.
 */
public final class CameraUpdate {

    static final int NEW_LAT_LNG = 0;
    static final int NEW_LAT_LNG_ZOOM = 1;
    static final int NEW_LAT_LNG_BOUNDS = 2;
    static final int ZOOM_BY = 3;

    private final int kind;
    private final LatLng latLng;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(int kind, LatLng latLng, float zoom, LatLngBounds bounds, int padding) {
        this.kind = kind;
        this.latLng = latLng;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        switch (kind) {
            case NEW_LAT_LNG:
                return CameraPosition.fromLatLngZoom(latLng, current.zoom);
            case NEW_LAT_LNG_ZOOM:
                return CameraPosition.fromLatLngZoom(latLng, GoogleMap.clampZoom(zoom));
            case ZOOM_BY:
                return CameraPosition.fromLatLngZoom(current.target, GoogleMap.clampZoom(current.zoom + zoom));
            default:
                return fitBounds(width, height, density);
        }
    }

    /** The centre of the bounds at the highest zoom showing all of them inside the padding. */
    private CameraPosition fitBounds(int width, int height, float density) {
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        if (east < west) {
            east += 360;
        }
        double top = Projection.y(bounds.northeast.latitude);
        double bottom = Projection.y(bounds.southwest.latitude);
        double spanX = (east - west) / 360;
        double spanY = bottom - top;
        double zoomX = log2((width - 2 * padding) / (Projection.worldSize(0, density) * spanX));
        double zoomY = log2((height - 2 * padding) / (Projection.worldSize(0, density) * spanY));
        LatLng center = new LatLng(Projection.latitude((top + bottom) / 2), (west + east) / 2);
        return CameraPosition.fromLatLngZoom(center, GoogleMap.clampZoom((float) Math.min(zoomX, zoomY)));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
