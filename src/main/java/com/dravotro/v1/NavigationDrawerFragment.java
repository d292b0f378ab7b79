package com.dravotro.v1;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import helperClass.NameValueModel;
import helperClass.SessionManager;

import java.util.ArrayList;

import sqlHelper.HomeDBHelper;

/**
 * The drawer menu of HomeActivity: one row per visible menu right, then Logout. Rows are
 * identified by their menu code; a tap closes the drawer and hands the code to the host.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * The host is told the code of the tapped row.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(String code);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    private TextView txtUserName;
    private ImageView imgProfile;
    private SessionManager session;
    /**
     * Menu codes in row order; the titles in the adapter follow the same order.
     */
    private ArrayList<String> menuCodes = new ArrayList<>();
    /**
     * Code of the row shown as selected.
     */
    private String mCurrentSelectedCode = "VT";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navigation_drawer, container, false);
        session = new SessionManager(getActivity());

        txtUserName = (TextView) view.findViewById(R.id.txtUserName);
        imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
        mDrawerListView = (ListView) view.findViewById(R.id.lstMenu);
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(menuCodes.get(position));
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so that the home button reaches onOptionsItemSelected below.
        setHasOptionsMenu(true);
    }

    /**
     * Called by the host once its layout is set: keeps the drawer, lets the action bar's home
     * button open it, builds the list and selects the dashboard.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                mDrawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The rights may have changed since the list was built.
                loadMenuList();
                getActivity().supportInvalidateOptionsMenu();
            }
        };

        // Syncs the toggle's indicator once the drawer layout is restored.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        loadMenuList();
        selectItem("VT");
    }

    /**
     * Rebuilds the rows from the visible menu rights, then Logout, and refreshes the header.
     */
    private void loadMenuList() {
        HomeDBHelper homeDBHelper = new HomeDBHelper(getActivity());
        ArrayList<NameValueModel> menuList = homeDBHelper.getMenuList();
        ArrayList<String> titles = new ArrayList<>();

        menuCodes = new ArrayList<>();
        for (int i = 0; i < menuList.size(); i++) {
            menuCodes.add(menuList.get(i).getName());
            titles.add(getMenuTitle(menuList.get(i).getName()));
        }
        menuCodes.add("LG");
        titles.add(getResources().getStringArray(R.array.nav_drawer_items)[4]);

        mDrawerListView.setAdapter(new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_list_item_activated_1,
                android.R.id.text1,
                titles));
        markSelection(mCurrentSelectedCode);

        txtUserName.setText(session.getUserName());
        // A missing or undecodable image shows the placeholder.
        Bitmap bitmap = null;
        if (!session.getUserImagePath().isEmpty()) {
            bitmap = BitmapFactory.decodeFile(session.getUserImagePath());
        }
        if (bitmap != null) {
            imgProfile.setImageBitmap(bitmap);
        } else {
            imgProfile.setImageResource(R.drawable.no_image);
        }
    }

    /**
     * Same titles as HomeActivity.onSectionAttached; an unknown code is shown as it is.
     */
    private String getMenuTitle(String code) {
        String[] items = getResources().getStringArray(R.array.nav_drawer_items);
        String title = code;
        switch (code) {
            case "VT":
                title = items[0];
                break;
            case "ACC":
                title = items[1];
                break;
            case "PMS":
                title = items[2];
                break;
            case "CW":
                title = items[3];
                break;
            case "LG":
                title = items[4];
                break;
            case "IR":
                title = items[5];
                break;
            case "CD":
                title = items[6];
                break;
        }
        return title;
    }

    /**
     * Closes the drawer and calls back with the code. The selection mark stays on the screen
     * shown; the host moves it with setBackMenuSelection when it changes the screen.
     */
    private void selectItem(String code) {
        markSelection(mCurrentSelectedCode);
        mDrawerLayout.closeDrawer(mFragmentContainerView);
        mCallbacks.onNavigationDrawerItemSelected(code);
    }

    /**
     * Marks the row of the code; a code without a row clears the mark.
     */
    private void markSelection(String code) {
        mDrawerListView.clearChoices();
        int position = menuCodes.indexOf(code);
        if (position >= 0) {
            mDrawerListView.setItemChecked(position, true);
        } else {
            mDrawerListView.requestLayout();
        }
    }

    /**
     * Rebuilds the list; isHome marks the dashboard.
     */
    public void setMenuSlider(Boolean isHome) {
        if (isHome) {
            mCurrentSelectedCode = "VT";
        }
        loadMenuList();
    }

    /**
     * Marks the code's row without calling back.
     */
    public void setBackMenuSelection(String code) {
        mCurrentSelectedCode = code;
        markSelection(code);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration to the drawer toggle.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens and closes the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
