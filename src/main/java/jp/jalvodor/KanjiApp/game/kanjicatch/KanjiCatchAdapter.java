/*
 * Builds the cells for the kanji catch game from KanjiCatchData items. An item without text
 * becomes a blank cell, which shows one of eight shared decoded illustrations unless it is flagged
 * isBlank. An item with text becomes a note cell styled by the current GameManager game method.
 * Each getView inflates a fresh view, posts it to be added straight into the parent, then clears
 * the item's text and tag. clearAll and the static clearBitmap release the inflater, random
 * source, items and decoded bitmaps.
 */
package jp.jalvodor.KanjiApp.game.kanjicatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.jalvodor.KanjiApp.R;
import jp.jalvodor.KanjiApp.game.GameManager;
import jp.jalvodor.KanjiApp.util.AttributedUtil;
import jp.jalvodor.KanjiApp.util.CopyOfAutoshrinkTextView;
import jp.jalvodor.KanjiApp.util.FontUtil;

public class KanjiCatchAdapter extends ArrayAdapter< KanjiCatchAdapter.KanjiCatchData > {

	public static class KanjiCatchData {
		
		/**
		 * null selects the blank cell layout in getView, and getView sets it back to null after
		 * use.
		 */
		public String	text = null;
		public boolean	isBlank = false;
		public String	tag = null;
	}
	
	LayoutInflater		mLayoutInflater = null;
	/**
	 * Shared by every instance and decoded only when null; clearBitmap recycles it and sets it to
	 * null, so the next constructor decodes again.
	 */
	static ArrayList<Bitmap>	mBlankImageList;

	Random random = null;
	
	public KanjiCatchAdapter( Context context, int textViewResourceId, List<KanjiCatchData> objects ) {

		super( context, textViewResourceId, objects );
		
		// LayoutInflaterを取得する
		mLayoutInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		
		random = new Random();
		
		if ( mBlankImageList == null ) {
			// アニメーション定義
			int[]	animationImages = new int[]{
					R.drawable.illust_rhythm01_2,
					R.drawable.illust_rhythm02_2,
					R.drawable.illust_rhythm03_2,
					R.drawable.illust_rhythm04_2,
					R.drawable.illust_rhythm05_2,
					R.drawable.illust_rhythm06_2,
					R.drawable.illust_rhythm07_2,
					R.drawable.illust_rhythm08_2,
			};

			// アニメーション用ビットマップ
			mBlankImageList = new ArrayList< Bitmap >();
			
			for( int res_index : animationImages ) {
				Bitmap bitmap_anime = BitmapFactory.decodeResource( context.getResources(), res_index );
				mBlankImageList.add( bitmap_anime );
			}
		}
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		
		// 該当する行のデータを取得する
		final KanjiCatchData	note = getItem( position );

		if ( note.text == null ) {
			// ブランクの場合
			
			// レイアウトの設定
			convertView = mLayoutInflater.inflate( R.layout.cell_note_blank, null );
			
			// 空以外なら何かしら
			if ( note.isBlank == false ) {

				// The bound of 8 matches the eight decoded images, giving indices 0 to 7.
				final int	rnd = random.nextInt( 8 );

				// 画像を割り当てる
				((ImageView) convertView.findViewById( R.id.imageview_blank )).setImageBitmap( mBlankImageList.get( rnd ) );
				
			}
			
		} else {
			// データがあるなら、
	
			// レイアウトの設定
			convertView = mLayoutInflater.inflate( R.layout.cell_note, null );
			
			CopyOfAutoshrinkTextView	tv =(CopyOfAutoshrinkTextView) convertView.findViewById( R.id.note_textview );
	
			// 表示するものは、ゲームの種類で変化する
			switch ( GameManager.getInstance().getGameMethod() ) {

				case GameManager.GAME_METHOD_MEANING:
					// 漢字キャッチ
			        FontUtil.setFont( tv, "CSPraJad-Italic.otf", getContext() );
			        tv.setTextColor( ContextCompat.getColor( getContext(), R.color.black ) );
					tv.setTextAndResize( note.text );  // 漢字
					break;
					
				case GameManager.GAME_METHOD_READING:
					// 読み判定
			        FontUtil.setFont( tv, "IwaTxtPro-Db_app.otf", getContext() );
					tv.setTextAndResize( AttributedUtil.spanString( note.text ) );  // ふりがな用    
					break;
			}
			if ( note.tag != null ) {
				convertView.setTag( note.tag );
			}
		}

		final View outerView = convertView;
		
		// Besides being returned, the view is added to parent directly in a later pass of the UI
		// thread, with its position logged.
		parent.post( new Runnable() {

			@Override
			public void run() {
				parent.addView( outerView );
				Log.e( "addPos", "" + position );
			}
		});
		
		// クリア
		note.text = null;
		note.tag = null;
		
		// リソースを教えて
		Runtime runtime = Runtime.getRuntime();
		Log.v( "Runtime", "トータルメモリ[KB] = " + (int)( runtime.totalMemory() / 1024 ) );
		Log.v( "Runtime", "空きメモリ[KB] = " + (int)( runtime.freeMemory() / 1024 ) );
		Log.v( "Runtime", "現在使用しているメモリ[KB] = " + (int)( ( runtime.totalMemory() - runtime.freeMemory() ) / 1024 ) );
		Log.v( "Runtime", "Dalvikで使用できる最大メモリ[KB] = " + (int)( runtime.maxMemory() / 1024 ) );
		
		return convertView;
	}
	
	public float convertPx2Dp( int px ) {
		// At density 2.0, 48 px gives 24 dp; convertDp2Px below is the inverse.
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return px/scale;
	}
	
	public float convertDp2Px( float dp ) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return dp*scale;
	}
	
	public void clearAll() {
		// getView uses both fields, so it must not run after this call.
		mLayoutInflater = null;
		random = null;
		clear();
	}
	
	public static void clearBitmap() {
		if ( mBlankImageList != null ) {
			for ( Bitmap bitmap : mBlankImageList ) {
				bitmap.recycle();
			}
			mBlankImageList = null;
		}
	}
}
