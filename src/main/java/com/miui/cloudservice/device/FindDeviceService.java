/*
 * Receives remote find-device commands as service intents and checks each command's digest on a
 * background thread. If the check passes, it runs the command: it plays a looping alarm sound,
 * opens the factory-reset screen, broadcasts a lock request, or reports the location. Replies go
 * over the network when a connection is active, and otherwise over SMS when the command allows
 * automatic fallback. The service keeps two location listeners and reuses them for every request;
 * each request removes their old registrations and any pending timeout message before registering
 * again. noise() and stopNoise() share the player and the saved alarm volume, so the volume is
 * restored only through stopNoise().
 */
package com.miui.cloudservice.device;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.text.TextUtils;

import com.miui.cloudservice.R;

import java.io.IOException;

import miui.net.CloudManager;
import miui.net.exception.CloudServiceFailureException;
import miui.net.exception.NoActivateAccountException;
import miui.net.exception.OperationCancelledException;

public class FindDeviceService extends android.app.Service {
	/**
	 * Player for the alarm sound. It is set by noise() and goes back to null only in stopNoise().
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Alarm stream volume saved before noise() raises it to the maximum. The value -1 means
	 * nothing was saved, and stopNoise() then leaves the volume alone.
	 */
	private int mLastVolume = -1;

