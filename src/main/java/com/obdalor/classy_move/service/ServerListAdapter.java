/*
 * An ArrayAdapter that draws a two-line row for each Server. Subclasses override getDetail to
 * change the second line.
 */
package com.obdalor.classy_move.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists stored PCs over its own copy of the list: a row shows the name and the address.
 */
public class ServerListAdapter extends ArrayAdapter<Server> {

	public ServerListAdapter(Context context, ArrayList<Server> servers) {
		// Because the adapter works on a copy, adds and removes through it leave the caller's
		// ArrayList unchanged.
		super(context, android.R.layout.simple_list_item_2, new ArrayList<Server>(servers));
	}

	public void remove(int position) {
		// Removes by equality. Server does not override equals, so this matches the very object at
		// that index.
		remove(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getName());
		((TextView) row.findViewById(android.R.id.text2)).setText(getDetail(getItem(position)));
		return row;
	}

	protected String getDetail(Server server) {
		return server.getIpAdress();
	}
}
