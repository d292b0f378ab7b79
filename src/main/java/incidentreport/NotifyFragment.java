/*
 * Shows the contacts that can be notified about one incident header as an expandable list of
 * contact groups, lets the user filter them by typing, and then moves on to the incident summary.
 * onCreateView reads HeaderId and isDirect from the arguments and loads the groups through
 * ContactDirectoryDAO. createAndLoadChildList then turns the header's contact cursor into a
 * group-id-to-contacts map via createChildList and binds both to a NotifyFragmentAdapter. The
 * group list and child map are handed to the adapter by reference, so the adapter's toggles change
 * these same models and report counts back through setNotifyCount. Each search edit rebuilds both
 * collections and a fresh adapter.
 */
package incidentreport;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravotro.v1.R;

import helperClass.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import sqlHelper.ContactDirectoryDAO;
import sqlHelper.HomeDBHelper;

public class NotifyFragment extends Fragment {
    TextView txtVesselName,txtNotifyNumber;
    EditText edtSearch;
    Button btnNext;
    ExpandableListView lstNotify;
    NotifyFragmentAdapter notifyFragmentAdapter;
    SessionManager sessionManager;
    ContactDirectoryDAO contactDirectoryDAO;
    /**
     * Groups from fetchContactGroups. The same list object is given to the adapter, so a removal
     * here changes what the adapter shows until a new list replaces this one.
     */
    ArrayList<ContactsModel> notifyGroupList=new ArrayList<>();
    /**
     * Maps a PARENT_GROUP_ID to that group's contacts. createChildList replaces it with a new map
     * on each call, so an adapter built earlier keeps the old map.
     */
    HashMap<Integer, ArrayList<ContactsModel>> notifyChildList=new HashMap<>();
    HomeDBHelper homeDBHelper;
    /**
     * Used only for the first group load and never changed, so that load uses this value while
     * later loads use the search box text.
     */
    String filter="";
    View view;
    /**
     * Incident header whose contacts are listed and saved. With the empty bundle from newInstance,
     * getInt yields 0.
     */
    int headerId;
    DisplayMetrics metrics;
    int width;
    LinearLayout notifyLayout;
    /**
     * Passed on to the adapter and the summary fragment. When true, the adapter's group icons
     * change and save no contact.
     */
    boolean isDirect=false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.notify_fragment,container,false);
        Bundle extras = getArguments();

        setHasOptionsMenu(true);

        // getArguments is null when no arguments were set. In that case headerId stays 0 and
        // isDirect stays false.
        if (extras != null) {
            headerId=extras.getInt("HeaderId");
            isDirect=extras.getBoolean("isDirect");
        }

        ImageView imgBack=(ImageView)view.findViewById(R.id.imgBackground);
        // ImageView.setAlpha takes 0 to 255, so 20 draws the background image at about 8% opacity.
        imgBack.setAlpha(20);
        txtVesselName=(TextView)view.findViewById(R.id.txtVesselName);
        txtNotifyNumber=(TextView)view.findViewById(R.id.txtNotifyNumber);
        edtSearch=(EditText)view.findViewById(R.id.edtSearch);
        btnNext=(Button)view.findViewById(R.id.btnNext);
        lstNotify=(ExpandableListView)view.findViewById(R.id.lstNotify);

        sessionManager=new SessionManager(getActivity());
        contactDirectoryDAO=new ContactDirectoryDAO(getActivity());
        homeDBHelper=new HomeDBHelper(getActivity());

        try{
            // Any failure while reading the vessel name is swallowed, and the text view keeps what
            // the layout gave it.
            txtVesselName.setText(homeDBHelper.getVesselName(sessionManager.getVslObjID(),sessionManager.getOwnerID()));
        }catch (Exception e){

        }
        metrics=new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width=metrics.widthPixels;
        // Puts the group expand indicator 10dp from the row's start edge, converted to pixels for
        // this screen, with an end bound of 0.
        lstNotify.setIndicatorBoundsRelative(GetPixelFromDips(10),0);

        // Groups must be loaded before createAndLoadChildList runs, because it walks this list and
        // hands it to the adapter.
        notifyGroupList=contactDirectoryDAO.fetchContactGroups(filter);
        createAndLoadChildList();

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
                Bundle bundle=new Bundle();
                IncidentSummaryFragment incidentSummaryFragment=new IncidentSummaryFragment();
                // The summary fragment receives the same header id and isDirect flag.
                // fromNotifyFragment carries the isDirect value as well.
                bundle.putInt("HeaderId",headerId);
                bundle.putBoolean("isDirect",isDirect);
                bundle.putBoolean("fromNotifyFragment",isDirect);
                incidentSummaryFragment.setArguments(bundle);
                // Replacing the container and adding the transaction to the back stack lets Back
                // return to this list.
                fragmentManager.beginTransaction().replace(R.id.container,incidentSummaryFragment,"SummaryFragment").addToBackStack(null).commit();
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-queries both the groups and the header's contacts with the current
                // text, so filtering happens in the DAO queries and not in memory.
                notifyGroupList=contactDirectoryDAO.fetchContactGroups(edtSearch.getText().toString());
                Cursor notifyChildCursor = contactDirectoryDAO.fetchNotifyContactList(headerId,edtSearch.getText().toString());
                // createChildList also rewrites the count text, so the number shown follows the
                // filtered rows.
                notifyChildList = createChildList(notifyChildCursor);
                // Closed once createChildList has copied every row into models. The returned map
                // holds no reference to the cursor.
                notifyChildCursor.close();
                // A new adapter is built over the new collections. Groups are not pruned on this
                // path, so a group with no matching contacts shows a count of (0).
                notifyFragmentAdapter = new NotifyFragmentAdapter(getActivity(),NotifyFragment.this, notifyGroupList, notifyChildList,headerId,isDirect);
                lstNotify.setAdapter(notifyFragmentAdapter);

                try{
                    // Expands every group so its contacts show without a tap. Any exception raised
                    // here is ignored.
                    for(int i=0; i < notifyFragmentAdapter.getGroupCount(); i++)
                        lstNotify.expandGroup(i);
                }catch (Exception e){

                }
            }
        });

        return view;
    }

    /**
     * Loads the header's contacts with an empty filter, runs the group pruning loop, binds a new
     * adapter and expands all groups. notifyGroupList must already be loaded.
     */
    public void createAndLoadChildList() {
        Cursor notifyChildCursor = contactDirectoryDAO.fetchNotifyContactList(headerId,"");
        notifyChildList= createChildList(notifyChildCursor);
        notifyChildCursor.close();
        Iterator<Map.Entry<Integer, ArrayList<ContactsModel>>> itr = notifyChildList.entrySet().iterator();

        //removing the parent groups if it doesnt have any mapped items in it
        for(int i=0; i < notifyGroupList.size(); i++) {
            int parentId=notifyGroupList.get(i).getContactGroupId();
            while (itr.hasNext()) {
                Map.Entry<Integer, ArrayList<ContactsModel>> entry = itr.next();
                int parent_group_id = entry.getKey();
                ArrayList<ContactsModel> contacts = entry.getValue();
                if(parent_group_id==parentId && contacts.size() == 0) {
                    notifyGroupList.remove(i);
                    break;
                }
            }
        }

        // The adapter receives this fragment so that its toggles can call setNotifyCount.
        notifyFragmentAdapter = new NotifyFragmentAdapter(getActivity(),this, notifyGroupList, notifyChildList,headerId,isDirect);
        lstNotify.setAdapter(notifyFragmentAdapter);

        try{
            for(int i=0; i < notifyFragmentAdapter.getGroupCount(); i++)
                lstNotify.expandGroup(i);
        }catch (Exception e){

        }
    }

    /**
     * Turns cursor rows into a map from PARENT_GROUP_ID to that group's contacts. Rows must arrive
     * ordered by PARENT_GROUP_ID, because a group is closed when the id changes. A group id met
     * again later replaces its earlier list. The result is written into a new notifyChildList map
     * and that same map is returned, so only groups in this cursor have an entry. Also sets the
     * header count as a side effect.
     */
    public HashMap<Integer, ArrayList<ContactsModel>> createChildList(Cursor notifyChildCursor) {
        // Replaces the field before filling it, so callers that assign the return value and code
        // that reads the field see the same map.
        notifyChildList=new HashMap<>();
        // key 0 marks that no group has been read yet. The first row therefore always goes to the
        // else branch.
        int notificationCount=0,key=0,i=0;
        Boolean blnAlreadyExists=false;
        ArrayList<ContactsModel> contactsList = new ArrayList<>();
        // REF_ROW_ID values already counted, so a contact adds one to the count however many rows
        // or groups it appears in.
        ArrayList<Integer> refRowList = new ArrayList<>();
        if (notifyChildCursor.moveToFirst()) {
            do{
                // A row joins the open group only when its PARENT_GROUP_ID equals the previous
                // key. A different id closes the group in the else branch.
                if((key!=0) && (key ==notifyChildCursor.getInt(notifyChildCursor.getColumnIndexOrThrow("PARENT_GROUP_ID")))) {
                    blnAlreadyExists=false;
                    // Checks every contact already in the group with no early break, so each entry
                    // that has this row's REF_ROW_ID and TYPE_CODE is merged with the row.
                    for(i=0; i<contactsList.size();i++){
                        ContactsModel cm=contactsList.get(i);
                        if(cm.getRefRowId()==notifyChildCursor.getInt(notifyChildCursor.getColumnIndexOrThrow("REF_ROW_ID"))
                                && cm.getCode().equals(notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("TYPE_CODE"))))
                        {
                            // SMS is re-enabled on the kept entry when this row's SMS_DISABLE is
                            // N, or when both rows have IS_SMS N and the kept entry's flag is N.
                            // For example, a kept flag of Y and a row SMS_DISABLE of N gives N.
                            if((notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("IS_SMS")).equals("N") && cm.getIsSms().equals("N") && cm.getSmsDisable().equals("N"))
                                    || notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("SMS_DISABLE")).equals("N"))
                            {
                                cm.setSmsDisable("N");
                            }
                            else if(notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("IS_SMS")).equals("N") && cm.getIsSms().equals("Y") && cm.getSmsDisable().equals("Y"))
                            {
                                cm.setSmsDisable("Y");
                            }

                            // Email is re-enabled only when this row's IS_EMAIL is N, the kept
                            // entry's IsEmail is N, and either disable flag is N. For example, a
                            // row with IS_EMAIL Y leaves the kept entry unchanged.
                            if(notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("IS_EMAIL")).equals("N") && cm.getIsEmail().equals("N") && (cm.getEmailDisable().equals("N")
                                    || notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("EMAIL_DISABLE")).equals("N")))
                            {
                                cm.setEmailDisable("N");
                            }
                            else if(notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("IS_EMAIL")).equals("N") && cm.getIsEmail().equals("Y") && cm.getEmailDisable().equals("Y"))
                            {
                                cm.setEmailDisable("Y");
                            }

                            blnAlreadyExists=true;
                        }
                    }
                    // A row that matches no kept entry is added as a new contact of the open
                    // group.
                    if(!blnAlreadyExists) {
                        contactsList.add(new ContactsModel(
                                        notifyChildCursor.getInt(notifyChildCursor.getColumnIndexOrThrow("REF_ROW_ID")),
                                        notifyChildCursor.getInt(notifyChildCursor.getColumnIndexOrThrow("GROUP_MAPPING_ID")),
                                        notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("TYPE_CODE")),
                                        notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("CONTACT_NAME")),
                                        notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("DESIGNATION")),
                                        notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("IS_SMS")),
                                        notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("IS_EMAIL")),
                                        notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("SMS_DISABLE")),
                                        notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("EMAIL_DISABLE"))
                                )
                        );
                    }
                }
                else {
                    // Stores the finished group before starting the next one. The first row skips
                    // this step because no group is open yet.
                    if(key != 0) {
                        notifyChildList.put(key, contactsList);
                    }
                    contactsList = new ArrayList<>();
                    contactsList.add(new ContactsModel(
                            notifyChildCursor.getInt(notifyChildCursor.getColumnIndexOrThrow("REF_ROW_ID")),
                            notifyChildCursor.getInt(notifyChildCursor.getColumnIndexOrThrow("GROUP_MAPPING_ID")),
                                    notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("TYPE_CODE")),
                                    notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("CONTACT_NAME")),
                                    notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("DESIGNATION")),
                                    notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("IS_SMS")),
                                    notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("IS_EMAIL")),
                                    notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("SMS_DISABLE")),
                                    notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("EMAIL_DISABLE"))
                            )
                    );
                    key = notifyChildCursor.getInt(notifyChildCursor.getColumnIndexOrThrow("PARENT_GROUP_ID"));
                }
                // Counting is independent of grouping: a REF_ROW_ID with SMS or email set to Y in
                // any row adds one. For example, ref 3 with SMS Y in group 5 and email Y in group
                // 7 counts as 1.
                if(notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("IS_SMS")).equals("Y") || notifyChildCursor.getString(notifyChildCursor.getColumnIndexOrThrow("IS_EMAIL")).equals("Y"))
                {
                    if(!refRowList.contains(notifyChildCursor.getInt(notifyChildCursor.getColumnIndexOrThrow("REF_ROW_ID")))) {
                        notificationCount++;
                        refRowList.add(notifyChildCursor.getInt(notifyChildCursor.getColumnIndexOrThrow("REF_ROW_ID")));
                    }
                }
            }
            while(notifyChildCursor.moveToNext());
        }
        // The last group is never closed inside the loop, so it is stored here. An empty cursor
        // leaves the map empty and shows a count of 0.
        if(contactsList.size() > 0)
            notifyChildList.put(key,contactsList);
        txtNotifyNumber.setText(String.valueOf(notificationCount));
        return notifyChildList;
    }

    /**
     * Called by the adapter after each toggle with its own recount.
     */
    public void setNotifyCount(int notificationCount){
        txtNotifyNumber.setText(String.valueOf(notificationCount));
    }

    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel. At density 2.75, 10 dips
     * gives 27.5 + 0.5 = 28.
     */
    public int GetPixelFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }

    /**
     * Supplies an empty arguments bundle, so onCreateView reads HeaderId 0 and isDirect false.
     */
    public static NotifyFragment newInstance(){
        NotifyFragment notifyFragment=new NotifyFragment();
        Bundle bundle=new Bundle();
        notifyFragment.setArguments(bundle);
        return notifyFragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes the items already added to the options menu, so this screen shows none of them.
        // This is reached because setHasOptionsMenu(true) was set.
        menu.clear();
    }
}
