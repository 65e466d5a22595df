package com.obdalor.classy_move.service;

import android.content.Context;

import java.util.ArrayList;

/**
 * Lists stored global PCs: a row shows the name and the login.
 */
public class GlobalServerListAdapter extends ServerListAdapter {

	public GlobalServerListAdapter(Context context, ArrayList<Server> servers) {
		super(context, servers);
	}

	@Override
	protected String getDetail(Server server) {
		return server.getLogin();
	}
}
