// Stand-in for Google Play services' maps Polyline, written for this project: a line kept in the
// list of its GoogleMap until removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> mapPolylines;
    private final List<LatLng> points;

    /** Made by GoogleMap.addPolyline, which passes the list of polylines it keeps. */
    public Polyline(List<Polyline> mapPolylines, PolylineOptions options) {
        this.mapPolylines = mapPolylines;
        this.points = new ArrayList<LatLng>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public void remove() {
        mapPolylines.remove(this);
    }
}
