/*
 * Fills list rows for incident headers from a database cursor. newView inflates one row layout,
 * and bindView copies the Name, DESCRIPTION, INCIDENT_DATE and INC_CREATED_BY columns into its
 * four text views.
 */
package incidentreport;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dravotro.v1.R;

import sqlHelper.IncidentReportDAO;

public class IncidentHeaderListCursorAdapter extends CursorAdapter {
    IncidentReportDAO incidentReportDAO;
    public IncidentHeaderListCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        incidentReportDAO=new IncidentReportDAO(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list adds the returned row to its parent itself.
        return LayoutInflater.from(context).inflate(R.layout.incident_current_list_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView txtValue = (TextView)view.findViewById(R.id.txtTitle);
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the
        // cursor's query must select all four names exactly as written.
        txtValue.setText(cursor.getString(cursor.getColumnIndexOrThrow("Name")));

        TextView txtValue1 = (TextView)view.findViewById(R.id.txtSubTitle);
        txtValue1.setText(cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION")));

        TextView txtValue2 = (TextView)view.findViewById(R.id.txtDate);
        txtValue2.setText(cursor.getString(cursor.getColumnIndexOrThrow("INCIDENT_DATE")));

        TextView txtValue3 = (TextView)view.findViewById(R.id.txtSubmittedBy);
        txtValue3.setText(cursor.getString(cursor.getColumnIndexOrThrow("INC_CREATED_BY")));

}
}
