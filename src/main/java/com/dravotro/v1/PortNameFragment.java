/*
 * Shows one page of a port's vessels. The page position chosen in newInstance selects inbound, in
 * port or outbound vessels, and PortListDAO loads them for the port id. Tapping a row opens
 * VesselDetailsActivity for that vessel.
 */
package com.dravotro.v1;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import sqlHelper.PortListDAO;

public class PortNameFragment extends Fragment {

    /**
     * List view that the delayed runnable in onCreateView fills with the vessels for this page.
     */
    ListView vesselList;
    /**
     * Port id taken from the arguments in onCreate; it is ready before onCreateView posts the
     * delayed load.
     */
    int portId;
    /**
     * Adapter for this page's vessels, built with isPopUp false, so every vessel is listed.
     */
    PortVesselListAdapter portVesselListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.port_name_fragment, container, false);
        vesselList=(ListView)rootView.findViewById(R.id.vesselList);

        // The list is filled 200 ms after the view is created and stays empty until then; a page
        // no longer attached by then is not filled.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isAdded())
                    return;

                PortListDAO portListDAO =  new PortListDAO(getActivity());
                // Position 0 loads "IN", position 1 loads "PORT", and any other value loads "OUT",
                // with the same flags and the "P" argument that PortNameAdapter uses for its tab
                // counts.
                if(getArguments().getInt("POSITION", 0) == 0){
                    portVesselListAdapter = new PortVesselListAdapter(getActivity(), portListDAO.getPortVesselList("IN",portId,"P"),false);
                }else if(getArguments().getInt("POSITION", 0) == 1){
                    portVesselListAdapter = new PortVesselListAdapter(getActivity(), portListDAO.getPortVesselList("PORT",portId,"P"),false);
                }else{
                    portVesselListAdapter = new PortVesselListAdapter(getActivity(), portListDAO.getPortVesselList("OUT",portId,"P"),false);
                }
                vesselList.setAdapter(portVesselListAdapter);
            }
        }, 200);

        // The tapped row's VesselModel supplies the vessel object id, owner id and owner name that
        // are passed as extras to the details screen.
        vesselList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VesselModel vesselModel = (VesselModel) parent.getAdapter().getItem(position);

                Intent intent = new Intent(getActivity(), VesselDetailsActivity.class);
                intent.putExtra("VESSEL_ID", vesselModel.getVesselObjId());
                intent.putExtra("OWNER_ID", vesselModel.getOwnerId());
                intent.putExtra("OWNER_NAME", vesselModel.getOwnerName());
                startActivity(intent);
            }
        });

        return rootView;
    }


    /**
     * Stores the port id and page position in the arguments bundle.
     */
    public static Fragment newInstance(int pos,int portId){
        PortNameFragment pdf = new PortNameFragment();
        Bundle args = new Bundle();
        args.putInt("PORT_ID",portId);
        args.putInt("POSITION",pos);
        pdf.setArguments(args);
        return pdf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.portId=getArguments().getInt("PORT_ID");
    }
}
