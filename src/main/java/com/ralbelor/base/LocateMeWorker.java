/*
 * Tracks the user's position for registered listeners, moving through LocStatus values as updates
 * start, stop and deliver fixes. requestUpdates subscribes this object to every coarse-accuracy
 * provider, and each fix in onLocationChanged is reverse geocoded on a background AsyncTask when
 * that was asked for. The fix is then judged against the acceptable accuracy: an accepted fix is
 * stored, updates are removed and the status becomes STATUS_ACQUIRE_DONE. Network failures and a
 * lack of enabled providers end in their own statuses plus an onError call. Status reads and
 * writes share mStatusLock, and every change of status reaches listeners through onStatusChanged.
 */
package com.ralbelor.base;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ralbelor.base.util.NetworkHelper;
import com.ralbelor.base.util.StringUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Worker class which runs in background to obtain the location of the user.
 * Client of this classes need to register themselves under this class so they can
 * obtain status of location updates.
 *
 */
public class LocateMeWorker implements LocationListener 
{
	
	public enum Error{
		ERROR_TYPE_CANNOT_REVERSE_GEOCODE, ERROR_TYPE_CANNOT_GEOCODE, ERROR_TYPE_PROVIDERS_DISABLED, 
		ERROR_TYPE_NETWORK_ERROR, ERROR_TYPE_INVALID_LOCATION,
	}
	
	public enum LocStatus {
		STATUS_IDLE,
		STATUS_NET_DISCONNECTED,
	    STATUS_PROV_DISABLED,
	    STATUS_ACQUIRING,
	    STATUS_ACQUIRE_DONE,
	    STATUS_PAUSED,
	}
	
	/**
	 * notifyError calls onError but ignores the boolean it returns.
	 */
	public static interface LocateMeListener
	{

		/**
		 * There were errors in acquiring location.
		 * @return true if state was successfully changed into a new state
		 */
		boolean onError(Error errorType, Throwable t);

		/**
		 * When there's a status changes, this callback will be called
		 */
		void onStatusChanged();

	}
	private static final String LOG_TAG = "LocateMeWorker";
	protected Context mContext;
	private LocationManager mLocationManager;
	private ZlLocation mLocation;
	/**
	 * Accuracy limit in metres, compared with Location.getAccuracy; zero or less accepts any fix.
	 */
	private int mAcceptableAccuracy;
	/**
	 * Copy-on-write list, so a listener may register or remove itself from inside a callback
	 * without breaking the iteration in progress.
	 */
	private CopyOnWriteArrayList<LocateMeListener> mListenerList = new CopyOnWriteArrayList<LocateMeListener>();
	private LocationHelper mLocationHelper;
	private boolean mToReverseGeocode;
	private LocStatus mStatus = 	LocStatus.STATUS_IDLE;
	private Object mStatusLock = new Object();

	/**
	 * toReverseGeocode makes a network connection a requirement for starting updates and turns
	 * every fix into an address lookup.
	 */
	public LocateMeWorker(Context ctx, int desiredAccuracy, boolean toReverseGeocode)
	{
		this.mContext = ctx;
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		mAcceptableAccuracy = desiredAccuracy;
		mToReverseGeocode = toReverseGeocode;
		mLocationHelper = new LocationHelper(ctx);
	}

    public void startUpdates() {
    	debug("startUpdates");
        // A second start while already acquiring is ignored, so the provider subscriptions are not
        // rebuilt.
        if (this.getStatus() == LocStatus.STATUS_ACQUIRING) {
        	debug("already acquiring location. New request ignored");
    		return;
    	}

        requestUpdates();
    }
    
    private void requestUpdates()
    {
        debug("requestUpdates");
        if (NetworkHelper.isConnectedToNetwork(mContext)) {
            debug("connected to the network");
        } else {
            debug("NOT connected to the network");
        }

        // Reverse geocoding needs the network, so without a connection no providers are subscribed
        // and listeners get STATUS_NET_DISCONNECTED plus a network error.
        if (mToReverseGeocode &&  NetworkHelper.isConnectedToNetwork(mContext) == false) {
            debug("not connected to network and needs to reverse geocode!");
            setStatus(LocStatus.STATUS_NET_DISCONNECTED);
            notifyError(Error.ERROR_TYPE_NETWORK_ERROR, null);
            return;
        }
        // Removing first keeps this listener from being registered twice when updates are
        // requested again.
        mLocationManager.removeUpdates(this);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // With enabledOnly false, disabled providers are subscribed too, so they start delivering
        // fixes, and firing onProviderEnabled, once the user turns them on.
        List<String> providers_all = mLocationManager.getProviders(criteria, false);
        Iterator<String> itr = providers_all.iterator();
        while (itr.hasNext())
            mLocationManager.requestLocationUpdates(itr.next(), 0, 0, this);

        List<String> providers_enabled = mLocationManager.getProviders(criteria, true);

        // The subscriptions stay in place even when no provider is enabled; onProviderEnabled
        // later moves the status from STATUS_PROV_DISABLED back to STATUS_ACQUIRING.
        if (providers_enabled == null || providers_enabled.size() <= 0) {
        	setStatus(LocStatus.STATUS_PROV_DISABLED);
        	notifyError(Error.ERROR_TYPE_PROVIDERS_DISABLED, null);
        } else {
        	setStatus(LocStatus.STATUS_ACQUIRING);
        }
    }

    public void stopUpdates() {
    	debug("stopUpdates");
    	mLocationManager.removeUpdates(this);
    	setStatus(LocStatus.STATUS_IDLE);
    }
    
    public LocStatus getStatus(){
    	synchronized(mStatusLock){
    		return this.mStatus;
    	}
    }
    
