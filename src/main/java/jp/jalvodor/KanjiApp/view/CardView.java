/*
 * Card tile for a kanji matching game. init inflates the game_card layout into this view and wires
 * the click handler, then setKanjiData fills the shared textview_moji with the kanji's meaning, a
 * vocabulary reading or the single character, each in its own font. A click opens the card once if
 * GameManager allows it, notifies the CardViewListener, and then either swaps the background
 * (normal level) or flips card_bg over the view_over cover (challenge level). closeAnimation
 * clears the open flag and reverses the effect used by the current level. init must run before
 * setKanjiData, because the child views it looks up exist only after inflation.
 */
package jp.jalvodor.KanjiApp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.jalvodor.KanjiApp.R;
import jp.jalvodor.KanjiApp.db.T_kanji.T_Kanji_Data;
import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.db.T_vocabulary.T_Vocabulary_Data;
import jp.jalvodor.KanjiApp.game.GameManager;
import jp.jalvodor.KanjiApp.util.AttributedUtil;
import jp.jalvodor.KanjiApp.util.FontUtil;

public class CardView extends RelativeLayout {

	/**
	 * Types accepted by setKanjiData; any other value is stored by getType but leaves the text
	 * unchanged.
	 */
	public static final int TYPE_MEANING =	1001;
	public static final int TYPE_READING =	1002;
	public static final int TYPE_SHAPE =	1003;

	LayoutInflater mInflater = null;
	private GameManager manager = null;
	/**
	 * Set on the first accepted click and cleared only by closeAnimation, so further taps on an
	 * open card are ignored.
	 */
	boolean isOpend = false;

	private T_Kanji_Data mKanjiData = null;
	private int mType = 0;

	private CardViewListener mListener = null;

	public CardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CardView(Context context) {
		super(context);
	}
	
	/**
	 * Returns this so creation and setup can be chained. Motion event splitting is off, so one
	 * gesture is not delivered to several children at once.
	 */
	public CardView init(final LayoutInflater mInflater, CardViewListener l) {
		setMotionEventSplittingEnabled(false);
		this.mInflater = mInflater;
		this.mListener = l;
		manager = GameManager.getInstance();
		// Inflated without a parent, then added full width, wrapped height and centred.
		RelativeLayout cardView = (RelativeLayout)mInflater.inflate(R.layout.game_card, null);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(cardView,p);
		
		prepareView();
		
		return this;
	}
	
