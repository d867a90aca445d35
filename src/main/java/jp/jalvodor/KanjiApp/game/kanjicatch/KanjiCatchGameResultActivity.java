/*
 * Shows the result of a kanji catch round: the catch count out of 6 from the launching intent, the
 * speed it was played at, a rating text and the highest count kept in the "kanjicatch_bestscore"
 * preference, where -1 means none. init starts the two animations and fills these in. The dice
 * allowance for RewordActivity depends on the GameManager speed and drops by the rolls reported
 * back in onActivityResult. useDiceCount survives recreation through the saved state. Resetting
 * the best score goes through a blurred confirmation popup answered by clickTopYes or clickTopNo.
 */
package jp.jalvodor.KanjiApp.game.kanjicatch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.jalvodor.KanjiApp.AppBaseActivity;
import jp.jalvodor.KanjiApp.R;
import jp.jalvodor.KanjiApp.game.GameManager;
import jp.jalvodor.KanjiApp.game.GameTopActivity;
import jp.jalvodor.KanjiApp.game.reword.RewordActivity;
import jp.jalvodor.KanjiApp.util.AppUtils;
import jp.jalvodor.KanjiApp.util.FontUtil;

public class KanjiCatchGameResultActivity extends AppBaseActivity {

	/**
	 * Rolls already spent on the reward screen, summed over every return; calcDiceCount subtracts
	 * it.
	 */
	int		useDiceCount	= 0;
	/**
	 * Rolls still allowed, passed to RewordActivity as an extra.
	 */
	int		canShakeDiceCount	= 0;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// Rolls already used stay used when this screen is created again.
		if ( savedInstanceState != null ) useDiceCount = savedInstanceState.getInt( "useDiceCount" );

		// レイアウトの読み込み
		setContentView( R.layout.activity_kanjicatch_result );

