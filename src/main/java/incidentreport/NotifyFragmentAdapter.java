/*
 * Binds contact groups and their contacts to an ExpandableListView and turns taps on the SMS and
 * email icons into saved notification choices. Groups come from groupList, and their children come
 * from childList keyed by each group's contact group id. Both are the caller's own objects, so
 * changes made here alter the fragment's models. A child tap flips one contact, while a group tap
 * sets every enabled contact in the group to one value. Each change is saved through
 * insertOrUpdateNotificationDetails with headerId, after which notifyDataSetChanged rebinds the
 * rows and updateNotificationCount pushes a new total to the owning NotifyFragment.
 */
package incidentreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravotro.v1.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import sqlHelper.ContactDirectoryDAO;

public class NotifyFragmentAdapter extends BaseExpandableListAdapter {
    Context mContext;
    ArrayList<ContactsModel> groupList;
    HashMap<Integer, ArrayList<ContactsModel>> childList ;
    NotifyFragment notifyFragment;
    ContactDirectoryDAO contactDirectoryDAO;
    /**
     * Shared by every group row's click handlers. Each handler sets it before using it.
     */
    String smsValue=null,emailValue=null;
    int headerId;
    /**
     * When true, group icon taps change and save no contact.
     */
    boolean isDirect;

    public NotifyFragmentAdapter(Context context,NotifyFragment fragment, ArrayList<ContactsModel> notifyGroupList, HashMap<Integer, ArrayList<ContactsModel>> notifyChildList,int id,boolean direct) {
        mContext=context;
        notifyFragment=fragment;
        groupList=notifyGroupList;
        childList=notifyChildList;
        headerId=id;
        contactDirectoryDAO=new ContactDirectoryDAO(mContext);
        isDirect=direct;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int i=0;
        try{
            // A group with no entry in childList makes get return null. The resulting exception is
            // caught and the count is 0.
            i=childList.get(groupList.get(groupPosition).getContactGroupId()).size();
        }catch (Exception e){

        }
        return i;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the group's whole contact list rather than one contact. getChildView picks the
        // element by childPosition.
        return childList.get(groupList.get(groupPosition).getContactGroupId());
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so they shift whenever the group list is rebuilt.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final ArrayList<ContactsModel> contacts;
        boolean isSms=true;
        boolean isEmail=true;

        try{
            // A group without a map entry gets an empty list, so its row shows (0) and both icons
            // green, because no contact has N.
            contacts=childList.containsKey(groupList.get(groupPosition).getContactGroupId())
                    ? childList.get(groupList.get(groupPosition).getContactGroupId()) : new ArrayList<ContactsModel>();

            // A new holder is made on every bind and the views are looked up again. The holder is
            // never attached to the view.
            viewHolder=new ViewHolder();
            if(convertView == null){
                LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView=inflater.inflate(R.layout.notify_fragment_group_row,null);
            }
            viewHolder.txtGroupName=(TextView)convertView.findViewById(R.id.txtGroupName);
            viewHolder.txtNumber=(TextView)convertView.findViewById(R.id.txtNumber);
            viewHolder.imgSms=(ImageView)convertView.findViewById(R.id.imgSms);
            viewHolder.imgEmail=(ImageView)convertView.findViewById(R.id.imgEmail);

            viewHolder.txtGroupName.setText(groupList.get(groupPosition).getContactGroupname());
            viewHolder.txtNumber.setText("("+String.valueOf(contacts.size())+")");

            // A group icon is green only when no contact has N for that channel. For example,
            // contacts with IsSms Y and Y show smsgreen, while Y and N show the plain sms image.
            for(int i=0;i<contacts.size();i++) {
                if(contacts.get(i).getIsSms().equals("N"))
                    isSms=false;
                if(contacts.get(i).getIsEmail().equals("N"))
                    isEmail=false;
            }

            if(isSms){
                viewHolder.imgSms.setBackgroundResource(R.drawable.smsgreen);
            }
            else {
                viewHolder.imgSms.setBackgroundResource(R.drawable.sms);
            }

            if(isEmail){
                viewHolder.imgEmail.setBackgroundResource(R.drawable.emailgreen);
            }
            else {
                viewHolder.imgEmail.setBackgroundResource(R.drawable.email);
            }

            // The state at bind time decides what a tap does: a green icon sets every eligible
            // contact to N, and any other icon sets them to Y.
            final boolean finalIsSms = isSms;
            viewHolder.imgSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(finalIsSms){
                        viewHolder.imgSms.setBackgroundResource(R.drawable.sms);
                            smsValue="N";
                        }
                    else{
                        viewHolder.imgSms.setBackgroundResource(R.drawable.smsgreen);
                        smsValue="Y";
                    }

                    for (int i = 0; i < contacts.size(); i++) {
                        // Contacts whose SMS is disabled keep their value, and in direct mode no
                        // contact is changed or saved. notifyDataSetChanged then redraws the icons
                        // from the models.
                        if(contacts.get(i).getSmsDisable().equals("N") && !isDirect) {
                            contacts.get(i).setIsSms(smsValue);
                            contactDirectoryDAO.insertOrUpdateNotificationDetails(headerId, contacts.get(i));
                        }
                    }

                    notifyDataSetChanged();
                    updateNotificationCount();
                }
            });

            final boolean finalIsEmail = isEmail;
            viewHolder.imgEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(finalIsEmail){
                        viewHolder.imgEmail.setBackgroundResource(R.drawable.email);
                        emailValue="N";
                    }
                    else
                    {
                        viewHolder.imgEmail.setBackgroundResource(R.drawable.emailgreen);
                        emailValue="Y";
                    }

                    for(int i=0;i<contacts.size();i++){
                        if(contacts.get(i).getEmailDisable().equals("N") && !isDirect) {
                            contacts.get(i).setIsEmail(emailValue);
                            contactDirectoryDAO.insertOrUpdateNotificationDetails(headerId, contacts.get(i));
                        }
                    }

                    notifyDataSetChanged();
                    updateNotificationCount();
                }
            });

        }catch (Exception e){

        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        viewHolder=new ViewHolder();
        if(convertView == null){
            LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(R.layout.notify_fragment_child_row,parent,false);
        }

        viewHolder.txtName=(TextView)convertView.findViewById(R.id.txtName);
        viewHolder.txtDesignation=(TextView)convertView.findViewById(R.id.txtDesignation);
        viewHolder.imgSms=(ImageView)convertView.findViewById(R.id.imgSms);
        viewHolder.imgEmail=(ImageView)convertView.findViewById(R.id.imgEmail);

        // getChild returns the group's full list, so the contact is taken from it by
        // childPosition.
        final ArrayList<ContactsModel> contacts = (ArrayList<ContactsModel>) getChild(groupPosition,childPosition);
        final ContactsModel contactModel=contacts.get(childPosition);

        viewHolder.txtName.setText(contactModel.getContactName());
        viewHolder.txtDesignation.setText(contactModel.getDesignation());

        // Values other than Y or N leave whatever image the reused view already had.
        if(contactModel.getIsSms().equals("N")){
            viewHolder.imgSms.setBackgroundResource(R.drawable.sms);
        }
        else if(contactModel.getIsSms().equals("Y")){
                viewHolder.imgSms.setBackgroundResource(R.drawable.smsgreen);
        }

        if(contactModel.getIsEmail().equals("N")){
            viewHolder.imgEmail.setBackgroundResource(R.drawable.email);
        }
        else if(contactModel.getIsEmail().equals("Y")){
            viewHolder.imgEmail.setBackgroundResource(R.drawable.emailgreen);
        }

        viewHolder.imgSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: disabled and off shows a toast; disabled and on ignores the tap, so
                // it cannot be switched off here; anything else flips between Y and N and saves.
                if(contactModel.getSmsDisable().equals("Y") && contactModel.getIsSms().equals("N"))
                {
                    Toast.makeText(mContext, "Phone number not available", Toast.LENGTH_LONG).show();
                }
                else if(!(contactModel.getSmsDisable().equals("Y") && contactModel.getIsSms().equals("Y"))){
                    if(contactModel.getIsSms().equals("N")){
                        contactModel.setIsSms("Y");
                        viewHolder.imgSms.setBackgroundResource(R.drawable.smsgreen);
                    }
                    else {
                        contactModel.setIsSms("N");
                        viewHolder.imgSms.setBackgroundResource(R.drawable.sms);
                    }

                    // Saves the flipped contact at once, then recounts and rebinds so the parent
                    // group's icon reflects the change.
                    contactDirectoryDAO.insertOrUpdateNotificationDetails(headerId,contactModel);
                    updateNotificationCount();
                    notifyDataSetChanged();
                }
            }
        });

        viewHolder.imgEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(contactModel.getEmailDisable().equals("Y") && contactModel.getIsEmail().equals("N"))
                {
                    Toast.makeText(mContext, "Email id not available", Toast.LENGTH_LONG).show();
                }
                else if(!(contactModel.getEmailDisable().equals("Y") && contactModel.getIsEmail().equals("Y"))){
                    if(contactModel.getIsEmail().equals("N")){
                        contactModel.setIsEmail("Y");
                        viewHolder.imgEmail.setBackgroundResource(R.drawable.emailgreen);
                    }
                    else {
                        contactModel.setIsEmail("N");
                        viewHolder.imgEmail.setBackgroundResource(R.drawable.email);
                    }

                    contactDirectoryDAO.insertOrUpdateNotificationDetails(headerId,contactModel);
                    updateNotificationCount();
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the row views looked up for one bind. Group rows use the name and count fields, and
     * child rows use the name and designation fields.
     */
    public class ViewHolder{
        TextView txtGroupName,txtName,txtDesignation,txtNumber;
        ImageView imgSms,imgEmail;
    }

    /**
     * Counts every contact entry in every group whose SMS or email is Y, then shows the total on
     * the fragment. For example, group 5 with one contact on SMS and one with nothing, plus group
     * 7 with one contact on email, gives 2.
     */
    private void updateNotificationCount()
    {
        int notificationCount=0;
        Iterator<Map.Entry<Integer, ArrayList<ContactsModel>>> itr1 = childList.entrySet().iterator();
        while (itr1.hasNext()) {
            Map.Entry<Integer, ArrayList<ContactsModel>> entry = itr1.next();
            ArrayList<ContactsModel> contacts=entry.getValue();
            for(int i=0;i<contacts.size();i++){
                if(contacts.get(i).getIsSms().equals("Y") || contacts.get(i).getIsEmail().equals("Y"))
                {
                    notificationCount++;
                }
            }
        }
        notifyFragment.setNotifyCount(notificationCount);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