    private void notifyStatusChanged(){
    	Iterator<LocateMeListener> itr = mListenerList.iterator();
    	while(itr.hasNext()){
    		itr.next().onStatusChanged();
    	}
    }
    
    public void registerListener(LocateMeListener listener)
	{
    	// Null and duplicate listeners are ignored. A new listener is told at once so it can read
    	// the current status with getStatus.
    	if(listener != null && mListenerList.contains(listener) == false){
    		debug("registerListener");
    		mListenerList.add(listener);
    		// notify listener that a status exists
    		listener.onStatusChanged();
    	}
	}

	public void removeListener(LocateMeListener listener)
	{
		if(listener != null){
			debug("removeListener");
			int i = mListenerList.indexOf(listener);
			if(i >= 0)
				mListenerList.remove(i);
		}
	}
    
	
    @Override
    public void onLocationChanged(final Location location) {
    	// Runs for every fix from any subscribed provider, so several lookups may be in flight at
    	// once.
    	debug(String.format("location obtained, provider=%s, accuracy=%f, acceptableAccuracy=%d",location.getProvider(), location.getAccuracy(), mAcceptableAccuracy));
      //reverse geocode
    	AsyncTask<Void,Void,ZlLocation> task = new AsyncTask<Void, Void, ZlLocation>(){
        	Exception mException = null;
			@Override
			protected ZlLocation doInBackground(Void... params) {
				 ZlLocation loc;
				 if (mToReverseGeocode) {
			            try {
			                loc = mLocationHelper.reverseGeocode(location);
			            } catch (IOException  e) {
			            	// network error
							mException = e;
							loc = null;
			            }
			        } else {
			        	loc = new ZlLocation(location);
			        }
				return loc;
			}

			@Override
			protected void onPostExecute(ZlLocation loc) {
				if (mException != null)
		        {

		        	if(mException instanceof IOException)
		        	{
		        		LocateMeWorker.this.setStatus(LocStatus.STATUS_NET_DISCONNECTED);
		                mLocationManager.removeUpdates(LocateMeWorker.this);
		                
		        		notifyError(Error.ERROR_TYPE_NETWORK_ERROR, mException);
		        	}
		        	else
		        	{
		        		// network error?
		        		LocateMeWorker.this.setStatus(LocStatus.STATUS_NET_DISCONNECTED);
		                mLocationManager.removeUpdates(LocateMeWorker.this);
		                
		        		// unknown, but notify people that reverse geocoding failed
		        		notifyError(Error.ERROR_TYPE_CANNOT_REVERSE_GEOCODE, mException);	        		
		        	}

		            return;
		        }
		        // A result whose text form is empty or blank means coordinates without an address,
		        // and it is reported as a network error after updates stop.
		        if(StringUtils.isNullOrEmptyOrSpace(loc.toString()))
		        {
		        	// has lat long but not reverse geocoded
		        	LocateMeWorker.this.setStatus(LocStatus.STATUS_NET_DISCONNECTED);
		            mLocationManager.removeUpdates(LocateMeWorker.this);
		            notifyError(Error.ERROR_TYPE_NETWORK_ERROR, null);
		        }
		        else
		        {
		        	float accuracy = location.getAccuracy();
		        	// Example with a limit of 100: accuracy 50 is accepted, while 150 is rejected
		        	// and updates keep running. An accuracy of 0, meaning none is known, is
		        	// rejected unless the limit is 0 or less.
		        	boolean acceptable = 
		        		mAcceptableAccuracy <= 0 || (accuracy <= mAcceptableAccuracy && accuracy > 0);
		        	
		        	if(acceptable){
		        		// stop listening
			            mLocationManager.removeUpdates(LocateMeWorker.this);
		        		mLocation = loc;
		        		setStatus(LocStatus.STATUS_ACQUIRE_DONE);
		        	}
		        }
		      }};
		      task.execute();
	}

	/**
	 * Stays null until a fix is accepted; the value is not cleared by stopUpdates.
	 */
	public ZlLocation getLocation() {
		return mLocation;
	}

	@Override
	public void onProviderDisabled(String provider) {
		debug("onProviderDisabled() from "+provider);

		// Only while acquiring: if no enabled coarse provider remains, the worker falls to
		// STATUS_PROV_DISABLED.
		if (getStatus() == LocStatus.STATUS_ACQUIRING) {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			List<String> providers_enabled = mLocationManager.getProviders(criteria, true);
			if (providers_enabled == null || providers_enabled.size() <= 0) {
				this.setStatus(LocStatus.STATUS_PROV_DISABLED);
				notifyError(Error.ERROR_TYPE_PROVIDERS_DISABLED, null);
			}
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		debug("onProviderEnabled() from "+provider);
		
		// Only leaves STATUS_PROV_DISABLED. The subscriptions made in requestUpdates are still
		// active, so fixes can now arrive.
		if(getStatus() == LocStatus.STATUS_PROV_DISABLED)
		{
			 Criteria criteria = new Criteria();
	         criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	         List<String> providers_enabled = mLocationManager.getProviders(criteria, true);
	         if (providers_enabled != null && providers_enabled.size() > 0) {
	        	 this.setStatus(LocStatus.STATUS_ACQUIRING);
	         }
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		debug("onStatusChanged() from "+ provider +"status is " + status);
		debug("do nothing");
	}	
	
	private void setStatus(LocStatus s){
		// A repeated status produces no notification. Listeners are called outside the lock.
		if(this.getStatus() == s) return;
		
		synchronized(mStatusLock){	
			mStatus = s;
		}
		notifyStatusChanged();
	}
	
	private void notifyError(Error errorType, Throwable e){
		debug("notifyError");
		Iterator<LocateMeListener> itr = mListenerList.iterator();
		while(itr.hasNext()){
			itr.next().onError(errorType, e);
		}
	}
	private void debug(String s){
	}
}
