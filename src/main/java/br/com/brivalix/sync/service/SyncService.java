/*
 * Sends the queued sync transactions once the device reports a network connection. onCreate
 * registers a receiver for connectivity changes. On a change while online, the receiver posts each
 * queued row through Sender, deletes the rows the server accepted, and stops the service.
 * onDestroy unregisters the same receiver.
 */
package br.com.brivalix.sync.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import br.com.brivalix.model.dao.SyncDao;
import br.com.brivalix.model.entities.SyncEntity;
import br.com.brivalix.sync.manager.Sender;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class SyncService extends Service {

	private BroadcastReceiver receiver = null;
	/**
	 * Set before sending and not cleared in this class, so later broadcasts to the same instance
	 * are skipped.
	 */
	private boolean working = false;
	private SyncDao syncDao;

	private SyncDao getSyncDao() throws IOException {
		if (syncDao == null) {
			syncDao = new SyncDao(this.getApplicationContext());
		}
		return syncDao;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						ConnectivityManager.CONNECTIVITY_ACTION)) {
					// Offline broadcasts leave the service running and registered until a
					// connected one arrives.
					if (isOnline(context) && !working) {
						working = true;
						// Send the pending transactions
						try {
							List<SyncEntity> syncs = getSyncDao().getAll();
							if (syncs != null) {
								for (SyncEntity sync : syncs) {
									JSONObject response = Sender.send(sync
											.getJson());
									// A row is removed only when the response status is "SUCC",
									// ignoring case. Other rows, and those with no answer, stay
									// queued for the next run.
									if (response != null && response.has("status")
											&& response.getString("status")
													.equalsIgnoreCase("SUCC")) {
										getSyncDao().removerSync(sync);
									}
								}
							}
						} catch (Exception e) {
							// One failure ends the loop, and rows not yet sent stay queued.
							Log.e(SyncService.class.toString(), e.getMessage());
						}
						// Stop the service
						stopSelf();
					}
				}
			}
		};
		// Create the filter
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Register the receiver
		registerReceiver(receiver, filter);
	}

	/**
	 * Reports true only when an active network exists and is connected.
	 */
	private boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("MyService", "OnStartCommand");
		// Asks the system to recreate the service if it is killed, which registers the receiver
		// again in onCreate.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("MyService", "onDestroy");
		unregisterReceiver(receiver);
	}
}
