/*
 * Receives battery broadcasts and shows a low-battery alert when the reported level is exactly 30,
 * 15, 10 or 5 percent and the device is not on AC, USB or, above Jelly Bean, wireless power.
 * checkTime holds the minute-of-hour of the last alert, and a repeat needs the current
 * minute-of-hour to exceed it by at least 3. The alert is posted through a Handler made on the
 * thread that calls showAlertDialog, using the context from the latest broadcast.
 */
package com.zentera.assessment.miscellaneous;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

public class BatteryLevelListner extends BroadcastReceiver {
	/**
	 * checkTime stays 0 until the first alert, and an alert at minute 0 of an hour also stores 0,
	 * so both read as no earlier alert.
	 */
	private int level,checkTime=0;
	private Handler handler;
	private Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		// A broadcast without the level extra reads as 0, which matches no case below.
		level = intent.getIntExtra("level", 0);
		switch(level)
		{
		case 30:
			// Example: an alert at minute 40 stores 40, and at minute 43 the gap is 3, so it shows
			// again; values wrap at 60, so after minute 58 a reading at minute 2 gives 2 - 58 =
			// -56 and shows nothing.
			if (checkTime==0) {
				
				showAlertDialog();
			}
			else if (((int) ((System.currentTimeMillis() / 60000) % 60)-checkTime)>=3) {
				showAlertDialog();
			}

		
		break;
		case 15:
			if (checkTime==0) {
				
				showAlertDialog();
			}
			else if (((int) ((System.currentTimeMillis() / 60000) % 60)-checkTime)>=3) {
				showAlertDialog();
			}

		
		break;
		case 10:
			if (checkTime==0) {
				
				showAlertDialog();
			}
			else if (((int) ((System.currentTimeMillis() / 60000) % 60)-checkTime)>=3) {
				showAlertDialog();
			}

		
		break;
		case 5:
			if (checkTime==0) {
				
				showAlertDialog();
			}
			else if (((int) (((System.currentTimeMillis() / 60000) % 60)-checkTime))>=3) {
				showAlertDialog();
			}

		
		break;
		}
		
		
	
}
	 public static boolean isPlugged(Context context) {
	        boolean isPlugged= false;
	        // With a null receiver this returns the last sticky battery broadcast without
	        // registering anything; a missing plugged extra gives -1, which counts as unplugged.
	        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
	        isPlugged= plugged== BatteryManager.BATTERY_PLUGGED_AC || plugged== BatteryManager.BATTERY_PLUGGED_USB;
	            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
	                isPlugged= isPlugged|| plugged== BatteryManager.BATTERY_PLUGGED_WIRELESS;
	        return isPlugged;
	    }

	    public void showAlertDialog(){
	    	
	    	
	        
	    	if (isPlugged(context)==false) {
	    		// Stored before the dialog is posted, so the next broadcast measures its gap from
	    		// this alert.
	    		checkTime=((int) (System.currentTimeMillis() / 60000) % 60);
	    		
	    		handler=new Handler();
	    		handler.post(new Runnable() {
					
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
			    		builder.setTitle("Battery Level "+String.valueOf(level));
			    		builder.setMessage("Battery level is considerably low, it is recommended to connect to the nearest charging port.")
			    			   .setCancelable(false)
			    		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    		           public void onClick(DialogInterface dialog, int id) {
			    		                dialog.dismiss();
			    		           }
			    		       });
			    		AlertDialog alert = builder.create();
			    		
			    		alert.show();
			    		alert.setCancelable(true);
					}
				});
	    		
	    	}

	    }

}
