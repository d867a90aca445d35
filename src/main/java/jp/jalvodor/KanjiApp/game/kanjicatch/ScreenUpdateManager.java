/*
 * Runs a background loop that sleeps 10 ms per pass and, while reloading is allowed, publishes
 * progress so the callback runs on the UI thread. onStart launches the loop, onPause and onRestart
 * toggle the callbacks without stopping the thread, and onStop ends the loop and clears the shared
 * instance.
 */
package jp.jalvodor.KanjiApp.game.kanjicatch;

import android.os.AsyncTask;

/**
 * 画面を更新するためのマネージャークラス。
 * スレッドを使って一定期間事にコールバックを発行し、画面の更新を行う。
 *
 */
public class ScreenUpdateManager extends AsyncTask<Void, Void, Void> {

	private static ScreenUpdateManager instance = null;

	private AllowUpdateCallback callback;

	private static final int SLEEP_TIME = 10;

	private volatile boolean isEnable = false;

	private volatile boolean isAllowReload = false;

	public interface AllowUpdateCallback {
		public void allowUpdateCallback();
	}

	/**
	 * An AsyncTask runs only once, so onStop clears the instance and the next call builds a new
	 * one.
	 */
	public static ScreenUpdateManager sharedInstance() {
		if (instance == null) {
			instance = new ScreenUpdateManager();
		}
		return instance;
	}

	public void setCallback(final AllowUpdateCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(final Void... params) {
		while (isEnable) {
			try {
				Thread.sleep(SLEEP_TIME);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			} // 10ms表示
			if (isAllowReload && callback != null) {
				publishProgress();
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(final Void... values) {
		callback.allowUpdateCallback();
	}

	@Override
	protected void onPostExecute(final Void result) {
		if (instance == this) instance = null;
	}

	public void onStart() {
		isEnable = true;
		isAllowReload = true;
		// An AsyncTask executes only once, so onStart must be called on a fresh instance from
		// sharedInstance.
		executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	public void onRestart() {
		isAllowReload = true;
	}

	public void onPause() {
		isAllowReload = false;
	}

	public void onStop() {
		isAllowReload = false;
		isEnable = false;
		if (instance == this) instance = null;
	}
}
