/*
 * Shows the result of a card-matching round, scored by the number of card openings passed in the
 * launching intent, where fewer is better. init starts the two animations, picks a rating text,
 * keeps the lowest score in the "concentration_bestscore" preference (-1 means none) and works out
 * how many dice rolls the reward screen may use. That allowance goes to RewordActivity and drops
 * by the rolls it reports back in onActivityResult. Resetting the best score goes through a
 * blurred confirmation popup answered by clickTopYes or clickTopNo.
 */
package jp.jalvodor.KanjiApp.game.concentration;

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
import jp.jalvodor.KanjiApp.game.GameTopActivity;
import jp.jalvodor.KanjiApp.game.reword.RewordActivity;
import jp.jalvodor.KanjiApp.util.AppUtils;
import jp.jalvodor.KanjiApp.util.FontUtil;

public class ConcentrationGameResultActivity extends AppBaseActivity {

	/**
	 * Rolls already spent on the reward screen, summed over every return from it; calcDiceCount
	 * subtracts it from the allowance.
	 */
	int		useDiceCount	= 0;
	/**
	 * Rolls still allowed, handed to RewordActivity; recomputed by calcDiceCount after init and
	 * after each return.
	 */
	int		canShakeDiceCount	= 0;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// Rolls already used stay used when this screen is created again.
		if ( savedInstanceState != null ) useDiceCount = savedInstanceState.getInt( "useDiceCount" );

		// レイアウトの読み込み
		setContentView( R.layout.activity_concentration_result );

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
		FontUtil.setFont( (TextView) findViewById( R.id.textview_score ), "FiraSans-UltraItalic.otf", getApplication() );
		
		FontUtil.setFont( (TextView) findViewById( R.id.title_quiz_time_best ), "CSPraJad-Italic.otf", getApplication() );
		FontUtil.setFont( (TextView) findViewById( R.id.textview_best_score ), "FiraSans-UltraItalic.otf", getApplication() );
		
		FontUtil.setFont( (TextView) findViewById( R.id.quiz_retry_button ), "FiraSans-LightItalic.otf", getApplication() );
		FontUtil.setFont( (TextView) findViewById( R.id.btn_back_gamemenu ), "FiraSans-LightItalic.otf", getApplication() );
		FontUtil.setFont( (TextView) findViewById( R.id.textview_reset_btn ), "FiraSans-LightItalic.otf", getApplication() );
		
