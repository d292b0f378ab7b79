package com.dravotro.v1;

/**
 * A previous (flag "PRE") or next (flag "FUR") port of a vessel, with its departure or arrival
 * date as text, "" when there is none.
 */
public class VesselPortDetailsModel {

    private String portName;
    private String date;
    private String flag;

    public VesselPortDetailsModel(String portName, String date, String flag) {
        this.portName = portName;
        this.date = date;
        this.flag = flag;
    }

    public String getPortName() {
        return portName;
    }

    public String getDate() {
        return date;
    }

    public String getFlag() {
        return flag;
    }
}
