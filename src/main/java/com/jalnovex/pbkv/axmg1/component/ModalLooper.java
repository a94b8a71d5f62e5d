/*
 * Blocks the thread that created it until quit is called. The mode is fixed when the object is
 * built: off the main thread, loopWait waits on the handler's monitor and quit notifies it. On the
 * main thread it runs a nested Looper.loop, and quit posts a runnable whose exception ends that
 * loop.
 */
package com.jalnovex.pbkv.axmg1.component;

import android.os.Handler;
import android.os.Looper;

public class ModalLooper {
	private boolean useThreadWait = Looper.getMainLooper().getThread() != Thread
			.currentThread();

	private Handler handler = new Handler(Looper.getMainLooper());

	public ModalLooper() {
	}

	public void loopWait() {
		if (useThreadWait) {
			synchronized (handler) {
				try {
					handler.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				Looper.loop();
			} catch (ModalLooperEndException exit) {
				// thrown by quit() to leave the nested loop
			}
		}
	}

	public void quit() {
		if (useThreadWait) {
			synchronized (handler) {
				handler.notify();
			}
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Thrown inside the nested loop and caught in loopWait, which makes
					// Looper.loop return.
					throw new ModalLooperEndException();
				}
			});
		}
	}

	class ModalLooperEndException extends RuntimeException {
	}
}
