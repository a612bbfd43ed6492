/*
 * Keeps timed entries sorted by getLastModified and calls reset() on the expired ones, all on the
 * given Handler's thread. enqueue() appends to a pending list under the lock and posts the flush
 * task. The flush task merges pending into the sorted running list, replacing entries with the
 * same key, resets the expired run at the head, and reposts itself for the time of the new head.
 */
package com.elderix.sdk.engine;

import android.os.Handler;
import android.os.SystemClock;

import com.elderix.sdk.contract.TimedEntry;

import java.util.LinkedList;
import java.util.ListIterator;

public class DelayedTaskQueue {
    public DelayedTaskQueue(Handler handler) {
        pending = new LinkedList<TimedEntry>();
        running = new LinkedList<TimedEntry>();
        this.handler = handler;
    }

    public void enqueue(TimedEntry entry) {
		if(entry==null)
            return;
		// Each enqueue cancels and reposts the flush task at zero delay, so a burst of enqueues
		// before the Handler runs leads to a single flush.
		synchronized (lock) {
			pending.add(entry);
			scheduleFlush(0);
		}
    }

    private void scheduleFlush(long delay) {
        // With a null Handler nothing is ever posted, so entries stay in pending.
        if(handler!=null) {
            handler.removeCallbacks(flushTask);
            handler.postDelayed(flushTask, delay);
        }
    }

    private LinkedList<TimedEntry> swapPending() {
		synchronized (lock) {
			LinkedList<TimedEntry> p = pending;
			pending = new LinkedList<TimedEntry>();
			return p;
		}
    }

    private void insertSorted(LinkedList<TimedEntry> pool) {
        LinkedList<TimedEntry> p = swapPending();
        final ListIterator<TimedEntry> it = p.listIterator(0);
        while(it.hasNext()) {
            final TimedEntry entry = it.next();
            final ListIterator<TimedEntry> it2 = pool.listIterator(0);
            while (it2.hasNext()) {
                final TimedEntry oldEntry = it2.next();
                // Only the first entry with an equal key is removed, so a re-enqueued key moves to
                // its new place rather than appearing twice.
                if (oldEntry.getKey().equals(entry.getKey())) {
                    it2.remove();
                    break;
                }
            }

            boolean inserted = false;
            ListIterator<TimedEntry> it3 = pool.listIterator(0);
            while(it3.hasNext()) {
                if(it3.next().getLastModified()>entry.getLastModified()) {
                    inserted = true;
                    break;
                }
            }
            if(inserted) {
                // After next() returned the first later entry, previousIndex() is that entry's
                // index, and the new entry goes just before it. For example, times [10,20,30] with
                // 25 stop at 30, giving index 2 and [10,20,25,30]. An equal time goes after the
                // existing entries.
                int index = it3.previousIndex();
                if(index==-1)
                    pool.addFirst(entry);
                else
                    pool.add(index, entry);
            }else {
                pool.addLast(entry);
            }
        }
    }

    private void runDue(LinkedList<TimedEntry> pool, long now) {
		insertSorted(pool);

        LinkedList<TimedEntry> due = new LinkedList<TimedEntry>();
        // Stops at the first head that is not expired, so entries further back are not checked in
        // this pass.
        while(pool.size()>0 && pool.getFirst().isExpired(now)) {
            due.add(pool.removeFirst());
        }

        for (TimedEntry dueTask : due) {
            try {
                dueTask.reset();
            }catch (Exception ex) {

            }
        }
    }

    private Handler handler = null;
    private LinkedList<TimedEntry> pending = null;
    private LinkedList<TimedEntry> running = null;
    private Object lock = new Object();

    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
        	synchronized (lock) {
				long nextTick = SystemClock.elapsedRealtime();

				runDue(running, nextTick);

				if (running.size() != 0) {
					// The delay is the head's getLastModified minus elapsedRealtime, floored at 0
					// so an overdue head is flushed at once.
					long nextFlush = running.get(0).getLastModified() - SystemClock
							.elapsedRealtime();
					if (nextFlush < 0)
						nextFlush = 0;
					scheduleFlush(nextFlush);
				}
			}
        }
    };
}
