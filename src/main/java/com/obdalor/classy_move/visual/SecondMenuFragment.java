/*
 * Shows a remote-control panel in which each control sends one text command over the shared TCP
 * client in ClassyMoveFragmentActivity.mTcpClient. The controls are a rotary knob for volume and
 * mute, media buttons, lock and shutdown. onCreateView() inflates the layout and wires every
 * listener. Each handler checks the client for null, so presses made before a client exists are
 * dropped. The shutdown button opens a ShutdownDialog that is given this fragment, and
 * shutdownPC() sends "halt".
 */
package com.obdalor.classy_move.visual;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.obdalor.classy_move.R;
import com.obdalor.classy_move.service.RotaryKnobView;
import com.obdalor.classy_move.service.ShutdownDialog;

public class SecondMenuFragment extends Fragment {
	
	ClassyMoveFragmentActivity activityCommunicator;
	Context context;
	/**
	 * Static, so other classes can reach the knob without a fragment reference. It points at the
	 * view from the latest onCreateView().
	 */
	public static RotaryKnobView jogView;
	
	@Override
	public void onResume() {
		super.onResume(); 	
		
		
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		context = getActivity();
		// The cast requires the host to be ClassyMoveFragmentActivity; any other host throws
		// ClassCastException here.
		activityCommunicator = (ClassyMoveFragmentActivity) context;			
	    
		View rowView = inflater.inflate(R.layout.second_menu_new, null);
		
		
		jogView = (RotaryKnobView)rowView.findViewById(R.id.jogView);
		jogView.setKnobListener(new RotaryKnobView.RotaryKnobListener() {
		    public void onKnobChanged(int arg) {
		    	System.out.println("arg " + arg);
		    	
		    	// Only the sign of arg matters. A negative value sends "vol;d;c", and zero or a
		    	// positive value sends "vol;u;c", one command per callback whatever the size of
		    	// the turn.
		    	if(arg < 0){
		    		System.out.println("MINUS");
		    	
		    		if (ClassyMoveFragmentActivity.mTcpClient != null) {
		  	          ClassyMoveFragmentActivity.mTcpClient.sendMessage("vol;d;c");  	          
		  	        }   	
		    	}
		    	else{
		    		System.out.println("PLUS");
		    		
		    		if (ClassyMoveFragmentActivity.mTcpClient != null) {
			  	          ClassyMoveFragmentActivity.mTcpClient.sendMessage("vol;u;c");  	          
			  	        }
		    	}
		    }
		}, getActivity());
		
		jogView.setClickMuteListener(new RotaryKnobView.RotaryClickListener() {
		    @Override
		    public void onClick(boolean mute) {
		
		    	// The mute flag is not consulted: every click sends the same "mute" command.
		    	if (ClassyMoveFragmentActivity.mTcpClient != null) {
		          ClassyMoveFragmentActivity.mTcpClient.sendMessage("mute");  	          
		        }    
		    }
		});
		
		
		// Each button below follows one pattern: find the button by id, then on click send a fixed
		// one-word command if the client exists.
		ImageButton ibNext = (ImageButton) rowView.findViewById(R.id.ibNext);	
		ibNext.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				
				//send next	
				
		    	if (ClassyMoveFragmentActivity.mTcpClient != null) {
			          ClassyMoveFragmentActivity.mTcpClient.sendMessage("next");  	          
			        }				
			}
		});		
		
		

		ImageButton ibPrev = (ImageButton) rowView.findViewById(R.id.ibPrev);	
		ibPrev.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				
				//send prev
		    	if (ClassyMoveFragmentActivity.mTcpClient != null) {
			          ClassyMoveFragmentActivity.mTcpClient.sendMessage("prev");  	          
			        }	
			}
		});	
		
		
		ImageButton ibPlay = (ImageButton) rowView.findViewById(R.id.ibPlay);	
		ibPlay.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				//send play pause

		    	if (ClassyMoveFragmentActivity.mTcpClient != null) {
			          ClassyMoveFragmentActivity.mTcpClient.sendMessage("playpause");  	          
			        }
			}
		});	

		ImageButton ibStop = (ImageButton) rowView.findViewById(R.id.ibStop);	
		ibStop.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				
				//send stop

				if (ClassyMoveFragmentActivity.mTcpClient != null) {
					ClassyMoveFragmentActivity.mTcpClient.sendMessage("stop");
				}
			}
		});			
		
		
		
		ImageButton ibShutdown = (ImageButton) rowView.findViewById(R.id.ibShutdown);	
		ibShutdown.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				//ask for confirmation before shutting down
                ShutdownDialog dialog = new ShutdownDialog(activityCommunicator, SecondMenuFragment.this);
                dialog.show();
				
			}
		});				
		
		ImageButton ibLock = (ImageButton) rowView.findViewById(R.id.ibLock);	
		ibLock.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			
				//send lock			
				
		    	if (ClassyMoveFragmentActivity.mTcpClient != null) {
			          ClassyMoveFragmentActivity.mTcpClient.sendMessage("lock");  	          
			        }
			}
		});
		
		return rowView;
	}
	
	/**
	 * Nothing in this class calls this method, so it runs only from code that holds the fragment.
	 * Like the other commands, it does nothing while mTcpClient is null.
	 */
	public void shutdownPC() {

        if (ClassyMoveFragmentActivity.mTcpClient != null) {
            ClassyMoveFragmentActivity.mTcpClient.sendMessage("halt");
        }

    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);		
		
	}	
	

}
