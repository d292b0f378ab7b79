package com.dravotro.v1;

import java.util.ArrayList;

/**
 * One row of the vessel details list: either a label and value, or the voyage progress row, which
 * carries the vessel's ports and the value "PROGRESS".
 */
public class VesselDetailsModel {

    private String code;
    private String name;
    private String value;
    private ArrayList<VesselPortDetailsModel> portList;

    public VesselDetailsModel(String code, String name, String value) {
        this.code = code;
        this.name = name;
        this.value = value;
    }

    /**
     * Progress row shape; code and name stay null.
     */
    public VesselDetailsModel(ArrayList<VesselPortDetailsModel> portList, String value) {
        this.portList = portList;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public ArrayList<VesselPortDetailsModel> getPortList() {
        return portList;
    }
}
