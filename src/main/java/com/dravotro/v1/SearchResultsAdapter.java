/*
 * Binds SearchResultsModel rows to a list view and filters them by text. The constructor points
 * both the displayed list and the original list at the same passed list. getView always renders
 * from the displayed list. The filter builds a new list from the originals on a worker thread, and
 * publishResults swaps it in as the displayed list before notifying the view. Heading rows survive
 * every filter and are drawn with a heading background and no second title.
 */
package com.dravotro.v1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SearchResultsAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private ArrayList<SearchResultsModel> searchResult;
	/**
	 * Unfiltered source that each filter pass reads from; publishResults never replaces it, so an
	 * empty constraint restores every row.
	 */
	private ArrayList<SearchResultsModel> mOriginalValues;
	private ArrayList<SearchResultsModel> mDisplayedValues;

    public SearchResultsAdapter(Context context, ArrayList<SearchResultsModel> searchResults) {
        this.context = context;
        // Both fields share the caller's list object, so until a filter runs, changes to that list
        // show directly in the adapter.
        searchResult = searchResults;
        mOriginalValues = searchResults;
    }

    @Override
    public int getCount() {
        return searchResult.size();
    }

    @Override
    public Object getItem(int position) {
        return searchResult.get(position);
    }

    @Override
    public long getItemId(int position) {
    	// The id is the position in the current filtered list, so the same item gets a different
    	// id after filtering.
    	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        View vi = convertView;
        // Recycled row views are reused, and a new row is inflated only when none is offered.
        if (convertView == null) {
    		
            LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = mInflater.inflate(R.layout.search_results_row, null);
    	}

        // Because rows are recycled, both branches below set visibility and background explicitly;
        // otherwise a reused heading row would keep its gray background and hidden title.
        RelativeLayout relSearch = (RelativeLayout)vi.findViewById(R.id.relSearch);

        TextView txtValue = (TextView) vi.findViewById(R.id.txtSubTitle);
        txtValue.setText(searchResult.get(position).getTitle());
        
        TextView txtValue1 = (TextView) vi.findViewById(R.id.txtTitle);
        // Comparing the Boolean to false unboxes it, so a row with a null isHeading throws
        // NullPointerException here.
        if(searchResult.get(position).getIsHeading() == false) {
	        // An empty Title2 hides the second text view; for example, "Rotterdam" is shown, while
	        // "" collapses the view with GONE.
	        if(!searchResult.get(position).getTitle2().matches("")) {
	        	txtValue1.setVisibility(View.VISIBLE);
	        	txtValue1.setText(searchResult.get(position).getTitle2());
	        } else {
	        	txtValue1.setVisibility(View.GONE);
	        }

	        // set background(white) for regular rows
	        relSearch.setBackgroundResource(R.color.white);

        } else {
	        txtValue1.setVisibility(View.GONE);
	        // set background(gray) for heading row
	        relSearch.setBackgroundResource(R.color.heading_bg);
        }
        
        return vi;
    }

    @Override
    public Filter getFilter() {
    	return new Filter() {
 
               @SuppressWarnings("unchecked")
               @Override
               protected void publishResults(CharSequence constraint, FilterResults results) { 
                     // Only the displayed list changes; getCount and getItem now index into the
                     // filtered result.
                     searchResult = (ArrayList<SearchResultsModel>) results.values; // has the filtered values
                     notifyDataSetChanged();  // notifies the data with new filtered values
               }
 
               @Override
               protected FilterResults performFiltering(CharSequence constraint) {        
                     FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                     ArrayList<SearchResultsModel> FilteredArrList = new ArrayList<SearchResultsModel>();
 
                     if (mOriginalValues == null) {
                           mOriginalValues = new ArrayList<SearchResultsModel>(mDisplayedValues);
                     }

 
                     // An empty constraint returns the original list object itself, not a copy.
                     if (constraint == null || constraint.length() == 0) {
                           results.count = mOriginalValues.size();  // if no constraint is given, set the value with original list
                           results.values = mOriginalValues;
                     } else {
                           // Matching is a case-insensitive substring test on Title or Title2. For
                           // example, "rot" keeps a row titled "Rotterdam".
                           constraint = constraint.toString().toLowerCase();          
                           for (int i = 0; i < mOriginalValues.size(); i++) {
                        	   
                        	   String title = mOriginalValues.get(i).getTitle();
                        	   String title2 = mOriginalValues.get(i).getTitle2();
                        	   
                        	   // Headings are kept whether or not they match, so a heading can
                        	   // remain with no matching rows under it.
                        	   if(mOriginalValues.get(i).getIsHeading()) {
                        		   FilteredArrList.add(mOriginalValues.get(i));
                        	   } else {
	                               if (title.toLowerCase().contains(constraint.toString().toLowerCase()) || title2.toLowerCase().contains(constraint.toString().toLowerCase()) ) {
	                                     FilteredArrList.add(mOriginalValues.get(i));
	                               }
                        	   }
                           }
                           // set the Filtered result to return
                           results.count = FilteredArrList.size();
                           results.values = FilteredArrList;
                     }
                     return results;
               }
          };  
    }
}
