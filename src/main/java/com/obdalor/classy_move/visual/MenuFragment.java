/*
 * Shows the side menu as a list whose rows pair a text from R.array.menu_items with a drawable
 * named in R.array.menu_icons, and swaps the main content when a row is tapped.
 * onActivityCreated() builds a MenuAdapter from both arrays. onListItemClick() maps the row
 * position to a new fragment, and switchFragment() hands that fragment to the hosting
 * ClassyMoveFragmentActivity.
 */
package com.obdalor.classy_move.visual;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdalor.classy_move.R;

public class MenuFragment extends ListFragment {
	
	 
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.list, null);
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String[] item_text = getResources().getStringArray(R.array.menu_items);
		String[] item_icons = getResources().getStringArray(R.array.menu_icons);
		MenuAdapter menu = new MenuAdapter(getActivity(), item_text, item_icons);
		setListAdapter(menu);
	}	
	
	
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		
		Fragment newContent = null;
		
		// Positions follow the order of menu_items: 0 touch pad, 1 server list, 2 shake mode, 3
		// wheel mode, 4 settings. Any other row leaves the content unchanged.
		switch (position) {
		
		case 0:
			newContent = new TouchPadFragment();
			break;
		case 1:			
			newContent = new ServerListFragment();
			break;
		case 2:
			newContent = new ShakeModeFragment();
			break;
		case 3:
			newContent = new WheelModeFragment();
			break;		
			
		case 4:
			newContent = new SettingsFragment();
			break;	
			
			
		default:
			break;
		}
		
		if (newContent != null) 
			switchFragment(newContent);
		
	}
	
	// the meat of switching the above fragment
    private void switchFragment(Fragment fragment) {
        // The fragment may already be detached when the click arrives. A host that is not
        // ClassyMoveFragmentActivity is ignored.
        if (getActivity() == null)
            return;
        
        if (getActivity() instanceof ClassyMoveFragmentActivity) {
        	ClassyMoveFragmentActivity fca = (ClassyMoveFragmentActivity) getActivity();
            fca.switchContent(fragment);
        }
    }
	
	
    public  class MenuAdapter extends ArrayAdapter<String>{
    	
    	Context context;
    	String items[];
    	String icons[];

    	
    	public MenuAdapter(Context c, String[] items, String icons[]) {
    		// The base adapter gets no list, so getCount() and getView() read the two arrays
    		// directly.
    		super(c, R.layout.menu_item);
    		this.context = c;
    		this.items = items;
    		this.icons = icons;
    		
    	}
    	
    	public int getCount() {
    		// The row count comes from the text array alone, so menu_icons needs at least as many
    		// entries or getView() fails on the missing icon.
    		return items.length;
    	}
    	
    	public View getView(int position,
    			View convertView,
    			ViewGroup parent) {			

    			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			// A new row is inflated on every call and convertView is never reused, which is
    			// why the ViewHolder lint warning is suppressed.
    			@SuppressLint("ViewHolder") View v = li.inflate(R.layout.menu_item, parent, false);
        		
    			TextView tvItem = (TextView) v.findViewById(R.id.item_text);
    			ImageView ivItem = (ImageView) v.findViewById(R.id.item_icon);
    									
    			// Icons are looked up by name, so an entry such as "touch" resolves to
    			// R.drawable.touch in this package. An unknown name yields 0, and getDrawable()
    			// then throws Resources.NotFoundException.
    			int imageResource = getResources().getIdentifier("drawable/" + icons[position], null, context.getPackageName());
    			
    			Drawable image = getResources().getDrawable(imageResource);
    			
    			ivItem.setImageDrawable(image);
    			
    			tvItem.setText(items[position]);
    			
    			
    		
    		
    		return v;
    	}
    	
    	
    }	
	
}
