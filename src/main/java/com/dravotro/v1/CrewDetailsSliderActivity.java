package com.dravotro.v1;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import helperClass.ZoomOutPageTransformer;

import java.util.ArrayList;

import sqlHelper.CrewDBHelper;

/**
 * Viewpager View for Crew Details
 */
public class CrewDetailsSliderActivity extends ActionBarActivity {

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    public Activity parentActivity;
    private Integer crewAdapterPost, crewAdapterCount, crewID;
    public ArrayList<CrewListModel> crewlistItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crew_details_slider);

        // Must run before the pager adapter exists, because getItem indexes crewlistItems.
        setCrewData();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            crewID = Integer.parseInt(extras.getString("Id"));
            // getInt gives 0 when a key is absent, so a missing position opens the first page.
            crewAdapterPost = extras.getInt("CrewAdapterPosition");
            crewAdapterCount = extras.getInt("CrewAdapterCount");
        }
        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        parentActivity = this;
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());

        mPager.setPageTransformer(true, new ZoomOutPageTransformer());

        mPager.setAdapter(mPagerAdapter);

        // Opens on the page matching the row the user picked, by adapter position.
        mPager.setCurrentItem(crewAdapterPost);
    }

    private void setCrewData() {
        CrewDBHelper mDbHelper = new CrewDBHelper(this);
        // Gets the data repository in read mode
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Define a projection that specifies which columns from the database you will actually use after this query.
        String[] projection = {
                "_id",
                "Id",
                "Name",
                "Rank",
                "Nationality",
                "ImageName",
                "ImageUrl"
        };

        Cursor cursor = db.query(
                "CrewListEntity",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        crewlistItems = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                crewlistItems.add(new CrewListModel(cursor.getString(cursor.getColumnIndexOrThrow("Id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Rank")),
                        cursor.getString(cursor.getColumnIndexOrThrow("Nationality")),
                        cursor.getString(cursor.getColumnIndexOrThrow("ImageName"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vessel_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * FragmentStatePagerAdapter keeps only saved state for off-screen pages, so a page revisited
     * is built again through newInstance.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position indexes crewlistItems in unsorted query order; it must match the list that
            // supplied CrewAdapterPosition. Crew_Id must parse as an int.
            return CrewDetailsFragment.newInstance(getApplicationContext(), Integer.parseInt(crewlistItems.get(position).getCrew_Id()));
        }

        @Override
        public int getCount() {
            // The page count comes from the caller's CrewAdapterCount, not from
            // crewlistItems.size(). getItem needs that count to be no larger than the list.
            return crewAdapterCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping
            // existing fragments.
            return POSITION_NONE;
        }
    }
}