	// Stops waiting for a GPS fix once the timeout message arrives.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the GPS listener is removed here. The message is posted 60 seconds after a GPS
			// registration, and each new request clears pending messages first, so an old timeout
			// cannot cut a new wait short.
			stopRequestLocation(mGpsLocationListener);
		}
	};

	/**
	 * Listener for network-provider fixes. It is only given a message id and time, never a
	 * gateway, so a fix it gets while offline is not sent anywhere.
	 */
	private DeviceLocationListener mNetworkLocationListener = new DeviceLocationListener();

	/**
	 * Listener for GPS fixes, used by both reply paths. The SMS path also gives it the user, token
	 * and gateway it needs to reply by SMS.
	 */
	private DeviceLocationListener mGpsLocationListener = new DeviceLocationListener();

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service works only through started intents.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a null action falls through to the default return without doing
		// anything.
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				// A stop request only silences the sound and is not digest-checked.
				if ("miui.intent.action.STOP_NOISE".equals(action)) {
					stopNoise();
					return super.onStartCommand(intent, flags, startId);
				} else {
					// Any other action is treated as a command. The extras are passed on as read,
					// and a missing auto flag defaults to true, which allows SMS fallback.
					String msgId = intent
							.getStringExtra("android.intent.extra.device_msgId");
					String time = intent.getStringExtra("android.intent.extra.device_time");
					String cmd = intent.getStringExtra("android.intent.extra.device_cmd");
					String password = intent
							.getStringExtra("android.intent.extra.lock_password");
					boolean auto = intent.getBooleanExtra(
							"android.intent.extra.device_auto", true);
					String digest = intent.getStringExtra("android.intent.extra.device_digest");
					String address = intent
							.getStringExtra("android.intent.extra.from_address");
					// The digest check runs in the background and the command runs later in
					// onPostExecute on the main thread, so this method returns before the command
					// executes.
					new CheckDigestTask(this, action, msgId, time, cmd, password, auto, digest, address).execute();

					// An empty action matches none of the command branches, so if this intent
					// object is processed again, no command runs.
					intent.setAction("");

					// Asks the system to recreate the service after it is killed; such a restart
					// delivers a null intent, which takes the default path below.
					return Service.START_STICKY;
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	// Verifies the command digest against the find-device token before running the command.
	class CheckDigestTask extends AsyncTask<Void, Void, Boolean> {

		private Context mContext;
		private String mAction;
		private String mMsgId;
		private String mTime;
		private String mCmd;
		private String mPassword;
		private boolean mIsAuto;
		private String mDigest;
		private String mAddress;
		/**
		 * Find-device token fetched in doInBackground. It is reused for the lock broadcast and for
		 * SMS replies.
		 */
		private String mToken;
		/**
		 * Name of the first account of the type, set in doInBackground and used by the SMS
		 * replies.
		 */
		private String mUserId;

		public CheckDigestTask(Context context, String action, String msgId,
				String time, String cmd, String password, boolean auto, String digest,
				String address) {
			mContext = context;
			mAction = action;
			mMsgId = msgId;
			mTime = time;
			mCmd = cmd;
			mPassword = password;
			mIsAuto = auto;
			mDigest = digest;
			mAddress = address;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Only the first account of this type is used. With no account, the command is
			// rejected.
			Account[] accounts = AccountManager.get(mContext).getAccountsByType(
					"com.xiaomi");
			if (accounts.length <= 0) {
				return false;
			}
			Account account = accounts[0];
			mUserId = account.name;
			CloudManager.CloudManagerFuture<Bundle> tokenFuture = CloudManager.get(mContext)
					.getFindDeviceToken();
			try {
				// A gateway is chosen only when no reply address came with the command and no
				// network is up, because only the SMS path uses it.
				if (TextUtils.isEmpty(mAddress) && !isNetworkAvailable()) {
					mAddress = CloudManager.selectSmsGateway(mContext);
				}
				if (tokenFuture != null) {
					Bundle bundle = tokenFuture.getResult();
					if (bundle == null) {
						return false;
					}
					mToken = bundle.getString("find_device_token");
					if (!TextUtils.isEmpty(mToken)) {
						// Builds "cmd,msgId,time,[password,]token". For example, cmd "l", msgId
						// "7", time "100" and no password give "l,7,100,<token>". The password and
						// its comma are left out when the password is empty, and a null field is
						// appended as "null".
						StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append(mCmd + ",");
						stringBuilder.append(mMsgId + ",");
						stringBuilder.append(mTime + ",");
						if (!TextUtils.isEmpty(mPassword)) {
							stringBuilder.append(mPassword + ",");
						}
						stringBuilder.append(mToken);
						// The result of the digest helper with length 6 must equal the supplied
						// digest exactly; a null supplied digest never matches.
						String temp = Md5.getLastMd5Digest(stringBuilder.toString(), 6);
						return temp.equals(mDigest);
					}
				}
			} catch (IOException e) {
				// Any failure while choosing the gateway or fetching the token ends in false, so
				// the command does not run.
				e.printStackTrace();
			} catch (CloudServiceFailureException e) {
				e.printStackTrace();
			} catch (NoActivateAccountException e) {
				e.printStackTrace();
			} catch (OperationCancelledException e) {
				e.printStackTrace();
			}
			return false;
		}

		private void runCmdUseNetwork() {
			// Commands may arrive as single letters or as words; network replies use the word
			// form, so "k" becomes "lock".
			mCmd = transferSmsCmdToHttpCmd(mCmd);
			if ("miui.intent.action.NOISE".equals(mAction)) {
				noise();
				// noise() catches its own errors, so this receipt is sent whatever the playback
				// outcome.
				NetworkHelper.feedback(mContext, mMsgId, mTime, mCmd);
			} else if ("miui.intent.action.WIPE_DATA".equals(mAction)) {
				// Wipe sends no receipt.
				wipeData();
			} else if ("miui.intent.action.LOCK_DEVICE".equals(mAction)) {
				lockDevice(mPassword, mToken);
				NetworkHelper.feedback(mContext, mMsgId, mTime, mCmd);
			} else if ("miui.intent.action.REQUEST_LOCATION".equals(mAction)) {
				// Location requests reply with location reports instead of a receipt.
				requestLocationUseNetwork(mMsgId, mTime);
			}
		}

		private void runCmdUseSms() {
			// SMS replies use the single-letter form, so "location" becomes "l".
			mCmd = transferHttpCmdToSmsCmd(mCmd);
			if ("miui.intent.action.NOISE".equals(mAction)) {
				noise();
				SmsHelper.feedback(mContext, mUserId, mMsgId, mTime, mCmd, mToken,
						mAddress);
			} else if ("miui.intent.action.WIPE_DATA".equals(mAction)) {
				wipeData();
			} else if ("miui.intent.action.LOCK_DEVICE".equals(mAction)) {
				lockDevice(mPassword, mToken);
				SmsHelper.feedback(mContext, mUserId, mMsgId, mTime, mCmd, mToken,
						mAddress);
			} else if ("miui.intent.action.REQUEST_LOCATION".equals(mAction)) {
				requestLocationUseSms(mUserId, mMsgId, mTime, mToken, mAddress);
			}
		}

		/**
		 * Values that are not recognised, including null, are returned unchanged.
		 */
		private String transferSmsCmdToHttpCmd(String cmd) {
			String retCmd = cmd;
			if ("l".equals(cmd)) {
				retCmd = "location";
			} else if ("n".equals(cmd)) {
				retCmd = "noise";
			} else if ("k".equals(cmd)) {
				retCmd = "lock";
			} else if ("w".equals(cmd)) {
				retCmd = "wipe";
			}
			return retCmd;
		}

		/**
		 * The reverse mapping of transferSmsCmdToHttpCmd; values that are not recognised,
		 * including null, pass through unchanged.
		 */
		private String transferHttpCmdToSmsCmd(String cmd) {
			String retCmd = cmd;
			if ("location".equals(cmd)) {
				retCmd = "l";
			} else if ("noise".equals(cmd)) {
				retCmd = "n";
			} else if ("lock".equals(cmd)) {
				retCmd = "k";
			} else if ("wipe".equals(cmd)) {
				retCmd = "w";
			}
			return retCmd;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A failed check drops the command. Connectivity is checked again here on the main
			// thread, because it may have changed during the background work; with no network and
			// auto set to false, a verified command is still not run.
			if (result) {
				if (isNetworkAvailable()) {
					runCmdUseNetwork();
				} else if (mIsAuto) {
					runCmdUseSms();
				}
			}
		}
	}

	private void noise() {
		// Any earlier playback is stopped first so its volume is restored before it is saved
		// again; otherwise the raised volume would be saved as the one to restore.
		stopNoise();

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Saves the current alarm volume, then raises the alarm stream to its maximum.
		mLastVolume = am.getStreamVolume(AudioManager.STREAM_ALARM);
		int curAlarmVolume = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		am.setStreamVolume(AudioManager.STREAM_ALARM, curAlarmVolume, 0);

		mMediaPlayer = new MediaPlayer();
		// Setup errors are caught and ignored; the volume stays raised and the player stays set
		// until stopNoise() runs.
		try {
			if (mMediaPlayer != null) {
				AssetFileDescriptor afd = getResources().openRawResourceFd(
						R.raw.noise);
				if (afd != null) {
					mMediaPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					// The descriptor is closed once the player has taken its data source.
					afd.close();

					// Playing on the alarm stream ties the sound to the volume raised above.
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					mMediaPlayer.setVolume(1.0f, 1.0f);
					// Looping keeps the sound going until stopNoise() is called by a stop request
					// or by the error listener.
					mMediaPlayer.setLooping(true);
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(final MediaPlayer mp) {
						}
					});
					mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(final MediaPlayer mp, final int what,
								final int extra) {
							stopNoise();
							// Returning true marks the error as handled after the player is
							// released.
							return true;
						}
					});
					mMediaPlayer.prepare();
					mMediaPlayer.start();
					showStopNoiseDialog();
				}
			}
		} catch (final IllegalArgumentException e) {
		} catch (final IllegalStateException e) {
		} catch (final IOException e) {
		}
	}

	public void showStopNoiseDialog() {
		Intent intent = new Intent(this, StopNoiseActivity.class);
		// An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void stopNoise() {
		// Does nothing when no player exists, so repeated stop requests have no effect.
		if (mMediaPlayer != null) {
			if (mLastVolume != -1) {
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
						mLastVolume, 0);
			}
			try {
				// stop() can throw if the player never reached a started or prepared state;
				// release() still runs afterwards.
				mMediaPlayer.stop();
			} catch (final IllegalStateException e) {
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public void wipeData() {
		// Opens the system Settings master-clear fragment with its headers hidden and clear_all
		// set; the reset itself is left to that screen.
		Intent intent = new Intent("android.intent.action.MAIN");
		Bundle args = new Bundle();
		intent.setClassName("com.android.settings", "com.android.settings.Settings");
		intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
				"com.android.settings.MiuiMasterClear");
		intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args);
		intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE, 0);
		intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_SHORT_TITLE, 0);
		intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("clear_all", true);
		startActivity(intent);
	}

	public void lockDevice(String password, String token) {
		Intent i = new Intent("miui.intent.action.LOCK_DEVICE");
		i.putExtra("android.intent.extra.lock_password", password);
		i.putExtra("android.intent.extra.device_token", token);
		// Only receivers holding the find-device permission get the password and token.
		sendBroadcast(i, "com.miui.cloudservice.permission.FIND_DEVICE");
	}

	/**
	 * Holds the reply details for one request. The setters fill them in before registration, and
	 * the first fix removes the listener, so each registration reports once.
	 */
	class DeviceLocationListener implements LocationListener {
		private String mMsgId;
		private String mTime;
		private String mUserId;
		private String mToken;
		private String mGateway;

		public void setMsgId(final String msgId) {
			mMsgId = msgId;
		}

		public void setTime(final String time) {
			mTime = time;
		}

		public void setUserId(final String userId) {
			mUserId = userId;
		}

		public void setToken(final String token) {
			mToken = token;
		}

		public void setGateway(final String gateway) {
			mGateway = gateway;
		}

		@Override
		public void onLocationChanged(Location location) {
			// Unregisters itself on the first fix so only one report is sent for each
			// registration.
			stopRequestLocation(this);
			// The reply route is chosen when the fix arrives, not when it was requested.
			if (isNetworkAvailable()) {
				NetworkHelper.reportLocationByGps(FindDeviceService.this, mMsgId, mTime,
						location.getLatitude(), location.getLongitude());
			} else {
				if (!TextUtils.isEmpty(mGateway)) {
					SmsHelper.reportLocationByGps(FindDeviceService.this, mUserId,
							mMsgId, mTime, location.getLatitude(),
							location.getLongitude(), mToken, mGateway);
					// Clearing the gateway means a later fix that arrives without a new setGateway
					// sends no further SMS.
					mGateway = null;
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			// A provider being turned off ends the wait for this listener.
			stopRequestLocation(this);
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	public void requestLocationUseNetwork(String msgId, String time) {
		// Sends SIM-based info, then starts waiting for fixes; without a network, nothing happens.
		if (isNetworkAvailable()) {
			NetworkHelper.reportLocationBySim(FindDeviceService.this, msgId, time);
			reportGpsLocationUseNetwork(msgId, time);
		}
	}

	public void requestLocationUseSms(String userId, String msgId, String time,
			String token, String smsGateway) {
		// The SMS path drops any network-provider wait and listens only by GPS, unless the network
		// is back.
		stopRequestLocation(mNetworkLocationListener);
		SmsHelper.reportLocationBySim(FindDeviceService.this, userId, msgId,
				time, token, smsGateway);
		if (isNetworkAvailable()) {
			reportGpsLocationUseNetwork(msgId, time);
		} else {
			reportGpsLocationUseSms(userId, msgId, time, token, smsGateway);
		}
	}

	/**
	 * Clears both listeners and any pending timeout first, so an earlier request cannot report
	 * with stale ids. Only the GPS wait gets a timeout; the network listener stays until its first
	 * fix or until its provider is disabled.
	 */
	private void reportGpsLocationUseNetwork(String msgId, String time) {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		stopRequestLocation(mNetworkLocationListener);
		stopRequestLocation(mGpsLocationListener);
		mHandler.removeCallbacksAndMessages(null);
		mNetworkLocationListener.setMsgId(msgId);
		mNetworkLocationListener.setTime(time);
		// Turns the provider on in secure settings when it is off, so the request can deliver
		// fixes.
		if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Settings.Secure.setLocationProviderEnabled(
					getContentResolver(), LocationManager.NETWORK_PROVIDER, true);
		}
		try {
			// A minimum time and distance of 0 ask for updates as often as they come; the first
			// fix unregisters anyway.
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0,
					mNetworkLocationListener);
		} catch (IllegalArgumentException e) {
		}
		mGpsLocationListener.setMsgId(msgId);
		mGpsLocationListener.setTime(time);
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Settings.Secure.setLocationProviderEnabled(
					getContentResolver(), LocationManager.GPS_PROVIDER, true);
		}
		try {
			// The manager throws IllegalArgumentException when the provider does not exist, which
			// skips both the registration and the timeout.
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, mGpsLocationListener);
			// 60 * 1000 = 60000 ms, posted only after the GPS registration succeeded.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(), 60 * 1000);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * SMS variant of the GPS wait; it leaves the network listener untouched and passes the gateway
	 * so the fix can be sent by SMS.
	 */
	private void reportGpsLocationUseSms(final String userId,
			final String msgId, final String time, final String token,
			final String smsGateway) {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		stopRequestLocation(mGpsLocationListener);
		mHandler.removeCallbacksAndMessages(null);
		mGpsLocationListener.setUserId(userId);
		mGpsLocationListener.setMsgId(msgId);
		mGpsLocationListener.setTime(time);
		mGpsLocationListener.setToken(token);
		mGpsLocationListener.setGateway(smsGateway);
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Settings.Secure.setLocationProviderEnabled(
					getContentResolver(), LocationManager.GPS_PROVIDER, true);
		}
		try {
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, mGpsLocationListener);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(), 60 * 1000);
		} catch (IllegalArgumentException e) {
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager mag = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = mag.getActiveNetworkInfo();
		// True only when there is an active network and it reports itself as connected.
		return networkInfo != null && networkInfo.isConnected();
	}

	public void stopRequestLocation(LocationListener listener) {
		LocationManager mLocationManager = (LocationManager) FindDeviceService.this
				.getSystemService(Context.LOCATION_SERVICE);
		// Removing a listener that is not registered is allowed, which is why callers can clear
		// listeners up front.
		mLocationManager.removeUpdates(listener);
	}
}
