/*
 * Turns the row models built by VesselDetailsActivity into list rows. A model at position 0 whose
 * value is "PROGRESS" becomes a voyage row: previous and next port names, ATS and ETA text, and a
 * progress bar based on day differences from CommonFunctions between departure, now and ETA. Every
 * other model becomes a plain label/value row. A new view is inflated on every getView call.
 */
package com.dravotro.v1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import helperClass.CommonFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class VesselDetailsAdapter extends BaseAdapter {
    /**
     * Holds the activity's list itself, so the row count and contents follow that list.
     */
    private ArrayList<VesselDetailsModel> VesselDetailsModel;
    private Context context;
    SimpleDateFormat fmt;
    SimpleDateFormat fmtOut;
    Date current;
    /**
     * Filled from the PRE and FUR port entries in getView and then compared with the current time.
     */
    Date atdDate = null;
    Date etaDate = null;
    Date date = null;
    boolean isOwner = false;
    String ownerName;

    public VesselDetailsAdapter(Context context, ArrayList<VesselDetailsModel> VesselDetailsModel, String owner) {
        this.context = context;
        this.VesselDetailsModel = VesselDetailsModel;
        this.ownerName = owner;
    }

    @Override
    public int getCount() {
        //returns total item in the list
        return VesselDetailsModel.size();
    }

    @Override
    public Object getItem(int position) {
        //returns list item at the specified position
        return VesselDetailsModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView;
        // Only the first position can become the voyage row, and only if its value is the
        // "PROGRESS" tag.
        if (position == 0 && VesselDetailsModel.get(position).getValue().equals("PROGRESS")) {
            rowView = mInflater.inflate(R.layout.custom_progress_bar_layout, null);

            RelativeLayout relLayout = (RelativeLayout) rowView.findViewById(R.id.layoutBottom);

            TextView txtPrePort = (TextView) rowView.findViewById(R.id.txtPrePort);
            TextView txtNextPort = (TextView) rowView.findViewById(R.id.txtNextPort);
            TextView txtEta = (TextView) rowView.findViewById(R.id.txtEta);
            TextView txtAtd = (TextView) rowView.findViewById(R.id.txtAtd);
            ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);

            ArrayList<VesselPortDetailsModel> portDetails = VesselDetailsModel.get(position).getPortList();
            // Port dates are expected in the "yyyy-MM-dd HH:mm" pattern; a parse failure is only
            // logged.
            fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String prePort = null, nextPort = null;
            for (int i = 0; i < portDetails.size(); i++) {
                String outputDate;

                // An empty date gives empty display text and a null date, so that port counts as
                // having no time.
                if (!portDetails.get(i).getDate().isEmpty()) {
                    outputDate = CommonFunctions.getFormatttedDate(portDetails.get(i).getDate());
                    try {
                        date = fmt.parse(portDetails.get(i).getDate());

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    outputDate = "";
                    date = null;
                }

                // "FUR" marks the next port (ETA) and "PRE" the previous port (ATS). Other flags
                // are ignored, and if a flag repeats, the later entry wins.
                if (portDetails.get(i).getFlag().equals("FUR")) {
                    txtNextPort.setText(portDetails.get(i).getPortName());
                    nextPort = portDetails.get(i).getPortName();
                    etaDate = date;
                    txtEta.setText("ETA:" + outputDate);
                } else if (portDetails.get(i).getFlag().equals("PRE")) {
                    txtPrePort.setText(portDetails.get(i).getPortName());
                    prePort = portDetails.get(i).getPortName();
                    atdDate = date;
                    // With no departure date the text reads "ATS : N/A".
                    txtAtd.setText(outputDate == null || outputDate.isEmpty() ? "ATS : N/A" : "ATS:" + outputDate);
                }
            }
            int noOfDaysBetweenAtdAndEta = CommonFunctions.getDaysDifference(atdDate, etaDate);
            int noOfDaysBetweenAtdAndCurrent = 0;
            // Now is formatted and parsed back, truncating it to the minute so it compares on the
            // same precision as the port dates.
            String currentDate = fmt.format(Calendar.getInstance().getTime());
            try {
                current = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(currentDate);
                noOfDaysBetweenAtdAndCurrent = CommonFunctions.getDaysDifference(atdDate, current);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            ViewGroup.LayoutParams params = relLayout.getLayoutParams();
            // The bottom layout appears only when both port names are present and non-empty;
            // otherwise its height is set to 0, collapsing it.
            if (prePort != null && nextPort != null && !prePort.isEmpty() && !nextPort.isEmpty()) {
                if (atdDate != null) {   //empty progressbar if atd missing for selected vessel
                    // Progress is 100 at or after ETA, and a computed percentage before ETA. It is
                    // 0 when the departure time or ETA is missing.
                    if (etaDate != null && (current.after(etaDate) || current.equals(etaDate))) { //filled progressbar if current date and time is at or after etadate
                        progressBar.setProgress(100);
                    } else if (etaDate != null && current.before(etaDate)) {  //partial progressbar if current date and time is before etadate
                        // Passes the total days from departure to ETA and the days elapsed from
                        // departure to now.
                        int progressPercent = CommonFunctions.calculateProgressPercentage(noOfDaysBetweenAtdAndEta, noOfDaysBetweenAtdAndCurrent);
                        progressBar.setProgress(progressPercent);
                    } else {
                        progressBar.setProgress(0);
                    }
                } else {
                    progressBar.setProgress(0);
                }

                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            } else {
                params.height = 0;
                //SHRINK LAYOUT
            }

            relLayout.setLayoutParams(params);

        } else {
            // Any other row shows the model's name as the label and its value as the text.
            rowView = mInflater.inflate(R.layout.vesseldetails_row, null);

            TextView txtLabelName = (TextView) rowView.findViewById(R.id.lblName);
            TextView txtLabelValue = (TextView) rowView.findViewById(R.id.lblValue);

            txtLabelName.setText(VesselDetailsModel.get(position).getName());
            txtLabelValue.setText(VesselDetailsModel.get(position).getValue());


        }

        return rowView;
    }
}