		// 初期化
		init();
	}

	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		outState.putInt( "useDiceCount", useDiceCount );
	}
	
	private void setFont() {
		FontUtil.setFont( (TextView) findViewById( R.id.text_animation_result1 ), "CSPraJad-boldItalic.otf", getApplication() );
		FontUtil.setFont( (TextView) findViewById( R.id.title_game_score ), "CSPraJad-Italic.otf", getApplication() );
		FontUtil.setFont( (TextView) findViewById( R.id.textview_score ), "FiraSans-LightItalic.otf", getApplication() );
		
		FontUtil.setFont( (TextView) findViewById( R.id.title_quiz_time_best ), "CSPraJad-Italic.otf", getApplication() );
		FontUtil.setFont( (TextView) findViewById( R.id.textview_best_score ), "FiraSans-LightItalic.otf", getApplication() );
		
		FontUtil.setFont( (TextView) findViewById( R.id.quiz_retry_button ), "FiraSans-LightItalic.otf", getApplication() );
		FontUtil.setFont( (TextView) findViewById( R.id.btn_back_gamemenu ), "FiraSans-LightItalic.otf", getApplication() );
		FontUtil.setFont( (TextView) findViewById( R.id.textview_reset_btn ), "FiraSans-LightItalic.otf", getApplication() );
		
		FontUtil.setFont( (TextView) findViewById( R.id.title_game_speed ), "FiraSans-LightItalic.otf", getApplication() );
		FontUtil.setFont( (TextView) findViewById( R.id.textview_speed ), "FiraSans-LightItalic.otf", getApplication() );
		
		FontUtil.setFont( (TextView) findViewById( R.id.textview_pop_message ), "FiraSans-LightItalic.otf", getApplication() );
		FontUtil.setFont( (TextView) findViewById( R.id.btn_no ), "FiraSans-LightItalic.otf", getApplication() );
		FontUtil.setFont( (TextView) findViewById( R.id.btn_yes ), "FiraSans-LightItalic.otf", getApplication() );
	}
	
	private void init() {
		// 背景をアニメーションさせる
		// The layout must supply an AnimationDrawable background, or the cast throws.
		AnimationDrawable bg_drawable = (AnimationDrawable) findViewById( R.id.animation_result1 ).getBackground();
		// An AnimationDrawable plays only after start; the reward button below needs the same
		// call.
		bg_drawable.start();

		// 宝箱ボタンをアニメーションさせる
		bg_drawable = (AnimationDrawable) findViewById( R.id.btn_view_reward ).getBackground();
		bg_drawable.start();
		
		// 結果を反映する
		int catchCount = getIntent().getIntExtra( "intent_result_catch_count", 0 );
		((TextView)findViewById( R.id.textview_score ) ).setText( String.format( "%d/6", catchCount ) );

		// 遊んだゲームのスピード
		String[]	speed = new String[]{ "slow", "Normal", "High" };
		((TextView)findViewById( R.id.textview_speed ) ).setText( speed[ GameManager.getInstance().getGameSpeed() ] );
		
		TextView tv = ((TextView)findViewById( R.id.text_animation_result1 ) );
		
		// Float division: 2 catches give 0.33 and "work hard again!", 3 to 5 give Great!, 6 gives
		// Perfect; a count above 6 also lands on Great!, since only exactly 1 is Perfect.
		float rate = catchCount / 6.f;
		if ( rate <= 0.4 ) {
			// 40%以下 work hard again
			tv.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 40.f );
			tv.setText( "work hard again!" );
			
		} else if ( rate >= 0.4 && rate != 1.f ) {
			// 40-99% Great!
			tv.setText( "Great!" );

		} else {
			// 100%
			tv.setText( "Perfect" );

		}
		tv.requestLayout();
		
		// 既存のベストスコアより多ければ更新する
		if ( AppUtils.getPrefInt( "kanjicatch_bestscore", -1, getApplication() ) < catchCount ) {

			// ベストスコアの保存
			AppUtils.setPrefInt( "kanjicatch_bestscore", catchCount, getApplication() );
		}
		setBestScore();

		// サイコロを振った回数から、振れる回数を算出
		calcDiceCount();

		// フォント設定
		setFont();
	}
	
	// サイコロを振った回数から、振れる回数を算出
	private void calcDiceCount() {
		// スローの数  : 1回
		// ノーマルの数: 2回
		// ハイの数   : 3回
		canShakeDiceCount = GameManager.getInstance().getGameSpeed() + 1 - useDiceCount;
	}

	// ベストスコアの表示
	private void setBestScore() {
		// ベストスコア
		int	best_score = AppUtils.getPrefInt( "kanjicatch_bestscore", -1, getApplication() );
		String	bestScoreText = "-";
		// "-" appears while the preference holds -1, which is its default and what clickTopYes
		// writes.
		if ( best_score > -1 ) {
			// スコア表示
			bestScoreText = String.format( "%d/6", best_score );
		}
		((TextView)findViewById( R.id.textview_best_score ) ).setText( bestScoreText );
	}
	
	public void onClickRetry( View v ) {

		// もう一度挑戦する
		setResult( RESULT_OK );
		finish();
		// This class does not override finish, so this is the only backPushAnimation on retry.
		backPushAnimation();
	}
	
	// ご褒美を見る
	public void onClickViewReword( View v ) {

		// 画面遷移
		Intent intent = new Intent( getApplication(), RewordActivity.class );
		intent.putExtra( "intent_can_shake_dice_count", canShakeDiceCount );
		startActivityForResult( intent, 15558 );
	}

	public void onClickGameMenu( View v ) {

		// 画面遷移
		Intent intent = new Intent();
		intent.setClass( getApplication(), GameTopActivity.class );
		// CLEAR_TOP with SINGLE_TOP brings back a GameTopActivity already in the task, closing the
		// activities above it (this one included), and delivers the intent to it instead of
		// creating another.
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
		startActivity( intent );
		backPushAnimation();
	}
	
	public void onClickScoreReset( View v ) {
		
		// The screenshot is taken before the popup appears, so only the result screen is blurred
		// behind it.
		// 一番上に表示しているViewのスクリーンショットを取得 (views are drawn on the UI thread only)
		final Bitmap screenshot = getViewBitmap( findViewById( R.id.quiz_result_base_view ) );
		new AsyncTask< Void, Void, Bitmap >() {

			@Override
			protected Bitmap doInBackground( Void... params ) {
				// The screenshot was already taken on the UI thread, so this only passes it on to
				// onPostExecute.
				return screenshot;
			}
			
			@Override
			protected void onPostExecute( Bitmap result ) {
				// ブラーをかける
				createBlurImage( result, (ImageView) findViewById( R.id.view_pop ).findViewById( R.id.pop_top_blur_image ) );

				// Popを表示
				findViewById( R.id.view_pop ).setVisibility( View.VISIBLE );

				// メッセージを設定する
				((TextView)findViewById( R.id.view_pop ).findViewById( R.id.textview_pop_message ) ).setText( getString( R.string.recode_reset_message ) );
			}
		}.execute();
	}

	@Override
	public void clickTopNo( View v ) {

		// Popを消す
		findViewById( R.id.view_pop ).setVisibility( View.GONE );
	}
	
	@Override
	public void clickTopYes( View v ) {
		
		// リセットボタンを押下した場合、ベストスコアをリセットする
		AppUtils.setPrefInt( "kanjicatch_bestscore", -1, getApplication() );
		
		// ベストスコアの表示
		setBestScore();

		// Popを消す
		findViewById( R.id.view_pop ).setVisibility( View.GONE );
	}
	
    /**
     * ご褒美画面から戻ったときに、使ったサイコロの回数を反映する。
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		
		// Must match the request code in onClickViewReword; cancelled or other results leave the
		// counts as they are.
		if ( requestCode == 15558 ) {
	    	if ( resultCode == RESULT_OK ) {
				// サイコロを振って戻ってきた
	    		int	use_dice_count = data.getIntExtra( "intent_use_dice_count", 0 );
				// Added, not assigned, so repeated trips to the reward screen accumulate.
				useDiceCount = useDiceCount + use_dice_count;
				
				// サイコロの回数を計算
				calcDiceCount();
			}
		}
    }
	
	// 戻るボタンを無効化
	@Override
	public void onBackPressed() {
	}
}
