/*
 * Backs a list view whose rows pair each string in fields with an icon chosen from a parallel
 * status list: a tick when the status at that position is Y in any case, otherwise an exclamation
 * mark. The field list is fixed at construction, while the status list arrives later through
 * DataRefresh, which also asks the list to redraw.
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

public class AnnexureCustomAdapter extends BaseAdapter{

	private Context context;
    private ArrayList<String> fields,status;
    public AnnexureCustomAdapter(Context context,ArrayList<String> fields) {
		this.context=context;
		this.fields=fields;
	}


	@Override
	public int getCount() {
		if (fields.size()>0) {
			return fields.size();
		}
		else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return fields.get(position);
	}

	@Override
	public long getItemId(int position) {
		if (fields.size()>0) {
			return 0;
		}
		else {
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Rows are recycled: a new row is inflated only when the list offers no old view to reuse.
		if (convertView==null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(R.layout.annexure_field_row, parent, false);
		}
		
		 TextView textView = (TextView) convertView.findViewById(R.id.fields);
		 
         
         ImageView imageView = (ImageView) convertView.findViewById(R.id.status);
         textView.setText(fields.get(position));
         // Needs DataRefresh to have supplied a status list with an entry for this position; any
         // value other than Y, such as N, shows the exclamation icon.
         if (status.get(position).equalsIgnoreCase("Y")) {
        	 imageView.setImageResource(R.drawable.trueicon);
         }
         else {
        	 imageView.setImageResource(R.drawable.exclamation);
		}
         
		return convertView;
	}


	public void DataRefresh(ArrayList<String> status) {
		this.status=status;
		 notifyDataSetChanged();
	}

}
