/*
 * Shows two lists of servers, the ones stored on the device and the global ones, both read from
 * the hosting ClassyMoveFragmentActivity, and lets the user edit or delete an entry through a
 * long-press context menu. onCreateView ties a checkbox to an integer preference and fills each
 * list with its adapter, registering the list for a context menu. onCreateContextMenu records in
 * globalOptions which list was pressed, and onContextItemSelected reads that flag to pick the
 * list, so the two must run in that order. Edits go through dialogs that write the new values into
 * both the activity's list entry and the adapter's item at the same position.
 */
package com.obdalor.classy_move.visual;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdalor.classy_move.R;
import com.obdalor.classy_move.service.GlobalServerListAdapter;
import com.obdalor.classy_move.service.ServerListAdapter;

@SuppressLint("ValidFragment")
public class ServerListFragment extends Fragment {
	/**
	 * The hosting activity and the source of both server lists; it is set in onCreateView, so it
	 * is null before the view is created.
	 */
	ClassyMoveFragmentActivity activityCommunicator;
	Context context;
	ServerListAdapter adapter;
	GlobalServerListAdapter adapterGlobal;
	View view;
	ListView list;
	ListView listGlobal;
	/**
	 * Starts at 1, but onCreateView always overwrites it from preferences, using 0 when the key is
	 * missing.
	 */
	int global = 1;
	int custom =1;
	/**
	 * Set when a context menu opens and read when one of its items is chosen, to tell which list
	 * the menu belongs to.
	 */
	boolean globalOptions = false;
	SharedPreferences mSettings;
	 public static final String APP_PREFERENCES = "mysettings";
	    public static final String APP_PREFERENCES_GLOBAL = "GLOBAl";
	    private SharedPreferences.Editor editor;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// Throws ClassCastException unless the hosting activity is a ClassyMoveFragmentActivity.
		activityCommunicator = (ClassyMoveFragmentActivity) context;
		view = inflater.inflate(R.layout.server_list, container, false);
		CheckBox cbGlobal = (CheckBox) view.findViewById(R.id.cbGlobal);
		mSettings = getActivity().getSharedPreferences(
				APP_PREFERENCES, Context.MODE_PRIVATE);
		// A missing key counts as 0, so on first run the checkbox starts unchecked; only a stored
		// value of 1 checks it.
		if (mSettings.contains(APP_PREFERENCES_GLOBAL)) {
	        global = mSettings.getInt(APP_PREFERENCES_GLOBAL, 0);
		}else{
			global = 0;}
		if (global == 1)
			cbGlobal.setChecked(true);
		else
			cbGlobal.setChecked(false);
		