		FontUtil.setFont( (TextView) findViewById( R.id.textview_pop_message ), "FiraSans-LightItalic.otf", getApplication() );
		FontUtil.setFont( (TextView) findViewById( R.id.btn_no ), "FiraSans-LightItalic.otf", getApplication() );
		FontUtil.setFont( (TextView) findViewById( R.id.btn_yes ), "FiraSans-LightItalic.otf", getApplication() );
	}
	
	private void init() {
		// 背景をアニメーションさせる
		// The layout must give this view an AnimationDrawable background, or the cast throws.
		AnimationDrawable bg_drawable = (AnimationDrawable) findViewById( R.id.animation_result1 ).getBackground();
		// An AnimationDrawable plays only after start is called; the reward button below needs the
		// same call.
		bg_drawable.start();

		// 宝箱ボタンをアニメーションさせる
		bg_drawable = (AnimationDrawable) findViewById( R.id.btn_view_reward ).getBackground();
		bg_drawable.start();
		
		// 結果を反映する
		int cardOpenCount = getIntent().getIntExtra( "intent_result_cardopen", 0 );
		((TextView)findViewById( R.id.textview_score ) ).setText( String.format( "%d", cardOpenCount ) );
		
		TextView tv = ((TextView)findViewById( R.id.text_animation_result1 ) );
		
		// Openings of 6 or fewer rate Perfect, 7 to 12 rate Great, and 13 or more get the
		// encouragement text at a smaller 40 dip.
		if ( cardOpenCount <= 6 ) {
			// Perfect
			tv.setText( "Perfect" );
		} else if ( cardOpenCount < 13 ) {
			// Great
			tv.setText( "Great!" );
		} else {
			// Work Hard Again
			tv.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 40.f );
			tv.setText( "work hard again!" );
		}
		tv.requestLayout();
		
		// ベストスコアを保存する（少ないほど良い）
		int	best_score = AppUtils.getPrefInt( "concentration_bestscore", -1, getApplication() );
		
		// A stored -1 means no best yet, so any score is saved; otherwise only a lower count
		// replaces it, e.g. stored 10 and new 8 saves 8, while new 12 keeps 10.
		if ( best_score < 0 || best_score > cardOpenCount ) {
			AppUtils.setPrefInt( "concentration_bestscore", cardOpenCount, getApplication() );
		}
		// ベストスコアの表示
		setBestScore();

		// サイコロの回数
		calcDiceCount();

		// フォント設定
		setFont();
	}
	
	// サイコロを振った回数から、振れる回数を算出
	private void calcDiceCount() {
		// サイコロの回数
		int cardOpenCount = getIntent().getIntExtra( "intent_result_cardopen", 0 );
		// Openings of 14 or fewer give 3 rolls, 15 to 20 give 2, more give 1; e.g. 16 openings
		// with 1 roll already spent leaves 1.
		int	total_dice = 1;
		if ( cardOpenCount <= 14 ) {
			// 3回
			total_dice = 3;
		} else if ( cardOpenCount <= 20 ) {
			// 2回
			total_dice = 2;
		} else {
			// 1回
			total_dice = 1;
		}
		// 振れる回数を設定
		canShakeDiceCount = total_dice - useDiceCount;
	}

	// ベストスコアの表示
	private void setBestScore() {
		// ベストスコア
		int	best_score = AppUtils.getPrefInt( "concentration_bestscore", -1, getApplication() );
		// "-" is shown while the preference holds -1, which is both its default and the value
		// clickTopYes writes.
		String	bestScoreText = "-";
		if ( best_score > -1 ) {
			// スコア表示
			bestScoreText = String.format( "%d", best_score );
		}
		((TextView)findViewById( R.id.textview_best_score ) ).setText( bestScoreText );
	}
	
    /**
     * ご褒美画面から戻ったときに、使ったサイコロの回数を反映する。
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		
		// Must match the request code onClickViewReword passes to startActivityForResult;
		// cancelled or other results leave the counts unchanged.
		if ( requestCode == 15558 ) {
	    	if ( resultCode == RESULT_OK ) {
				// サイコロを振って戻ってきた
	    		int	use_dice_count = data.getIntExtra( "intent_use_dice_count", 0 );
				// Added rather than assigned, so several visits to the reward screen add up.
				useDiceCount = useDiceCount + use_dice_count;
				
				// サイコロの回数を計算
				calcDiceCount();
			}
		}
    }
	
	public void onClickRetry( View v ) {

		// もう一度挑戦する
		setResult( RESULT_OK );
		finish();
		// finish is overridden below to run backPushAnimation too, so this call follows the one
		// made inside it.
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
		// CLEAR_TOP with SINGLE_TOP returns to a GameTopActivity already in the task, closing the
		// activities above it (this one included), and hands it the intent instead of creating a
		// new instance.
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
		startActivity( intent );
		backPushAnimation();
	}
	
	public void onClickScoreReset( View v ) {
		
		// The screenshot is taken before the popup is shown, so the blurred image shows the result
		// screen without it. The blur and the popup run in onPostExecute on the UI thread.
		// 一番上に表示しているViewのスクリーンショットを取得 (views are drawn on the UI thread only)
		final Bitmap screenshot = getViewBitmap( findViewById( R.id.quiz_result_base_view ) );
		new AsyncTask< Void, Void, Bitmap >() {

			@Override
			protected Bitmap doInBackground( Void... params ) {
				// The bitmap was captured on the UI thread before execute, so this step only hands
				// it on to onPostExecute.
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
		AppUtils.setPrefInt( "concentration_bestscore", -1, getApplication() );
		
		// ベストスコアの表示
		setBestScore();

		// Popを消す
		findViewById( R.id.view_pop ).setVisibility( View.GONE );
	}
	
	// 戻るボタンを無効化
	@Override
	public void onBackPressed() {
	}
	
	// 終了時に戻るアニメーションを付ける
	@Override
	public void finish() {
		// Every finish, from retry or anywhere else, also runs backPushAnimation.
		super.finish();
		backPushAnimation();
	}

}
