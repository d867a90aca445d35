/*
 * Runs a vertically scrolling lane of note cells. Cells are inflated from a data list and added to
 * the content layout, the scroll view starts at the bottom, and changePosition moves it upward by
 * a speed-dependent step on each call. Hit checks compare the on-screen rect of tagged cells
 * against a fixed hit box. setHitBox and setAllGameData or setGameData must run before the checks,
 * because those read hitBox and the tag lists. After releaseGameManager the view references are
 * null, so methods that touch the views would fail.
 */
package jp.jalvodor.KanjiApp.game.kanjicatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.jalvodor.KanjiApp.R;
import jp.jalvodor.KanjiApp.game.GameManager;
import jp.jalvodor.KanjiApp.util.AttributedUtil;
import jp.jalvodor.KanjiApp.util.CopyOfAutoshrinkTextView;
import jp.jalvodor.KanjiApp.util.FontUtil;

public class KanjiCatchManager {

	Context mContext;

	WeakReference<ScrollView> mRootView = null;

	WeakReference<LinearLayout> mContentView = null;

	KanjiCatchAdapter mAdapter = null;

	int mCurrentIndex = 0;

	ArrayList<String> mCorrectTagList = null;

	ArrayList<ArrayList<String>> mMisstagListList = null;

	ArrayList<String> missViewTagList = null;

	boolean isThroughReadyFlg = false;

	public boolean isChecking = false;
	Rect hitBox = null;
	Rect checkRect = null;

	int speedNum = 0;

	// bitmap cache
	static ArrayList<Bitmap> mBlankImageList;

	// ベースの場所
	int maxHeight = 0;
	int listCount = 0;
	// 移動した座標を記憶していく
	int calcPos = 0;

	ThroughtNoteListener mListener = null;

	final int[] speed = { 3, 9, 12 };

	public boolean isEndGame = false;

	boolean hasCorrectView = true;

	boolean isPosReverse = false;

	public static class ThroughtNoteListener {
		public void throughNote() {
		}
	}

	public void setListener(final ThroughtNoteListener listener) {
	}

	public KanjiCatchManager(final Context context, final ScrollView scrollView, final LinearLayout contentView) {
		mContext = context;
		mContentView = new WeakReference<LinearLayout>(contentView);
		mRootView = new WeakReference<ScrollView>(scrollView);
		scrollView.setSmoothScrollingEnabled(false);
		// Returning true consumes every touch, so the player cannot scroll the lane by hand and
		// only code-driven scrollTo calls move it.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// The game speed is used as an index into speed, so it must be 0 to 2; for example 1 gives
		// 9 pixels per changePosition call.
		speedNum = speed[GameManager.getInstance().getGameSpeed()];
		checkRect = new Rect();
	}

	// ===============================================================================
	// public

	public void setHitBox(final View hitView) {
		final Rect rect = new Rect();
		hitView.getGlobalVisibleRect(rect);
		// The box is stored in screen coordinates, so the hit view must already be laid out;
		// checkAction compares cell rects against this snapshot.
		hitBox = rect;
	}

	public void checkReverce() {
		if (checkCorrectHitUnder())
			isPosReverse = true;
		else
			isPosReverse = false;
	}

	public void setAllGameData(final ArrayList<KanjiCatchAdapter.KanjiCatchData> dataList,
			final ArrayList<String> correctTagList, final ArrayList<ArrayList<String>> missTagListList, final int index) {
		mCurrentIndex = 0;
		// The removal is posted here and the additions are posted by createViews, so on the UI
		// queue the old cells go before the new ones are added.
		clearNote();
		listCount = dataList.size();
		calcPos = 0;
		mMisstagListList = missTagListList;
		mCorrectTagList = correctTagList;
		// 一旦すべてのviewを作る
		createViews(dataList);
		// indexを変更する
		changeCurrentIndex(index);
		// 最奥まで一気にスクロールさせる
		mRootView.get().postDelayed(new Runnable() {
			@Override
			public void run() {
				// After the delay, jump to the bottom of the lane and record maxHeight as the
				// scroll range, which is the content height minus the viewport height.
				mRootView.get().fullScroll(View.FOCUS_DOWN);
				maxHeight = mContentView.get().getHeight() - mRootView.get().getHeight();
			}
		}, 3100);

	}

	/**
	 * Resets isThroughReadyFlg so checkThrough tracks the new target from scratch. On an
	 * out-of-range index the catch returns false, but mCurrentIndex has already been assigned.
	 */
	public boolean changeCurrentIndex(final int index) {
		try {
			isThroughReadyFlg = false;
			mCurrentIndex = index;
			missViewTagList = mMisstagListList.get(index);
			Log.e("TAG", mCorrectTagList.get(mCurrentIndex));
		} catch (final Exception e) {
			return false;
		}
		return true;
	}

