/*
 * Pages one FuturePortFragment for each entry in a list of upcoming ports and builds the matching
 * custom tab views. Each tab shows a port name and ETA, linked to its neighbours by dotted lines.
 * Tapping a tab tells DashboardFragment which port was chosen and then selects that tab. Because
 * getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager drop and rebuild
 * every page.
 */
package com.dravotro.v1;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import helperClass.CommonFunctions;

import java.util.ArrayList;

/**
 * A {@link FragmentStatePagerAdapter} that returns a fragment for each
 * future port.
 */
public class FuturePortAdapter extends FragmentStatePagerAdapter {

    ArrayList<PortModel> futurePortList;
    Context mContext;
    DashboardFragment dashBoard;

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as gone, so any change to the list replaces all
        // fragments instead of keeping the ones that still match.
        return POSITION_NONE;
    }

    public FuturePortAdapter(Context context, FragmentManager fm, ArrayList<PortModel> portList, DashboardFragment dashboardFragment) {
        super(fm);
        mContext = context;
        // Keeps a reference to the caller's list rather than a copy, so the caller's changes
        // appear after notifyDataSetChanged.
        futurePortList = portList;
        dashBoard = dashboardFragment;
    }


    /**
     * Builds the tab for one position; the first ETA is shown as stored, while later ones are
     * formatted by CommonFunctions.getFormatttedDate.
     */
    public View getTabView(final int position, final TabLayout.Tab tab) {

        View tabView = LayoutInflater.from(mContext).inflate(R.layout.future_port_tab_title, null, false);

        LinearLayout tabTitle = (LinearLayout) tabView.findViewById(R.id.tabTitle);
        TextView txtFuturePortName = (TextView) tabView.findViewById(R.id.txtFuturePortName);
        TextView txtEtaDate = (TextView) tabView.findViewById(R.id.txtEtaDate);
        ImageView imgFirstDottedLine = (ImageView) tabView.findViewById(R.id.imgFirstDottedLine);
        ImageView imgSecondDottedLine = (ImageView) tabView.findViewById(R.id.imgSecondDottedLine);
        ImageView view = (ImageView) tabView.findViewById(R.id.imgCircle);

        txtFuturePortName.setText(futurePortList.get(position).getPortName());
        txtEtaDate.setText(position == 0 ? futurePortList.get(position).getEtaDate() : CommonFunctions.getFormatttedDate(futurePortList.get(position).getEtaDate()));


        // Hides the outer dotted line on each end, so lines only link neighbouring ports; with a
        // single port both lines are hidden.
        if (position == 0) {
            imgFirstDottedLine.setVisibility(View.INVISIBLE);
        }

        if (position == futurePortList.size() - 1) {
            imgSecondDottedLine.setVisibility(View.INVISIBLE);
        }

        tabTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the tab is built, so the click always uses that
                // index in the current list.
                dashBoard.setPortID(futurePortList.get(position));
                tab.select();
            }
        });

        return tabView;
    }

    /**
     * Every page is a new FuturePortFragment with no arguments, so the pages themselves carry no
     * port.
     */
    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        return FuturePortFragment.newInstance();
    }

    @Override
    public int getCount() {
        return futurePortList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No page title is given; the tab text comes from getTabView instead.
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

    }
}
