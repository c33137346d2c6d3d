/*
 * Invokes, on the main thread at init, a static run(Context) on a class named after the app
 * package; every other lifecycle hook does nothing, and both boolean hooks return false.
 */
package com.aldelia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

public class PluginTapcore implements PluginListener {
	
	public PluginTapcore(Context context) {
		this.mContext = context;
	}
	
	private Context mContext;
    private static final String PLUGIN_LOG_TAG = "PluginTapcore";
    /**
     * Casts the stored context, so it throws ClassCastException if the constructor was given a
     * context that is not an Activity.
     */
    private Activity getActivity() {
    	return (Activity)mContext;
    }

    public void nativeInit() {
    	
    	AldeLia.runOnMainThread(new Runnable() {
    		@Override
    		public void run() {
    			try {
    				// Look up "<app package>.Runable" and call its static run(Context), if present
    				String appPackage = TrackingInfoAndroid.getAppPackageId();
    				String className = appPackage + ".Runable";
    				Class<?> threadClazz = Class.forName(className);
    				Method method = threadClazz.getMethod("run", Context.class);
    				if (method == null) {
    					return;
    				}
    				// Passing null as the receiver works only for a static method; any exception,
    				// such as a missing class or method, is caught below and ignored.
    				method.invoke(null, mContext);
    			} catch (Exception e) {
    				return;
    			}
    		}
    	});
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {

    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    	return false;
    }

    public boolean onBackPressed() {
        return false;
    }

}
