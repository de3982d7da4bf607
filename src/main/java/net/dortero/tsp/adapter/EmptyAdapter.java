/*
 * Single-row ArrayAdapter that shows the msg_no_yet text in the part_item_empty layout, for lists
 * with nothing to show.
 */
package net.dortero.tsp.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import net.dortero.tsp.R;

public class EmptyAdapter extends ArrayAdapter<String> {

	/**
	 * 构造函数
	 * 
	 */
	public EmptyAdapter(Context context) {
		this(context, R.layout.part_item_empty);
	}

	/**
	 * Without a text view id, ArrayAdapter needs the layout's root to be a TextView.
	 */
	private EmptyAdapter(Context context, int resource) {
		super(context, resource, new String[] { context.getString(R.string.msg_no_yet) });
	}

}
