/*
 * Turns a list of CrewServiceModel items into list rows, each either a section title or a service
 * detail line, chosen by the item's IsTitle value. Both parts live in one inflated layout. getView
 * hides the part it does not use by giving it 0x0 layout params rather than by changing its
 * visibility. Items whose Category is "SSC" get no visible title row and maroon icons in their
 * detail rows, while other items get green and blue icons.
 */
package com.dravotro.v1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CrewServiceAdapter extends BaseAdapter {
	private ArrayList<CrewServiceModel> crewServiceModel;
	private Context context;
	static class ViewHolder {
		ImageView imgObjChat;
	}

	public CrewServiceAdapter(Context context, ArrayList<CrewServiceModel> crewServiceModel) {
	this.context = context;
	this.crewServiceModel = crewServiceModel;
	}

	@Override
	public int getCount() {
		return this.crewServiceModel.size();
	}

	@Override
	public Object getItem(int position) {
		return this.crewServiceModel.get(position);
	}@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so an id refers to a slot in the list rather than
		// to a particular item.
		return position;
	}@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		View rowView = convertView;
		// Rows are reused when convertView is given; each branch below sets the params of both
		// parts, so a reused row never keeps the previous item's shape.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.crewservicelist_row, null);
		} else {
			rowView.getTag();
		}

		LinearLayout linTitle = (LinearLayout) rowView.findViewById(R.id.linTitleRow);
		LinearLayout linDet = (LinearLayout) rowView.findViewById(R.id.linDet);

		// matches is a whole-string regex match, so only exactly "Y" marks a title; "y" or "Yes"
		// makes a detail row.
		if(crewServiceModel.get(position).getIsTitle().matches("Y")) {

			if(crewServiceModel.get(position).getCategory().matches("SSC")) {
				// An "SSC" title collapses both parts, leaving the row with nothing visible.
				linTitle.setLayoutParams(new LinearLayout.LayoutParams( 0, 0 ));
				linDet.setLayoutParams(new LinearLayout.LayoutParams( 0, 0 ));
			} else {
				TextView txtValue = (TextView) rowView.findViewById(R.id.txtSubTitle);
				txtValue.setText(crewServiceModel.get(position).getTitle());

				linTitle.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT ));
				linDet.setLayoutParams(new LinearLayout.LayoutParams( 0, 0 ));
			}

		} else {
			linTitle.setLayoutParams(new LinearLayout.LayoutParams( 0, 0 ));
			linDet.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			ImageView imgCompanyIcon = (ImageView) rowView.findViewById(R.id.imgCompanyIcon);
			ImageView imgVesselIcon = (ImageView) rowView.findViewById(R.id.imgVesselIcon);

			if (crewServiceModel.get(position).getCategory().matches("SSC")) {
				imgCompanyIcon.setBackgroundResource(R.drawable.image_maroon_round);
				imgVesselIcon.setBackgroundResource(R.drawable.image_maroon_round);
			} else {
				imgCompanyIcon.setBackgroundResource(R.drawable.image_green_round);
				imgVesselIcon.setBackgroundResource(R.drawable.image_blue_round);
			}



			TextView txtValue = (TextView) rowView.findViewById(R.id.txtCompany);
			txtValue.setText(crewServiceModel.get(position).getCompany());

			txtValue = (TextView) rowView.findViewById(R.id.txtRank);
			txtValue.setText(crewServiceModel.get(position).getRank_Name());

			txtValue = (TextView) rowView.findViewById(R.id.txtVessel);
			// Joins the vessel name and sub type, so "Alpha" and "Tanker" show as "Alpha
			// (Tanker)".
			txtValue.setText(crewServiceModel.get(position).getVessel_Name() + " (" + crewServiceModel.get(position).getVessel_Sub_Type() + ")");

			txtValue = (TextView) rowView.findViewById(R.id.txtDuration1);
			txtValue.setText(crewServiceModel.get(position).getDuration());

		}

		return rowView;

	}
}
