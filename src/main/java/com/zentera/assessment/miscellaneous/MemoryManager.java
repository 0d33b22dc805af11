/*
 * Application subclass that fetches the shared SQLite helper at process start and requests garbage
 * collection on low-memory callbacks.
 */
package com.zentera.assessment.miscellaneous;

import android.app.Application;

import com.zentera.assessment.database.SqliteDbhelper;

public class MemoryManager extends Application{
	
	SqliteDbhelper db;
	
	public void onCreate() {
		super.onCreate();
		db = SqliteDbhelper.getInstance(getApplicationContext());
	}
	
	public void onLowMemory() {
		super.onLowMemory();
		
		Runtime.getRuntime().gc();
	}

}
