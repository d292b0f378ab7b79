package incidentreport;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravotro.v1.HomeActivity;
import com.dravotro.v1.R;

import java.util.ArrayList;

import sqlHelper.ContactDirectoryDAO;

/**
 * The contact directory, read from the local copy. It opens on the contact groups with their
 * counts, filtered by the search field; a group opens its contacts and a contact its details.
 * Each step is a new instance of this fragment on the back stack, so Back steps out again.
 */
public class ContactDirectoryFragment extends Fragment {

    private static final String ARG_POSITION = "positionCode";
    private static final String ARG_FROM = "from";
    private static final String ARG_GROUP_ID = "GroupId";
    private static final String ARG_CONTACT_ID = "ContactId";
    private static final String ARG_TYPE_CODE = "TypeCode";
    private static final String ARG_TITLE = "Title";

    private String mPosition;
    private String mFrom;
    View view;
    EditText edtSearch;
    TextView txtTitle;
    ListView lstContacts;
    ContactDirectoryDAO contactDirectoryDAO;
    ArrayList<ContactsModel> contactList = new ArrayList<>();

    /**
     * The groups screen. positionCode is the menu code reported to the host; from tells where the
     * screen was opened ("FROM_MENU" for the drawer).
     */
    public static ContactDirectoryFragment newInstance(String positionCode, String from) {
        ContactDirectoryFragment fragment = new ContactDirectoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_POSITION, positionCode);
        args.putString(ARG_FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.contact_directory_fragment, container, false);

        // Every step carries the menu code, so each reports the same section to the host.
        mPosition = getArguments().getString(ARG_POSITION);
        mFrom = getArguments().getString(ARG_FROM);
        ((HomeActivity) getActivity()).onSectionAttached(mPosition);

        edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        lstContacts = (ListView) view.findViewById(R.id.lstContacts);
        contactDirectoryDAO = new ContactDirectoryDAO(getActivity());

        // The arguments say which step this instance shows: details of a contact, contacts of a
        // group, or the groups.
        if (getArguments().containsKey(ARG_CONTACT_ID)) {
            edtSearch.setVisibility(View.GONE);
            txtTitle.setText(getArguments().getString(ARG_TITLE));
            loadContactDetails(getArguments().getInt(ARG_CONTACT_ID), getArguments().getString(ARG_TYPE_CODE));
        } else if (getArguments().containsKey(ARG_GROUP_ID)) {
            edtSearch.setVisibility(View.GONE);
            txtTitle.setText(getArguments().getString(ARG_TITLE));
            loadContactList(getArguments().getInt(ARG_GROUP_ID));
            lstContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    ContactsModel contact = contactList.get(position);
                    Bundle args = getLevelArguments(contact.getName());
                    args.putInt(ARG_CONTACT_ID, contact.getId());
                    args.putString(ARG_TYPE_CODE, contact.getCode());
                    openStep(args);
                }
            });
        } else {
            txtTitle.setVisibility(View.GONE);
            loadContactGroups(edtSearch.getText().toString());
            lstContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    ContactsModel group = contactList.get(position);
                    Bundle args = getLevelArguments(group.getContactGroupname());
                    args.putInt(ARG_GROUP_ID, group.getContactGroupId());
                    openStep(args);
                }
            });
            // The groups are read again on every edit of the search text.
            edtSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    loadContactGroups(s.toString());
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity())
                .getSupportActionBar()
                .setTitle(getResources().getStringArray(R.array.nav_drawer_items)[6]);
    }

    /**
     * Arguments of the next step: the same menu code and origin, and the step's title.
     */
    private Bundle getLevelArguments(String title) {
        Bundle args = new Bundle();
        args.putString(ARG_POSITION, mPosition);
        args.putString(ARG_FROM, mFrom);
        args.putString(ARG_TITLE, title);
        return args;
    }

    /**
     * Shows the next step in the host's container. It goes on the back stack under this screen's
     * tag, so Back returns here and the drawer keeps the contact directory marked.
     */
    private void openStep(Bundle args) {
        ContactDirectoryFragment fragment = new ContactDirectoryFragment();
        fragment.setArguments(args);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, "ContactDirectoryFragment")
                .addToBackStack("ContactDirectoryFragment")
                .commit();
    }

    private void loadContactGroups(String filter) {
        contactList = contactDirectoryDAO.fetchAllContactGroups(filter);
        ArrayList<String[]> rows = new ArrayList<>();
        for (int i = 0; i < contactList.size(); i++) {
            rows.add(new String[]{contactList.get(i).getContactGroupname(), "",
                    String.valueOf(contactList.get(i).getCount())});
        }
        lstContacts.setAdapter(new ContactDirectoryAdapter(rows));
    }

    /**
     * Contacts of the group: name and designation.
     */
    private void loadContactList(int groupId) {
        contactList = new ArrayList<>();
        ArrayList<String[]> rows = new ArrayList<>();
        Cursor cursor = contactDirectoryDAO.fetchContactList(groupId);
        if (cursor.moveToFirst()) {
            do {
                ContactsModel contact = new ContactsModel(groupId,
                        cursor.getInt(cursor.getColumnIndexOrThrow("ID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("TYPE_CODE")),
                        cursor.getString(cursor.getColumnIndexOrThrow("NAME")), 0);
                contact.setDesignation(cursor.getString(cursor.getColumnIndexOrThrow("SUB_TITLE")));
                contactList.add(contact);
                rows.add(new String[]{contact.getName(), contact.getDesignation(), ""});
            } while (cursor.moveToNext());
        }
        cursor.close();
        lstContacts.setAdapter(new ContactDirectoryAdapter(rows));
    }

    /**
     * Details of the contact: field name and value.
     */
    private void loadContactDetails(int contactId, String typeCode) {
        ArrayList<String[]> rows = new ArrayList<>();
        Cursor cursor = contactDirectoryDAO.fetchContactDetails(contactId, typeCode);
        if (cursor.moveToFirst()) {
            do {
                rows.add(new String[]{cursor.getString(cursor.getColumnIndexOrThrow("NAME")),
                        cursor.getString(cursor.getColumnIndexOrThrow("VALUE")), ""});
            } while (cursor.moveToNext());
        }
        cursor.close();
        lstContacts.setAdapter(new ContactDirectoryAdapter(rows));
    }

    /**
     * Rows of a title, a line under it and a count on the right; empty parts are hidden.
     */
    private class ContactDirectoryAdapter extends BaseAdapter {
        ArrayList<String[]> rows;

        ContactDirectoryAdapter(ArrayList<String[]> rows) {
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_directory_row, parent, false);
            }
            TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
            TextView txtDetail = (TextView) convertView.findViewById(R.id.txtDetail);
            TextView txtCount = (TextView) convertView.findViewById(R.id.txtCount);

            txtName.setText(rows.get(position)[0]);
            txtDetail.setText(rows.get(position)[1]);
            txtDetail.setVisibility(isEmpty(rows.get(position)[1]) ? View.GONE : View.VISIBLE);
            txtCount.setText(rows.get(position)[2]);
            txtCount.setVisibility(isEmpty(rows.get(position)[2]) ? View.GONE : View.VISIBLE);
            return convertView;
        }

        private boolean isEmpty(String text) {
            return text == null || text.isEmpty();
        }
    }
}
