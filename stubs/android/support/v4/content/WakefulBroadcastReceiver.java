/* Stand-in for support-v4's WakefulBroadcastReceiver (absent from r7): holds a partial wake lock from starting a service until it completes the intent. */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
	private static final String EXTRA_ID = "wakeful_id";
	private static final SparseArray<PowerManager.WakeLock> locks = new SparseArray<PowerManager.WakeLock>();
	private static int lastId;

	public static ComponentName startWakefulService(Context context, Intent intent) {
		PowerManager.WakeLock lock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakefulBroadcastReceiver");
		// Support-v4 locks only after the service starts, for at most a minute; this stub locks
		// first, with no timeout.
		lock.acquire();
		synchronized (locks) {
			locks.put(++lastId, lock);
			intent.putExtra(EXTRA_ID, lastId);
		}
		return context.startService(intent);
	}

	public static void completeWakefulIntent(Intent intent) {
		int id = intent.getIntExtra(EXTRA_ID, 0);
		synchronized (locks) {
			PowerManager.WakeLock lock = locks.get(id);
			if (lock != null) {
				lock.release();
				locks.remove(id);
			}
		}
	}
}