	public void setGameData(final ArrayList<KanjiCatchAdapter.KanjiCatchData> dataList, final boolean hasCorrect,
			final ArrayList<String> missTagList) {
		clearNote();
		boolean isFirst = false;
		// The adapter is built on the first call and refilled on later calls.
		if (mAdapter == null) {
			mAdapter = new KanjiCatchAdapter(mContext, R.layout.cell_note, dataList);
			isFirst = true;
		} else {
			mAdapter.clear();
			mAdapter.addAll(dataList);
		}
		missViewTagList = missTagList;
		hasCorrectView = hasCorrect;
		calcPos = 0;
		listCount = dataList.size();
		for (int i = 0; i < listCount; i++) {
			mAdapter.getView(i, null, mContentView.get());
		}
		// On later calls the layouts already have heights, so scrolling happens at once; on the
		// first call it is posted to run after the pending layout.
		if (!isFirst) {
			maxHeight = mContentView.get().getHeight() - mRootView.get().getHeight();
			mRootView.get().scrollTo(0, mContentView.get().getHeight() - mRootView.get().getHeight());
			calcPos = 0;
		} else {
			final boolean firstLayout = isFirst;
			// 最奥まで一気にスクロールさせる
			mRootView.get().post(new Runnable() {
				@Override
				public void run() {
					mRootView.get().fullScroll(View.FOCUS_DOWN);
					if (firstLayout)
						maxHeight = mContentView.get().getHeight() - mRootView.get().getHeight();
				}
			});
		}
		isChecking = false;
	}

	public void clearNote() {
		mContentView.get().post(new Runnable() {
			@Override
			public void run() {
				mContentView.get().removeAllViews();
			}
		});
	}

	public void changePosition() {
		if (mRootView != null && mRootView.get() != null) {
			// The scroll offset is content height minus viewport height minus calcPos, so the lane
			// starts at the bottom and rises. For example, with content 3000, viewport 1000 and
			// step 9, two calls give scrollY 1982.
			calcPos += speedNum;
			mRootView.get().scrollTo(0, mContentView.get().getHeight() - mRootView.get().getHeight() - calcPos);
		}
	}

	// ---------------------------------------------------------------------------------------------

	public boolean checkThrough() {
		if (isEndGame)
			return false;
		final boolean isAlreadyFlg = isThroughReadyFlg;
		if (checkHitCorrectView())
			isThroughReadyFlg = true;
		else
			isThroughReadyFlg = false;

		if (isAlreadyFlg == true && isThroughReadyFlg == false && !isEndGame)
			return true;
		return false;
	}

	/**
	 * Returns 1 for the correct cell, 2 for a miss cell and 0 for neither. The correct cell is
	 * tested first, so an overlap reports 1. When hasCorrectView is false, only miss cells count.
	 */
	public int hitCheck() {
		if (isEndGame)
			return 0;
		if (hasCorrectView && checkHitCorrectView()) {
			return 1;
		} else if (isHitMissview()) {
			return 2;
		} else
			return 0;
	}

	private boolean isHitMissview() {
		for (final String misstag : missViewTagList) {
			// Every miss tag must match a view in the content layout, since the result of
			// findViewWithTag is used directly.
			mContentView.get().findViewWithTag(misstag).getGlobalVisibleRect(checkRect);
			if (checkAction(checkRect))
				return true;
		}
		return false;
	}

	// ---------------------------------------------------------------------------------------------

	public boolean checkCorrectHitUnder() {
		// Logs the hit box and the screen rect of the current correct cell.
		final View v = mContentView.get().findViewWithTag(mCorrectTagList.get(mCurrentIndex));
		if (v != null && checkRect != null && hitBox != null) {
			v.getGlobalVisibleRect(checkRect);
			Log.e("checkCorrectHitUnder", "============================================================");
			Log.e("hitbox",
					"hitbox left:" + hitBox.left + " top:" + hitBox.top + " right:" + hitBox.right + " bottom:"
							+ hitBox.bottom);
			Log.e("checkRect",
					"checkRect left:" + checkRect.left + " top:" + checkRect.top + " right:" + checkRect.right
							+ " bottom:" + checkRect.bottom);
			Log.e("checkCorrectHitUnder", "============================================================");
		}
		return false;
	}