		cbGlobal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				// Writes only the preference, as 1 for checked and 0 for unchecked; the global
				// field keeps the value read when the view was created. commit writes
				// synchronously before returning.
				mSettings = getActivity().getSharedPreferences(
						APP_PREFERENCES, Context.MODE_PRIVATE);
				editor = mSettings.edit();
				if (checked)
					editor.putInt(APP_PREFERENCES_GLOBAL, 1);
				else
					editor.putInt(APP_PREFERENCES_GLOBAL, 0);
				editor.commit();

			}

		});
		
		list = (ListView) view.findViewById(R.id.listServers);
		// Both lists are filled from the activity's fields each time the view is created, so they
		// reflect its current lists.
		fillServerList(list);
		listGlobal = (ListView) view.findViewById(R.id.listGlobalServers);
		fillServerListGlobal(listGlobal);
		return view;
	}

	// Заполнение списка серверов в случае записи их на устройстве 
	private void fillServerListGlobal(View container) {
		// A null list takes case 0 and leaves the ListView with no adapter and no context menu;
		// any non-null list, even an empty one, takes case 1.
		switch (activityCommunicator.globalServers != null ? 1 : 0) {
		case 0:						
			TextView tvMessage = new TextView(activityCommunicator);
			tvMessage.setText(getResources().getString(
					R.string.no_stored_global_servers));
			tvMessage.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					return false;
				}
			});
			break;
		case 1:
			adapterGlobal = new GlobalServerListAdapter(activityCommunicator,
					activityCommunicator.globalServers);
			((ListView) container).setAdapter(adapterGlobal);
			// Without this registration, long-pressing a row would open no context menu.
			registerForContextMenu((ListView) container);

			break;
		}

	}
	
	// Заполнение списка серверов в случае записи их на устройстве 
		private void fillServerList(View container) {
			// Same branching as fillServerListGlobal, applied to storedServers and the
			// ServerListAdapter.
			switch (activityCommunicator.storedServers != null ? 1 : 0) {
			case 0:						
				TextView tvMessage = new TextView(activityCommunicator);
				tvMessage.setText(getResources().getString(
						R.string.no_stored_global_servers));
				tvMessage.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						return false;
					}
				});
				break;
			case 1:
				adapter = new ServerListAdapter(activityCommunicator,
						activityCommunicator.storedServers);
				((ListView) container).setAdapter(adapter);
				registerForContextMenu((ListView) container);

				break;
			}

		}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Both lists get the same items, whose ids are their indexes in the menu_servers array;
		// only the flag set here differs.
		if (v.getId() == R.id.listServers) {
			globalOptions = false;
			menu.setHeaderTitle(getString(R.string.server_dialog));
			String[] menuItems = getResources().getStringArray(R.array.menu_servers);
			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
		if (v.getId() == R.id.listGlobalServers) {
			globalOptions = true;
			menu.setHeaderTitle(getString(R.string.server_dialog));
			String[] menuItems = getResources().getStringArray(R.array.menu_servers);
			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		// The cast holds because only the two ListViews are registered for context menus;
		// info.position is the pressed row. For example, long-pressing the fourth row of
		// listGlobalServers and choosing id 1 sets globalOptions to true and removes index 3 from
		// globalServers and from adapterGlobal.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		if (globalOptions) {
			// Id 0 opens the edit dialog and id 1 deletes the row; any other id does nothing, yet
			// the item is still reported as handled.
			switch (item.getItemId()) {
			case 0:
				openDialogGlobal(info.position);
				break;
			case 1:
				activityCommunicator.globalServers.remove(info.position);
				adapterGlobal.remove(info.position);
				adapterGlobal.notifyDataSetChanged();
				break;
			}
		} else {
			switch (item.getItemId()) {
			case 0:
				openDialog(info.position);
				break;
			case 1:
				activityCommunicator.storedServers.remove(info.position);
				adapter.remove(info.position);
				adapter.notifyDataSetChanged();

				break;
			}

		}
		// Returning true tells the framework the selection was handled here.
		return true;
	}

	/**
	 * Builds a vertical form of name, login and password fields, filled in from the adapter's item
	 * at position. OK copies the field texts into the activity's list entry and the adapter's item
	 * at the same index, then refreshes the list; Cancel closes the dialog with no change.
	 */
	public void openDialogGlobal(final int position) {

		AlertDialog.Builder editalert = new AlertDialog.Builder(activityCommunicator);

		final EditText etLogin = new EditText(activityCommunicator);
		final EditText etPassword = new EditText(activityCommunicator);
		final EditText etName = new EditText(activityCommunicator);
		LinearLayout lnr = new LinearLayout(activityCommunicator);
		final TextView tvLogin = new TextView(activityCommunicator);
		final TextView tvPassword = new TextView(activityCommunicator);
		final TextView tvName = new TextView(activityCommunicator);
		tvLogin.setText(getResources().getString(R.string.login));
		tvPassword.setText(getResources().getString(R.string.password));
		tvName.setText(getResources().getString(R.string.name));

		// One parameter object is shared by all the fields and the container, so each fills its
		// parent on both axes.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		etLogin.setLayoutParams(lp);
		etPassword.setLayoutParams(lp);
		etName.setLayoutParams(lp);

		etLogin.setText(adapterGlobal.getItem(position).getLogin());
		etPassword.setText(adapterGlobal.getItem(position).getPassword());
		etName.setText(adapterGlobal.getItem(position).getName());

		lnr.setLayoutParams(lp);
		lnr.setOrientation(LinearLayout.VERTICAL);

		// The order of these calls sets the on-screen order: each label sits directly above its
		// field.
		lnr.addView(tvName);
		lnr.addView(etName);
		lnr.addView(tvLogin);
		lnr.addView(etLogin);
		lnr.addView(tvPassword);
		lnr.addView(etPassword);

		editalert.setView(lnr);
		editalert.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface,
							int whichButton) {

						activityCommunicator.globalServers.get(position)
								.setName(etName.getText().toString());
						activityCommunicator.globalServers.get(position)
								.setLogin(etLogin.getText().toString());
						activityCommunicator.globalServers.get(position)
								.setPassword(etPassword.getText().toString());
						adapterGlobal
								.getItem(position)
								.setName(etName.getText().toString());
						adapterGlobal.getItem(position).setLogin(
								etLogin.getText().toString());
						adapterGlobal.getItem(position).setPassword(
								etPassword.getText().toString());
						adapterGlobal.notifyDataSetChanged();

					}
				});

		editalert.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		editalert.show();

	}

	/**
	 * Builds the same kind of form as openDialogGlobal, with only login and password fields,
	 * acting on storedServers and the ServerListAdapter instead.
	 */
	public void openDialog(final int position) {

		AlertDialog.Builder editalert = new AlertDialog.Builder(activityCommunicator);

		final EditText etLogin = new EditText(activityCommunicator);
		final EditText etPassword = new EditText(activityCommunicator);
		LinearLayout lnr = new LinearLayout(activityCommunicator);
		final TextView tvLogin = new TextView(activityCommunicator);
		final TextView tvPassword = new TextView(activityCommunicator);
		tvLogin.setText(getResources().getString(R.string.login));
		tvPassword.setText(getResources().getString(R.string.password));

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		etLogin.setLayoutParams(lp);
		etPassword.setLayoutParams(lp);

		etLogin.setText(adapter.getItem(position).getLogin());
		etPassword.setText(adapter.getItem(position).getPassword());

		lnr.setLayoutParams(lp);
		lnr.setOrientation(LinearLayout.VERTICAL);

		lnr.addView(tvLogin);
		lnr.addView(etLogin);
		lnr.addView(tvPassword);
		lnr.addView(etPassword);

		editalert.setView(lnr);
		editalert.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface,
							final int whichButton) {

						// position was captured when the dialog was built, so OK writes to
						// whichever entry holds that index at the moment of the click.
						activityCommunicator.storedServers.get(position)
								.setLogin(etLogin.getText().toString());
						activityCommunicator.storedServers.get(position)
								.setPassword(etPassword.getText().toString());
						adapter.getItem(position)
								.setLogin(etLogin.getText().toString());
						adapter.getItem(position).setPassword(
								etPassword.getText().toString());
					}
				});

		editalert.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							final int whichButton) {
					}
				});

		editalert.show();

	}

	/**
	 * Adds nothing to the saved state; the lists are rebuilt from the activity's fields each time
	 * onCreateView runs.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
