/*
 * Shows the crew list for the vessel held in the session. A runnable posted in onCreateView starts
 * fetchCrewData, which POSTs the session's user, device, owner and vessel ids to the GetCrewList
 * endpoint through the shared Volley queue. On success CrewDBHelper writes the response into the
 * local crew table, and setCrewData builds a cursor adapter from that table. On failure a snackbar
 * offers a retry that comes back through onRetry. A vessel chosen on the search screen returns
 * through onActivityResult, which either asks HomeActivity to switch drawer section or clears the
 * list and fetches again.
 */
package com.dravotro.v1;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import customcontrols.SearchCustomActivity;

import helperClass.AppController;
import helperClass.CommonFunctions;
import helperClass.SearchCustomControl;
import helperClass.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import sqlHelper.CrewDBHelper;
import sqlHelper.HomeDBHelper;

public class CrewListFragment extends Fragment implements CommonFunctions.FragmentCallbacks{

	/**
	 * Bundle key under which newInstance stores the position code that onCreateView reads back.
	 */
	private static final String ARG_POSITION = "positionCode";

	/**
	 * Position code from the arguments, passed on to HomeActivity.onSectionAttached; it stays null
	 * when the fragment has no arguments.
	 */
	private String mPosition;	
	private ListView mCrewList, mSearchList;
	private int mLastListPost;
	/**
	 * Current cursor adapter, kept so setCrewData can release the previous cursor before binding a
	 * new one.
	 */
	private CrewListCursorAdapter adapter;
	HomeDBHelper mDbHelper;
	private SessionManager session;
	private ProgressDialog pDialog;
	private SwipeRefreshLayout swipeContainer;
	CommonFunctions commonFunctions;
	CoordinatorLayout snackbarLayout;
	View view;
	SearchCustomControl mSearchCustomControl;
	SearchView search;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the fragment take part in the options menu callbacks; onCreateOptionsMenu adds no
		// items of its own.
		setHasOptionsMenu(true);
	}

	/**
	 * Puts the position code in the arguments bundle, which Android restores when it re-creates
	 * the fragment, rather than passing it through a constructor.
	 */
	public static CrewListFragment newInstance(String positionCode) {
		CrewListFragment fragment = new CrewListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_POSITION, positionCode);
		fragment.setArguments(args);
		return fragment;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.crewlist_fragment, container, false);
		// Without arguments, HomeActivity is not told which section is attached.
		if (getArguments() != null) {
			mPosition = getArguments().getString(ARG_POSITION);
			((HomeActivity) getActivity()).onSectionAttached(mPosition);
		}

		mCrewList = (ListView) view.findViewById(R.id.crewlistview);
		snackbarLayout = (CoordinatorLayout) view.findViewById(R.id.snackbarLayout);
		session = new SessionManager(getActivity());
		pDialog = new ProgressDialog(getActivity());
		commonFunctions = new CommonFunctions(getActivity());
        pDialog.setCancelable(false);

		swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

		swipeContainer.post(new Runnable() {
			@Override
			public void run() {

				/**
				 * Showing Swipe Refresh animation on activity create
				 * As animation don't start on onCreate, post runnable is used
				 */
				if (!session.getVslObjID().isEmpty()) {
					swipeContainer.setRefreshing(true);
				}
				// The fetch runs even when no vessel is set; fetchCrewData itself returns at once
				// when the id is empty or not above zero.
				fetchCrewData();
			}
		});

		swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);


		// Row clicks pass the row's Id column as an extra, along with the tapped position and the
		// adapter's total row count.
		mCrewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
			{
				Intent intent = new Intent(getActivity(), CrewDetailsSliderActivity.class);
				// To pass: position of the clicked item
				Cursor mCursor = ((CrewListCursorAdapter)parent.getAdapter()).getCursor();
				// The adapter's cursor may still sit on whichever row was bound last, so it must
				// be moved to the tapped row before getString reads from it.
				mCursor.moveToPosition(position);
				intent.putExtra("Id", mCursor.getString(mCursor.getColumnIndexOrThrow( "Id" )));
				intent.putExtra("CrewAdapterPosition", position);
				intent.putExtra("CrewAdapterCount", parent.getAdapter().getCount());
				startActivity(intent);
			}
		});

		mSearchCustomControl = (SearchCustomControl) view.findViewById(R.id.search_custom);
		// Tapping the search control opens SearchCustomActivity with its owner, vessel heading and
		// port sections switched off.
		mSearchCustomControl.setSearchListener(new SearchCustomControl.ISearchListner() {
			@Override
			public void onSelected(View v) {
				Intent i = new Intent(getContext(), SearchCustomActivity.class);
				i.putExtra(SearchCustomActivity.TAG_OWNER_SHOW, false);
				i.putExtra(SearchCustomActivity.TAG_VESSEL_HEADING_SHOW, false);
				i.putExtra(SearchCustomActivity.TAG_PORT_SHOW, false);

				// Scene transitions need API 21 or later, so older devices start the same activity
				// with the same request code and no animation.
				if (Build.VERSION.SDK_INT >= 21) {
					ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
							(Activity)getContext(),
							v,
							"robot");
					// SET_SEARCH_RESULT is the request code handled in onActivityResult.
					getActivity().startActivityForResult(i, SearchCustomActivity.SET_SEARCH_RESULT, options.toBundle());
				} else {
					getActivity().startActivityForResult(i,SearchCustomActivity.SET_SEARCH_RESULT);
				}

			}
		});

		// Shows the session's vessel name in the search box; onActivityResult sets it again after
		// a new search.
		mSearchCustomControl.setText(session.getVslName());

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}
			
	@Override
	public void onResume() {
		// On each resume the action bar title is set to the entry at index 3 of the nav drawer
		// item array.
		super.onResume();
		((AppCompatActivity) getActivity())
				.getSupportActionBar()
				.setTitle(getResources().getStringArray(R.array.nav_drawer_items)[3]);
	}

	/**
	 * Reads every row of CrewListEntity, unfiltered and unsorted, into a new cursor and binds it
	 * to the list; the projection includes _id because a cursor adapter needs that column.
	 */
	private void setCrewData() {

		CrewDBHelper mDbHelper = new CrewDBHelper(getActivity());
		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		String[] projection = {
				"_id",
				"Id",
				"Name",
				"Rank",
				"Nationality",
				"ImageName",
				"ImageUrl"
		};

		Cursor mCursor = db.query(
				"CrewListEntity",      // The table to query
				projection,            // The columns to return
				null,                  // The columns for the WHERE clause
				null,                  // The values for the WHERE clause
				null,                  // don't group the rows
				null,                  // don't filter by row groups
				null,                  // don't filter order
				null                   // don't limit result
		);

		// The adapter being replaced gives up its cursor, which closes it.
		if (adapter != null) {
			adapter.changeCursor(null);
		}
		adapter = new CrewListCursorAdapter(getActivity(), mCursor);
		mCrewList.setAdapter(adapter);

        // Stops the spinner, then turns off pull-to-refresh, so a swipe cannot reload the list
        // once it has loaded; later fetches come only from a search result or a retry.
        swipeContainer.setRefreshing(false);
		swipeContainer.setEnabled(false);

	}

	private void fetchCrewData() {
        // The request is only sent when the vessel id is non-empty and parses to a number above
        // zero, so for example "0" sends nothing and the list keeps its current adapter.
        if (!String.valueOf(session.getVslObjID()).isEmpty()) {
            if (Integer.valueOf(session.getVslObjID()) > 0) {
                mDbHelper = new HomeDBHelper(getActivity());

                JSONObject postparams = new JSONObject();
                try {
                    // Every id is sent as a string; a JSONException is only logged, and the
                    // request is still built from whatever keys were already put.
                    postparams.put("UserId", String.valueOf(session.getUserID()));
                    postparams.put("DeviceId", String.valueOf(session.getDeviceID()));
                    postparams.put("CompanyId", String.valueOf(session.getOwnerID()));
                    postparams.put("VslObjId", String.valueOf(session.getVslObjID()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Volley delivers both listeners on the main thread, which is why they can touch
                // the views directly.
                JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST,
                        AppConfig.URL_SERVER + "HomeBridge/GetCrewList", postparams, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The response is stored in SQLite first and setCrewData then reads it
                            // back, so the list shows the stored table rather than the raw JSON.
                            CrewDBHelper mcrewDbHelper = new CrewDBHelper(getActivity());
                            mcrewDbHelper.setCrewSQLite(response, getActivity());
                            setCrewData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("PANDA", "Error: " + error.getMessage());
                        // Stops the spinner but leaves pull-to-refresh enabled.
                        swipeContainer.setRefreshing(false);

                        // The tag is the endpoint's last path segment including its slash,
                        // "/GetCrewList"; this fragment is passed along as the retry callback.
                        String Tag = "HomeBridge/GetCrewList".substring("HomeBridge/GetCrewList".lastIndexOf("/"));
                        CommonFunctions.showSnackBarWithActionAndDeleteRequestLog(snackbarLayout.getContext(), CrewListFragment.this, "You are currently offline.", Tag, snackbarLayout);
                    }
                });

                // Show the stored crew list when the request was not queued.
                boolean addedToQue = AppController.getInstance().addToRequestQueue(strReq);
                if (!addedToQue) {
                    setCrewData();
                }

            }
        }
    }



	@Override
	public void onActivityResult(int requestCode,
								 int resultCode, Intent data) {
		// A cancelled result returns at once for every request code, so cancelled results never
		// reach super.
		if (resultCode == Activity.RESULT_CANCELED) return;
		switch (requestCode) {
			case SearchCustomActivity.SET_SEARCH_RESULT:
				if (resultCode == Activity.RESULT_OK) {

					// If the owner changed, the fragment asks HomeActivity to select the "VT"
					// drawer item instead of fetching again here.
					if(session.getIsOwnerChanged()) {
						((HomeActivity) getActivity()).onNavigationDrawerItemSelected("VT");
					} else {
						// Detaches the old adapter first, so the previous vessel's crew is not
						// shown while the new request runs.
						mCrewList.setAdapter(null);
						mSearchCustomControl.setText(session.getVslName());
						swipeContainer.setRefreshing(true);
						fetchCrewData();
					}
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRetry() {
		// Retry callback handed to the snackbar in onErrorResponse; it repeats the request with
		// the current session values.
		fetchCrewData();
	}


}