	private boolean checkHitCorrectView() {
		final View v = mContentView.get().findViewWithTag(mCorrectTagList.get(mCurrentIndex));
		if (v != null && checkRect != null) {
			// Reuses the shared checkRect as scratch space for the cell's screen rect.
			v.getGlobalVisibleRect(checkRect);
			Log.e("checkRect", "rect = " + checkRect.bottom);
			Log.e("hitBox", "top = " + (hitBox.top + (hitBox.bottom - hitBox.top) / 2) + " bottom = " + hitBox.bottom);
			final boolean check = checkAction(checkRect);
			if (check)
				Log.e("hit", "hitしてます");
			return check;
		}
		return false;
	}

	public boolean checkAction(final Rect rect) {
		final int top = hitBox.top;
		final int bottom = hitBox.bottom;
		// Only the cell's bottom edge matters, and it must lie strictly inside the box vertically.
		// With top 800 and bottom 900, a bottom of 850 hits, while 900 or 800 does not.
		return top < rect.bottom && bottom > rect.bottom;
	}

	public void releaseGameManager() {
		// Clears the image and text from each cell before the references are dropped.
		for(int i = 0; i < mContentView.get().getChildCount(); i++) {
			final View chView = mContentView.get().getChildAt(i);
			try{
				((ImageView)chView.findViewById(R.id.imageview_blank)).setImageBitmap(null);
			}catch (final Exception e) {}
			try{
				((TextView)chView.findViewById(R.id.note_textview)).setText(null);
				((TextView)chView.findViewById(R.id.note_textview)).setBackground(null);
			}catch (final Exception e) {}
		}

		// Recycles the shared static blank bitmaps, so the next createViews decodes them again.
		clearBitmap();
		mContentView.clear();
		mContentView = null;
		mRootView.clear();
		mRootView = null;
		mContext = null;
		try {
			mAdapter.clearAll();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		mAdapter = null;
		KanjiCatchAdapter.clearBitmap();
		missViewTagList = null;
		hitBox = null;
		checkRect = null;
		System.gc();
	}

	// Bitmap cache...
	private void createBlankImages() {
		// Decoded only while the static list is null, and shared across instances until
		// clearBitmap runs.
		if (mBlankImageList == null) {
			final int[] rhythmImages = new int[] { R.drawable.illust_rhythm01_2, R.drawable.illust_rhythm02_2, R.drawable.illust_rhythm03_2,
					R.drawable.illust_rhythm04_2, R.drawable.illust_rhythm05_2, R.drawable.illust_rhythm06_2,
					R.drawable.illust_rhythm07_2, R.drawable.illust_rhythm08_2 };
			mBlankImageList = new ArrayList<>();
			for (final int res : rhythmImages) {
				mBlankImageList.add(BitmapFactory.decodeResource(mContext.getResources(), res));
			}
		}
	}

	private void createViews(final List<KanjiCatchAdapter.KanjiCatchData> dataList) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final Random random = new Random();
		View convertView = null;
		createBlankImages();
		for (final KanjiCatchAdapter.KanjiCatchData d : dataList) {
			// A cell with no text is a blank spacer; when isBlank is true its image stays empty.
			if (d.text == null) {
				// blank
				convertView = inflater.inflate(R.layout.cell_note_blank, null);
				if (d.isBlank == false) {
					// nextInt(8) yields 0 to 7, one index for each of the eight decoded images.
					final int blankNum = random.nextInt(8);
					((ImageView) convertView.findViewById(R.id.imageview_blank)).setImageBitmap(mBlankImageList.get(blankNum));
				}
			} else {
				convertView = inflater.inflate(R.layout.cell_note, null);
				final CopyOfAutoshrinkTextView tv = (CopyOfAutoshrinkTextView) convertView.findViewById(R.id.note_textview);
				final int gameMethod = GameManager.getInstance().getGameMethod();
				if (gameMethod == GameManager.GAME_METHOD_READING) {
					FontUtil.setFont(tv, "IwaTxtPro-Db_app.otf", mContext);
					tv.setTextAndResize(AttributedUtil.spanString(d.text));
				} else if (gameMethod == GameManager.GAME_METHOD_MEANING) {
					FontUtil.setFont(tv, "CSPraJad-Italic.otf", mContext);
					tv.setTextColor(ContextCompat.getColor(mContext, R.color.black));
					tv.setTextAndResize(d.text);
				}
				// Only tagged text cells can be found by the hit checks.
				if (d.tag != null)
					convertView.setTag(d.tag);
			}

			final View cellView = convertView;
			// Adds are posted so that they run on the UI thread, after any removal that clearNote
			// posted earlier.
			mContentView.get().post(new Runnable() {
				@Override
				public void run() {
					mContentView.get().addView(cellView);
				}
			});
		}
	}

	public static void clearBitmap() {
		if (mBlankImageList != null) {
			for (final Bitmap b : mBlankImageList) {
				b.recycle();
			}
			mBlankImageList = null;
		}
	}
}
