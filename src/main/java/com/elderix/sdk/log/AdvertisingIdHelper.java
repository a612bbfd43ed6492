/*
 * Looks up the device advertising ID and its limit-ad-tracking flag. When the Play Services
 * utility reports the library as usable, the library's client class is called through reflection
 * and the id and flag are read off its result. Otherwise the code binds to the identifier service
 * itself, takes the IBinder from the connection callback through a one-slot queue, queries it with
 * a hand-written Parcel proxy, and unbinds once the queries end.
 */
package com.elderix.sdk.log;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdHelper {

	public AdvertisingIdInfo getAdvertisingInfo(Context context) {
		// The main thread is refused because both paths block until a reply arrives, and on the
		// bind path the connection callback is delivered on the main thread, so waiting there
		// would never end.
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new IllegalStateException("Cannot be called from the main thread");

		if (context == null) {
			throw new IllegalStateException("The context can not null");
		}

		Object info = null;
		try {
			if (isPlayServicesAvailable(context)) {
				Class<?> getAdvertisingInfoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
				Method getAdvertisingInfoMethod = getAdvertisingInfoClass.getMethod("getAdvertisingIdInfo", Context.class);

				info = getAdvertisingInfoMethod.invoke(null, context);
				String id = null;
				boolean isLimited = false;
				if (info != null) {
					id = getAdvertisingId(info, null);
					isLimited = getLimitAdTracking(info, false);
				}
				return info != null ? new AdvertisingIdInfo(id, isLimited) : null;
			} else {
				Logger.warn("The App can not use Goole Play Services library");
				return bindAdvertisingInfo(context);
			}
		} catch (ClassNotFoundException e) {
			// Only a missing client class maps to null; a missing utility class instead makes
			// isPlayServicesAvailable return false and sends control to the bind path.
			Logger.warn("Can not found Goole Play Services class : com.google.android.gms.ads.identifier.AdvertisingIdClient");
			return null;
		} catch (Exception e) {
			// Every other exception leaves the method unwrapped, checked ones included, such as
			// NameNotFoundException from the bind path or InvocationTargetException from the
			// reflective call; the throw keyword only satisfies the compiler, since sneakyThrow
			// never returns.
			throw AdvertisingIdHelper.<RuntimeException>sneakyThrow(e);
		}
	}

	private boolean isPlayServicesAvailable(Context context){
		try {
			Class<?> isGooglePlayServicesAvailableClass = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
			Method isGooglePlayServicesAvailableMethod = isGooglePlayServicesAvailableClass.getMethod("isGooglePlayServicesAvailable", Context.class);
			// 实际调用方法
			Object resultObj = isGooglePlayServicesAvailableMethod.invoke(null, context);
			// Only an integer result of 0 counts as available; a null result or any reflection
			// failure falls through to false.
			if (resultObj != null && (Integer) resultObj == 0)
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	private String getAdvertisingId(Object adInfo, String defaultValue) {
		try {
			Class<?> adInfoClass = adInfo.getClass();
			Method getIdMethod = adInfoClass.getMethod("getId");
			return (String) getIdMethod.invoke(adInfo);
		} catch (Exception e) {
		}
		return defaultValue;
	}

	private boolean getLimitAdTracking(Object adInfo, boolean defaultValue) {
		try {
			Class<?> adInfoClass = adInfo.getClass();
			Method isLimitAdTrackingEnabledMethod = adInfoClass.getMethod("isLimitAdTrackingEnabled");
			Boolean toggle = (Boolean) isLimitAdTrackingEnabledMethod.invoke(adInfo);
			return toggle != null ? toggle : defaultValue;
		} catch (Exception e) {
		}
		return defaultValue;
	}

	private static AdvertisingIdInfo bindAdvertisingInfo(Context context) throws Exception
	{
		// Throws NameNotFoundException when that package is not installed, which ends the call
		// before any binding is attempted.
		context.getPackageManager().getPackageInfo("com.android.vending", 0);
		AdServiceConnection connection = new AdServiceConnection();
		Intent intent = new Intent(
				"com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		boolean connectedSuccess = context.bindService(intent, connection, Context.BIND_AUTO_CREATE); // Context.BIND_AUTO_CREATE
		if (!connectedSuccess) {
			throw new IOException("Google Play connection failed");
		}
		try {
			// getBinder blocks, with no timeout, until onServiceConnected delivers the binder.
			AdvertisingIdServiceProxy serviceProxy = new AdvertisingIdServiceProxy(connection.getBinder());
			return new AdvertisingIdInfo(serviceProxy.queryId(), serviceProxy.queryLimitAdTracking(true));
		}
		catch (Exception exception) {
			throw exception;
		}
		finally {
			// Runs after a successful bind whether or not the queries threw, so the binding is
			// released on both outcomes.
			context.unbindService(connection);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public static class AdvertisingIdInfo {

		private final String advertisingId;
		private final boolean limitAdTracking;

		public AdvertisingIdInfo(String advertisingId, boolean limitAdTracking) {
			this.advertisingId = advertisingId;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return this.advertisingId;
		}

		public boolean isLimitAdTracking() {
			return this.limitAdTracking;
		}
	}

	private static final class AdvertisingIdServiceProxy implements IInterface {
		private IBinder remote;

		public AdvertisingIdServiceProxy(IBinder remote) {
			this.remote = remote;
		}

		public IBinder asBinder() {
			return this.remote;
		}

		public String queryId() throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				// Each transaction writes the interface token first and reads the reply's
				// exception header before the payload, so a remote error surfaces as an exception;
				// here transaction 1 returns the id as a string.
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				this.remote.transact(1, data, reply, 0);
				reply.readException();
				return reply.readString();
			}
			finally {
				reply.recycle();
				data.recycle();
			}
		}

		public boolean queryLimitAdTracking(boolean limitAdTracking) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				// Sends the flag as an int, 1 here since the caller passes true, and decodes the
				// reply int as a boolean in which any non-zero value is true.
				data.writeInt(limitAdTracking ? 1 : 0);
				this.remote.transact(2, data, reply, 0);
				reply.readException();
				return 0 != reply.readInt();
			}
			finally {
				reply.recycle();
				data.recycle();
			}

		}

	}

	private static final class AdServiceConnection implements ServiceConnection {
		boolean connected = false;
		private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				this.binderQueue.put(service);
			} catch (InterruptedException e) {
			}
		}

		public void onServiceDisconnected(ComponentName name) {
		}

		public IBinder getBinder() throws InterruptedException {
			// The connected flag permits one getBinder call per connection; a second call throws
			// IllegalStateException instead of blocking on an already emptied queue.
			if (this.connected) {
				throw new IllegalStateException();
			}
			this.connected = true;
			return this.binderQueue.take();
		}

	}
}
