/*
 * Backs a candidate list where each row shows an enrollment number, a name, and icons for theory
 * and practical status. The five lists run in parallel by position, and the row count comes from
 * candidateId alone, so the others must be at least as long. updatelistview replaces both status
 * lists and asks the list to redraw.
 */
package com.zentera.assessment.miscellaneous;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentera.assessment.R;

import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter {
	private Context acontext;
	private ArrayList<String> candidateId, name, theoryStatus, pracStatus,enrollmentnumber;

	public CustomAdapter(Context acontext, ArrayList<String> candidateId,
			ArrayList<String> name, ArrayList<String> theoryStatus,
			ArrayList<String> pracStatus, ArrayList<String> enrollmentnumber) {

		this.acontext = acontext;
		this.candidateId = candidateId;
		this.name = name;
		this.theoryStatus = theoryStatus;
		this.pracStatus = pracStatus;
		this.enrollmentnumber=enrollmentnumber;
	}

	@Override
	public int getCount() {
		return candidateId.size();
	}

	@Override
	public Object getItem(int position) {
		return candidateId.get(position);
	}

	public class Holder {
		TextView txt_candidateId, txt_name;
		ImageView img_theoryStatus, img_pracStatus;
	}

	public void updatelistview(ArrayList<String> theory,
			ArrayList<String> prac) {

		// Clearing empties the list object the caller passed in at construction, and if that same
		// object is passed back as theory, the rows have no theory entries.
		this.theoryStatus.clear();
		this.theoryStatus = theory;
		this.pracStatus = prac;
		notifyDataSetChanged();
	}

	public View getView(int position, View child, ViewGroup parent) {

		// A fresh row is inflated on every call and child is never reused, so Holder only groups
		// the views and is not stored on the row.
		Holder holder = new Holder();
		View rowView;
		rowView = null;
		LayoutInflater inflater = (LayoutInflater) acontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		rowView = inflater.inflate(R.layout.list_item, parent, false);
		holder.txt_candidateId = (TextView) rowView
				.findViewById(R.id.candidateID);
		holder.txt_name = (TextView) rowView.findViewById(R.id.name);
		holder.img_theoryStatus = (ImageView) rowView
				.findViewById(R.id.TheoryStatus);
		holder.img_pracStatus = (ImageView) rowView
				.findViewById(R.id.PracStatus);

		// The candidateID view shows the enrollment number, not the candidateId entry.
		holder.txt_candidateId.setText(enrollmentnumber.get(position));
		holder.txt_name.setText(name.get(position));
		String theory=theoryStatus.get(position),pract=pracStatus.get(position);
		
		// A value other than N or Y sets no image, so the icon keeps the layout's default.
		if (theory.equalsIgnoreCase("N")) {
			holder.img_theoryStatus.setImageResource(R.drawable.falseicon);
		}
		else if (theory.equalsIgnoreCase("Y")) {
			holder.img_theoryStatus.setImageResource(R.drawable.trueicon);
		}
		if (pract.equalsIgnoreCase("N")) {
			holder.img_pracStatus.setImageResource(R.drawable.falseicon);
		}
		else if (pract.equalsIgnoreCase("Y")) {
			holder.img_pracStatus.setImageResource(R.drawable.trueicon);
		}
		

		return rowView;
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

}