	private void prepareView(){
		// At GAME_LEVEL_NORMAL the face shows without the view_over cover. Other levels keep the
		// cover until the card is opened.
		if (manager.getGameLevel() == GameManager.GAME_LEVEL_NORMAL) {
			findViewById(R.id.view_over).setVisibility(GONE);
		} else {
			findViewById(R.id.view_over).setVisibility(VISIBLE);
		}
		findViewById(R.id.card_main).setClickable(true);
		findViewById(R.id.card_main).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checked before the open flag, so a refused click leaves the card closed and it
				// can still open on a later tap.
				if (!manager.canCardOpen()) {
					return;
				}
				
				if (isOpend) {
					return;
				} else {
					isOpend = true;
				}
				
				// The listener is told before the opening visuals start; at a level that is
				// neither normal nor challenge, only the listener runs.
				responseListener();
				if (manager.getGameLevel() == GameManager.GAME_LEVEL_NORMAL){
					openNormalAnimation();
				}
				else if (manager.getGameLevel() == GameManager.GAME_LEVEL_CHALLENGE) {
					openAnimation();
				}
			}
		});
	}
	
	public int getType(){
		return mType;
	}
		
	/**
	 * The data and type are stored first because the fill methods read mKanjiData.
	 */
	public void setKanjiData(T_Kanji_Data data, int type){
		mKanjiData = data;
		mType = type;
		switch (type) {
		case TYPE_MEANING:
			setMeaning();
			break;
		case TYPE_READING:
			setReading();
			break;
		case TYPE_SHAPE:
			setSingleKanji();			
			break;
		}
	}
	
	public T_Kanji_Data getKanjiData(){
		return mKanjiData;
	}
	
	private void setSingleKanji(){
		TextView mojiTextView = (TextView)findViewById(R.id.textview_moji);
		FontUtil.setFont(mojiTextView, "IwaTxtPro-Db_app.otf", getContext());
		// Single characters use 46sp and readings use 15dip; setMeaning sets no size, so it keeps
		// whatever size the view had last.
		mojiTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 46);
		mojiTextView.setText(mKanjiData.single_kanji);
	}
	
	private void setReading(){
		TextView onebiTextView = (TextView)findViewById(R.id.textview_moji);
		onebiTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		FontUtil.setFont(onebiTextView, "A-OTF-KyokaICAPro-Light.otf", getContext());
		
		// Vocabulary is looked up by kanji_no. When none is found, the text and colour stay as
		// they were, but the font and size still change.
		T_Vocabulary_Data vocab_data = T_vocabulary.getInstance().getVocabularyAtKanjiNo(getContext(), mKanjiData.kanji_no);
		if (vocab_data != null) {
			onebiTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.darkgray));
			onebiTextView.setText( AttributedUtil.spanString(vocab_data.vocabulary_reading) );
		}
		onebiTextView.requestLayout();
		onebiTextView.invalidate();
	}
	
	private void setMeaning() {
		TextView onebiTextView = (TextView)findViewById(R.id.textview_moji);
		FontUtil.setFont(onebiTextView, "CSPraJad-Italic.otf", getContext());
		onebiTextView.setText(mKanjiData.meaning);
	}
	
	private void openNormalAnimation() {
		// GAME_LEVEL_NORMAL opens by swapping the background only; closeAnimation restores
		// card_surface.
		RelativeLayout mojiLayout = (RelativeLayout)findViewById(R.id.card_bg);
		mojiLayout.setBackgroundResource(R.drawable.card_style01);
	}
	
	private void responseListener() {
		if (mListener != null) {
			mListener.onClickCard(this);
		}
	}
	
	private void openAnimation(){
		Animation flipToAnim = AnimationUtils.loadAnimation(getContext(), R.anim.flip_to);
		flipToAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		// Flips card_bg in and the cover out; closeAnimation plays the reverse pair at
		// GAME_LEVEL_CHALLENGE.
		findViewById(R.id.card_bg).startAnimation(flipToAnim);
		// View animations do not change properties, so visibility is set directly to give the
		// state that remains after the flip.
		findViewById(R.id.card_bg).setVisibility(VISIBLE);

		findViewById(R.id.view_over).setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.flip_from));
		findViewById(R.id.view_over).setVisibility(INVISIBLE);		
	}	
	
	/**
	 * Clears the open flag even if the card was never opened. It then reverses the visuals for the
	 * current level: challenge uses the reverse flip pair, and every other level sets the
	 * background.
	 */
	public void closeAnimation() {
		isOpend = false;

		if (manager.getGameLevel() == GameManager.GAME_LEVEL_CHALLENGE) {
			Animation flipToAnim = AnimationUtils.loadAnimation(getContext(), R.anim.flip_to);
			findViewById(R.id.view_over).startAnimation(flipToAnim);
			findViewById(R.id.view_over).setVisibility(VISIBLE);	
			findViewById(R.id.card_bg).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.flip_from));
			findViewById(R.id.card_bg).setVisibility(INVISIBLE);
		} else {
			RelativeLayout mojiLayout = (RelativeLayout)findViewById(R.id.card_bg);
			mojiLayout.setBackgroundResource(R.drawable.card_surface);
		}
	}
	
	/**
	 * Empty default implementation; a subclass overrides onClickCard to receive the card that was
	 * opened.
	 */
	static public class CardViewListener{
		public void onClickCard(CardView view){};
	}
}
