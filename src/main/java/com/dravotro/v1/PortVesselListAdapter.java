/*
 * Adapts a list of VesselModel rows to a ListView, showing each vessel's name and its formatted
 * date. The same adapter serves a pop-up mode, which uses a separate row layout and shows at most
 * the first five vessels.
 */
package com.dravotro.v1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import helperClass.CommonFunctions;

import java.util.ArrayList;

public class PortVesselListAdapter extends BaseAdapter {

    Context context;
    ArrayList<VesselModel> vesselList;
    /**
     * Selects the pop-up row layout in getView; the five-row cap in the constructor depends on the
     * isPopUp argument.
     */
    Boolean mIsPopUp = false;
    /**
     * Row count fixed at construction. Later changes to the list do not change it.
     */
    int count;

    public PortVesselListAdapter(Context context, ArrayList<VesselModel> portVesselList, boolean isPopUp) {
        this.context = context;
        this.vesselList = portVesselList;
        this.mIsPopUp = isPopUp;
        // In pop-up mode the count is capped at 5: 8 vessels give 5 rows and 3 vessels give 3.
        // Outside pop-up mode, every vessel gets a row.
        if(isPopUp && portVesselList.size() >= 5){
            count = 5;
        }else if(isPopUp && portVesselList.size() < 5){
            count = vesselList.size();
        } else{
            count = vesselList.size();
        }
    }

    public int getCount() {
        return count;
    }

    public VesselModel getItem(int position) {
        return vesselList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A row layout is inflated only when no recycled view is supplied; otherwise the recycled
        // view is filled again.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(mIsPopUp)
                convertView = mInflater.inflate(R.layout.port_popup_details_row, null);
            else
                convertView = mInflater.inflate(R.layout.port_vessel_details_row, null);
        }

      TextView txtVesselName = (TextView) convertView.findViewById(R.id.txtVesselName);
      TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);

        txtVesselName.setText(vesselList.get(position).getVesselName());

        // A null or empty date clears the text, so a recycled row does not keep another vessel's
        // date.
        if(vesselList.get(position).getDate() != null && !vesselList.get(position).getDate().isEmpty()){
            String date = CommonFunctions.getFormattedDateWithoutSeconds(vesselList.get(position).getDate());
            txtDate.setText(date);
        }else{
            txtDate.setText("");
        }

        return convertView;
    }

}
