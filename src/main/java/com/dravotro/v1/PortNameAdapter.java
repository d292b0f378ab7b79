/*
 * Supplies the three pages of a port's vessel pager: inbound, in port and outbound. Each page is a
 * PortNameFragment built for the page position and port id. getTabView builds a custom tab view
 * that shows the page label and the number of matching vessels, read from PortListDAO with the
 * same flags that PortNameFragment uses to fill its list.
 */
package com.dravotro.v1;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import sqlHelper.PortListDAO;

public class PortNameAdapter extends FragmentStatePagerAdapter {

    Context mContext=null;
    int portId;
    PortListDAO portListDAO;
    ArrayList<VesselModel> portVesselList;
    String flag;
    boolean isLimit=false;

    public PortNameAdapter(Context context, FragmentManager fm, int portId) {
        super(fm);
        mContext=context;
        this.portId=portId;
        portListDAO =  new PortListDAO(mContext);
    }

    @Override
    public Fragment getItem(int position) {
        return PortNameFragment.newInstance(position,portId);
    }

    @Override
    public int getCount() {
        // Always three pages: 0 is inbound, 1 is in port and 2 is outbound.
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes every page count as changed, so notifyDataSetChanged
        // rebuilds all pages instead of keeping the old fragments.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages have no text title; tab labels come from getTabView instead.
        return null;
    }

    /**
     * Queries the DAO again on every call and overwrites the flag and portVesselList fields. For
     * position 1, the label is "In Port", the flag is "PORT", and the shown number is the size of
     * getPortVesselList("PORT", portId, "P").
     */
    public View getTabView(int position) {
        View tab = LayoutInflater.from(mContext).inflate(R.layout.custom_tab_title, null, false);
        TextView tv = (TextView) tab.findViewById(R.id.txtTitle);
        TextView txtNumber = (TextView) tab.findViewById(R.id.txtNumber);

        if(position == 0){
            tv.setText("Inbound");
            flag = "IN";
        }else if(position == 1) {
            tv.setText("In Port");
            flag = "PORT";
        }else{
            tv.setText("Outbound");
            flag = "OUT";
        }

        portVesselList=portListDAO.getPortVesselList(flag,portId,"P");
        txtNumber.setText(String.valueOf(portVesselList.size()));

        return tab;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
