/*
 * Fills each crewlist_row view from one row of a crew cursor. Name, Rank and Nationality are
 * shown, and Id is kept as the name view's tag. newView only inflates the layout, and bindView
 * fills it for whichever row the cursor is on. The cursor must have all four columns, or
 * getColumnIndexOrThrow throws.
 */
package com.dravotro.v1;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List view adapter for Crew List Fragment
 */
public class CrewListCursorAdapter extends CursorAdapter {
    private Context context;
    private ArrayList<SearchResultsModel> searchResults;

    public CrewListCursorAdapter(Context context, Cursor c) {
        // A flags value of 0 sets neither auto-requery nor content-observer registration, so data
        // changes appear only when a new cursor is supplied.
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list view attaches each row itself.
        return LayoutInflater.from(context).inflate(R.layout.crewlist_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView txtValue;

        txtValue = (TextView) view.findViewById(R.id.txtNameValue);
        txtValue.setText(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
        // The crew Id is not displayed; it is stored as the name view's tag so that it can be read
        // back from the view.
        txtValue.setTag(cursor.getString(cursor.getColumnIndexOrThrow("Id")));

        txtValue = (TextView) view.findViewById(R.id.txtRankValue);
        txtValue.setText(cursor.getString(cursor.getColumnIndexOrThrow("Rank")));

        txtValue = (TextView) view.findViewById(R.id.txtNationalityValue);
        txtValue.setText(cursor.getString(cursor.getColumnIndexOrThrow("Nationality")));

    }
}
