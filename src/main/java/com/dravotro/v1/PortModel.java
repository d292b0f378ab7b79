package com.dravotro.v1;

/**
 * One entry of the future ports strip: a port with its position and ETA. Port id 0 is the
 * "Current Position" entry, whose date and position DashboardFragment sets from the vessel.
 */
public class PortModel {

    private int portId;
    private String portName;
    private Double latitude;
    private Double longitude;
    private String etaDate;

    public PortModel(int portId, String portName, Double latitude, Double longitude, String etaDate) {
        this.portId = portId;
        this.portName = portName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.etaDate = etaDate;
    }

    public int getPortId() {
        return portId;
    }

    public String getPortName() {
        return portName;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getEtaDate() {
        return etaDate;
    }

    public void setEtaDate(String etaDate) {
        this.etaDate = etaDate;
    }
}
