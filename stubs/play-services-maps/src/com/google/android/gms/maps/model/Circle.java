// Stand-in for Google Play services' maps Circle, written for this project: a circle kept in the
// list of its GoogleMap until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    private final List<Circle> mapCircles;
    private final LatLng center;
    private double radius;
    private float strokeWidth = 10;

    /** Made by GoogleMap.addCircle, which passes the list of circles it keeps. */
    public Circle(List<Circle> mapCircles, CircleOptions options) {
        this.mapCircles = mapCircles;
        this.center = options.getCenter();
        this.radius = options.getRadius();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }

    public void remove() {
        mapCircles.remove(this);
    }
}
