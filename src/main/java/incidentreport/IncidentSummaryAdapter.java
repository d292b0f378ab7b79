/*
 * Adapter that turns each entry of a label-to-value map into one list row. The constructor copies
 * the map's keys into a list so that a row position maps to a key, and each row's value is looked
 * up by that key when the row is drawn.
 */
package incidentreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravotro.v1.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Shows the incident summary as label and value rows, in the order of the map.
 */
public class IncidentSummaryAdapter extends BaseAdapter {
    Context mContext;
    LinkedHashMap<String, String> summaryList;
    /**
     * The keys are fixed when the adapter is built. Entries added to the map later get no row,
     * while new values for existing keys do show.
     */
    ArrayList<String> labels;

    public IncidentSummaryAdapter(Context context, LinkedHashMap<String, String> summaryList) {
        this.mContext = context;
        this.summaryList = summaryList;
        // A LinkedHashMap keeps insertion order, so the labels follow the map.
        this.labels = new ArrayList<>(summaryList.keySet());
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return summaryList.get(labels.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when there is no recycled view. A recycled row has both of
            // its texts overwritten below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.incident_summary_row, parent, false);
        }
        TextView txtLabel = (TextView) convertView.findViewById(R.id.txtLabel);
        TextView txtValue = (TextView) convertView.findViewById(R.id.txtValue);

        txtLabel.setText(labels.get(position));
        txtValue.setText(summaryList.get(labels.get(position)));
        return convertView;
    }
}
