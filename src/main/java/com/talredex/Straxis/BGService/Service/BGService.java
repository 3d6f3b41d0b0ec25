/*
 * Runs background work for the app. submitTask puts a task on a shared static priority queue and
 * starts the service. Each start posts one runnable to a single background HandlerThread, which
 * drains the queue task by task, logs any exception, and then calls stopSelf for that start id.
 * Because there is only one thread, tasks never run at the same time.
 */
package com.talredex.Straxis.BGService.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import com.talredex.Straxis.BGService.Tasks.BGServiceTask;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Runs background tasks (image prefetch, push registration) one at a time, lowest priority number
 * first, on a thread of its own that has a Looper, so a task may make Handlers and receive
 * location updates there.
 */
public class BGService extends Service {

	private static final String TAG = "BGService";

	/**
	 * Static, so tasks submitted before the service is created are kept. poll() hands them out in
	 * BGServiceTask's natural ordering.
	 */
	private static final PriorityBlockingQueue<BGServiceTask> queue = new PriorityBlockingQueue<BGServiceTask>();

	/**
	 * Lives as long as the process, so callbacks a task has left on it still run after the service
	 * stops.
	 */
	private static HandlerThread thread;
	private static Handler handler;

	/**
	 * Queues the task, unless one with the same id is still waiting, and starts the service to run
	 * it.
	 */
	public static void submitTask(Context context, BGServiceTask task) {
		// The lock makes the duplicate check and the add one step against other submitters. Ids
		// are compared with ==.
		synchronized (queue) {
			for (BGServiceTask queued : queue) {
				if (queued.getID() == task.getID()) {
					return;
				}
			}
			queue.add(task);
		}
		context.startService(new Intent(context, BGService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The class lock makes sure only one HandlerThread is ever started, even if onCreate runs
		// again after the service has stopped.
		synchronized (BGService.class) {
			if (thread == null) {
				thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
				thread.start();
				handler = new Handler(thread.getLooper());
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				BGServiceTask task;
				// Keeps polling until the queue is empty, so tasks added while this loop runs are
				// handled in the same pass.
				while ((task = queue.poll()) != null) {
					try {
						task.execute(getApplicationContext());
					} catch (Exception e) {
						Log.e(TAG, "Task " + task.getID(), e);
					}
				}
				// This stops the service only if no later start has come in. A later start's
				// runnable is already posted on the same handler, so it still runs.
				stopSelf(startId);
			}
		});
		// The service is not restarted if the process is killed, and the static queue is lost
		// along with it.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
