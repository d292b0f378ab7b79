/*
 * Renders a list of ContactsModel entries as rows with a name, a designation and SMS and e-mail
 * icons. The row count equals the list size, and the list is held by reference, not copied, so
 * changes made by the caller show up on the next redraw.
 */
package incidentreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravotro.v1.R;

import java.util.ArrayList;

public class NotificationSummaryAdapter extends BaseAdapter {
    ArrayList<ContactsModel> summaryList;
    Context mContext;

    public NotificationSummaryAdapter(Context context, ArrayList<ContactsModel> summaryList) {
        this.mContext = context;
        this.summaryList = summaryList;
    }

    @Override
    public int getCount() {
        return summaryList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the ContactsModel; callers needing the contact
        // must index summaryList themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they stay valid only while the list is not reordered or shortened
        // between redraws.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is made on every call and the views are looked up again; recycled rows
        // reuse only the inflated layout.
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.notify_fragment_child_row, null);
        }

        viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
        viewHolder.txtDesignation = (TextView) convertView.findViewById(R.id.txtDesignation);
        viewHolder.imgSms = (ImageView) convertView.findViewById(R.id.imgSms);
        viewHolder.imgEmail = (ImageView) convertView.findViewById(R.id.imgEmail);
        viewHolder.txtName.setText(summaryList.get(position).getContactName());
        viewHolder.txtDesignation.setText(summaryList.get(position).getDesignation());

        // "Y" sets the green icon and shows it and "N" hides it with GONE. Any other value changes
        // nothing, so a recycled row keeps the icon state of the contact it showed before.
        if (summaryList.get(position).getIsSms().equals("Y")) {
            viewHolder.imgSms.setBackgroundResource(R.drawable.smsgreen);
            viewHolder.imgSms.setVisibility(View.VISIBLE);
        } else if (summaryList.get(position).getIsSms().equals("N")) {
            viewHolder.imgSms.setVisibility(View.GONE);
        }

        if (summaryList.get(position).getIsEmail().equals("Y")) {
            viewHolder.imgEmail.setBackgroundResource(R.drawable.emailgreen);
            viewHolder.imgEmail.setVisibility(View.VISIBLE);
        } else if (summaryList.get(position).getIsEmail().equals("N")) {
            viewHolder.imgEmail.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Only groups the row's views inside one getView call; it is never stored on the view as a
     * tag.
     */
    public class ViewHolder {
        TextView txtName, txtDesignation;
        ImageView imgSms, imgEmail;
    }
}
