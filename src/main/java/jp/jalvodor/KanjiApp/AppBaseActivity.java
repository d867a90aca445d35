/*
 * Base for the app's screens, giving shared helpers that subclasses call on their own layouts: the
 * navigation bar's title and its back or pause button, a loading overlay shown or hidden by
 * visibility, paired transition animations, and a blurred copy of any view. On the blur path,
 * getViewBitmap draws a view into a Bitmap. createBlurImage then shrinks it, runs boxBlur once
 * along rows and once down columns, and scales the result back up into an ImageView. The helpers
 * look views up by fixed ids, so the current layout must contain text_title,
 * navigation_back_button, quiz_top_button or loading before the matching method is called.
 */
package jp.jalvodor.KanjiApp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import jp.jalvodor.KanjiApp.game.GameTopActivity;

/**
 * 全画面の基底Activity
 * ナビゲーションバー(navi_bar_white)、ローディング(loading)、画面遷移アニメーションを扱う
 */
public class AppBaseActivity extends FragmentActivity {

    /** メインスレッドで処理するためのハンドラ */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    // /////////////////////////////////////////////////////////////////////////
    // ナビゲーションバー
    // /////////////////////////////////////////////////////////////////////////
    /**
     * タイトル設定
     * @param title タイトル
     */
    public void setNavigationTitle(String title) {
        ((TextView) findViewById(R.id.text_title)).setText(title);
    }

    /**
     * 戻るボタンの代わりにポーズボタンを表示する
     */
    public void setNavigationPause() {
        // The pause button takes the back button's place, and GONE also frees the back button's
        // layout space.
        findViewById(R.id.navigation_back_button).setVisibility(View.GONE);
        findViewById(R.id.quiz_top_button).setVisibility(View.VISIBLE);
    }

    /** ナビゲーションの戻るボタン押下 */
    public void clickNaviBack(View view) {
        // overridePendingTransition applies to the transition just requested, so it comes after
        // finish().
        finish();
        backPushAnimation();
    }

    /** ナビゲーションのポーズボタン押下 */
    public void clickQuizTop(View view) {
    }

    /** ポップアップの「いいえ」押下 */
    public void clickTopNo(View view) {
    }

    /** ポップアップの「はい」押下 */
    public void clickTopYes(View view) {
    }

    // /////////////////////////////////////////////////////////////////////////
    // ローディング
    // /////////////////////////////////////////////////////////////////////////
    public void showLoading() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        findViewById(R.id.loading).setVisibility(View.GONE);
    }

    // /////////////////////////////////////////////////////////////////////////
    // 画像
    // /////////////////////////////////////////////////////////////////////////
    /**
     * Viewのスクリーンショットを取得
     * @param view 対象View
     * @return Viewを描画したBitmap
     */
    public Bitmap getViewBitmap(View view) {
        // A view that is not laid out yet reports 0, and createBitmap rejects a zero size, so each
        // side is at least 1 px.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * ぼかし画像を作成してImageViewに設定する
     * 縮小した画像に水平・垂直のボックスブラーをかけて元の大きさに戻す
     * @param bitmap 元画像
     * @param imageView 設定先
     */
    public void createBlurImage(Bitmap bitmap, ImageView imageView) {
        // The blur runs on a quarter-size copy. Radius 3 there averages up to 7 pixels, about 28
        // pixels of the original, and the pixel count shrinks sixteenfold.
        final int scale = 4;
        final int radius = 3;
        // Example: 1080 x 1920 becomes 270 x 480, and a side under 4 px becomes 1.
        int w = Math.max(bitmap.getWidth() / scale, 1);
        int h = Math.max(bitmap.getHeight() / scale, 1);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // The inner call blurs along rows (step 1) and the outer one down columns (step w).
        // Together the two passes equal a 7 x 7 box average.
        pixels = boxBlur(boxBlur(pixels, w, h, radius, 1), w, h, radius, w);
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        // Scaling back up with filtering smooths the enlarged pixels further.
        imageView.setImageBitmap(Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true));
    }

    /**
     * 一方向のボックスブラー
     * @param step 隣の画素までの距離(水平は1、垂直は幅)
     */
    private static int[] boxBlur(int[] src, int w, int h, int radius, int step) {
        int[] dst = new int[src.length];
        // Only a step of 1 means rows; any other step walks columns, as the outer call with step w
        // does.
        boolean horizontal = step == 1;
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            // Start of the row (line * w) or of the column (line) being averaged.
            int base = line * (horizontal ? w : 1);
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the ends, so edge pixels average fewer samples: for i =
                // 0 and radius 3, k runs 0..3 and n is 4.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = src[base + k * step];
                    // The unsigned shift keeps the alpha byte positive; a signed shift would make
                    // any alpha above 127 negative.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Integer division rounds each channel down before the bytes are packed back
                // together.
                dst[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return dst;
    }

    // /////////////////////////////////////////////////////////////////////////
    // 画面遷移
    // /////////////////////////////////////////////////////////////////////////
    /** 次の画面へ進むアニメーション */
    public void pushAnimation() {
        // Called right after startActivity, so that the new screen comes in from the right.
        overridePendingTransition(R.anim.activity_open_in_right, R.anim.activity_open_out_left);
    }

    /** 前の画面へ戻るアニメーション */
    public void backPushAnimation() {
        // Reverse of pushAnimation, for finish() or for returning to an earlier screen.
        overridePendingTransition(R.anim.activity_close_in_left, R.anim.activity_close_out_right);
    }

    /** モーダル画面を閉じるアニメーション */
    public void backModalAnimation() {
        // Keeps the screen below still while the closing one leaves by out_to_bottom; pairs with
        // the in_from_bottom used when opening.
        overridePendingTransition(R.anim.maintain_anim, R.anim.out_to_bottom);
    }

    /**
     * ゲームトップへ戻る(間の画面は閉じる)
     */
    public void backGameTop() {
        Intent intent = new Intent(getApplication(), GameTopActivity.class);
        // CLEAR_TOP finishes the activities above an existing GameTopActivity, and SINGLE_TOP
        // hands the intent to that instance instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        backPushAnimation();
    }

    public Animation loadAnimation(int id) {
        return AnimationUtils.loadAnimation(this, id);
    }
}
