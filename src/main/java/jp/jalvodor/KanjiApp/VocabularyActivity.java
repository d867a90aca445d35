/*
 * Shows the vocabulary entries for one kanji as swipeable pages, built from the t_vocabulary rows
 * whose kanji number arrives in the intent extra "intent_vocabulary_view_kanji_no". onCreate only
 * raises a first-run flag, and the first onResume then runs init once. init sets the title, loads
 * the static vocaDataList, attaches the pager adapter and installs a scroll listener. onPostResume
 * builds the title strip under the pager once, after layout. While the user swipes, the listener
 * keeps mNowPos, the left and right arrows, the sliding bar and the highlighted strip title in
 * step with the pager, all sized from vocaDataList.
 */
package jp.jalvodor.KanjiApp;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiApp.view.VocabularyView;

public class VocabularyActivity extends AppBaseActivity {
    ViewPager mVocabularyViewPager = null;
    /**
     * Guards setStripText so the strip titles are added only once, although onPostResume runs on
     * every resume.
     */
    boolean isFirstLayout = false;
    private List<VocabularyView> viewList = null;
    /**
     * Written by onPageScrolled and read by calcArrow to decide which arrows to show.
     */
    private int mNowPos = 0;                                    //現在のカードのポジション
    /**
     * Set in onCreate and cleared by the first onResume, so init runs once per activity instance
     * rather than on every return to the screen.
     */
    private boolean isFirst = false;
    /**
     * Rows for the current kanji, replaced each time init runs; the adapter's page count, the
     * strip titles, the arrows and the bar slot width are all derived from its size.
     */
    public static List<T_vocabulary.T_Vocabulary_Data> vocaDataList;
    private ArrayList<TextView> stripTitles = null;
    /**
     * Left edge in pixels that setBarPos last gave the bar.
     */
    int nowX = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vocabulary);
        isFirst = true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
            init();
        }
    }

    /**
     * 初期設定
     */
    private void init() {

        // The topic number sets the title here and also picks the close animation in finish; a
        // missing or empty value gives a blank title.
        final String topicNumber = getIntent().getStringExtra("intent_text_pop_topic_num");
        if (TextUtils.isEmpty(topicNumber)) {

            setNavigationTitle(" ");
        } else {

            setNavigationTitle("Topic " + topicNumber);
        }

        findViewById(R.id.navigation_back_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.close_page_button).setVisibility(View.VISIBLE);

        String kanjiNo = getIntent().getStringExtra("intent_vocabulary_view_kanji_no");
        // Sorting by vocabulary_no instead of the default kanji_no order makes page i show the
        // i-th word of this kanji.
        vocaDataList = T_vocabulary.getInstance().getVocabularyData(getApplication(), "*"
                , String.format(" where %s = ?", T_vocabulary.COL_KANJI_NO), new String[] { kanjiNo }, T_vocabulary.COL_VOCABULARY_NO);

        mVocabularyViewPager = (ViewPager) findViewById(R.id.viewPager_vocabulary);
        viewList = new ArrayList<VocabularyView>();

        FragmentManager fragmentManager = getSupportFragmentManager();
        VocabularyViewAdapter pagerAdapter = new VocabularyViewAdapter(fragmentManager);
        mVocabularyViewPager.setAdapter(pagerAdapter);
        // Called once after the adapter is set so the arrows match page 0 before any scroll event
        // arrives.
        calcArrow();

        //view pager切り替え
        mVocabularyViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires repeatedly during a drag, and position is the page at the
                // left edge of the visible area, so mNowPos and the arrows follow the drag as well
                // as settled pages.
                mNowPos = position;
                calcArrow();
                // A zero pixel offset means the pager rests exactly on a page, so the bar snaps to
                // that slot and its title is highlighted; otherwise the bar follows the offset.
                if ( positionOffsetPixels == 0){
                    setBarPos(position);
                }else{
                    changeBarPos(position, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        if(!isFirstLayout){
            isFirstLayout = true;
            setStripText();
        }

    }

    private void setStripText(){
        ////////////////////////////////////////////
        //stripの設定
        LinearLayout textBg = (LinearLayout) findViewById(R.id.strip_bg);
        // Posted to the strip view so that the widths read below come from a finished layout pass.
        textBg.post(new Runnable() {
            @Override
            public void run() {
                stripTitles = new ArrayList<TextView>();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Each title slot and the bar are one fifth of the tab strip width; for example,
                // 1000 px gives 200 px slots.
                int stripWidth = findViewById(R.id.tab_strip).getWidth() /5;
                //幅変更
                ImageView bar = (ImageView)findViewById(R.id.imageview_bar);
                ViewGroup.LayoutParams params = bar.getLayoutParams();
                params.width = stripWidth;
                bar.setLayoutParams(params);

                for (int i = 0; i < vocaDataList.size(); i++) {
                    // Square brackets are removed from the word, so "a[b]c" becomes "abc"; the try
                    // blocks absorb the exception a null vocabulary_kanji raises, leaving the
                    // title null.
                    String title = vocaDataList.get(i).vocabulary_kanji;
                    try{
                        title = title.replace("[", "");
                    }catch(Exception e){

                    }
                    try{
                        title = title.replace("]", "");
                    }catch(Exception e){

                    }
                    TextView view = (TextView) inflater.inflate( R.layout.strip_title , null);
                    view.setText(title);
                    FontUtil.setFont(view, "IwaTxtPro-Db_app.otf", getApplication());
                    view.setWidth(stripWidth);
                    textBg.addView(view);
                    stripTitles.add(view);

                    view.requestLayout();
                }
                // The pager opens on page 0, so the first title starts highlighted.
                setStripTitleColor(0);

                // The strip is shown only with two or more entries, because a single word needs no
                // tabs.
                if (vocaDataList.size() > 1) {
                    findViewById(R.id.tab_strip).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.tab_strip).setVisibility(View.INVISIBLE);
                }
            }
        });
        ////////////////////////////////////////////

    }

    private void setStripTitleColor( final int pos){
        // Returns early while the strip has not been built yet, since setBarPos can call this
        // before the posted runnable runs, and also ignores positions past the last title.
        if (stripTitles == null || pos >= stripTitles.size()){
            return;
        }
        for ( TextView tv : stripTitles){
            tv.setTextColor(ContextCompat.getColor(getApplication(), R.color.darkgray));
        }
        stripTitles.get(pos).setTextColor(ContextCompat.getColor(getApplication(), R.color.black));
    }

    /**
     * Moves the bar during a drag from the settled slot's left edge by the scroll offset scaled to
     * one slot. For example, with a 1000 px tab strip and ppx 500, to = 1000/5 * (500/1000.0) =
     * 100, which is half a slot.
     */
    private void changeBarPos(final int pos, final int ppx){
        LinearLayout textBg = (LinearLayout) findViewById(R.id.strip_bg);
        // Integer division happens before the multiplication; for example, a width of 1000 with 3
        // entries gives 333 per slot, so pos 2 starts at 666.
        int x = textBg.getWidth()/vocaDataList.size()*pos;

        float width = findViewById(R.id.tab_strip).getWidth();
        int to = (int)(findViewById(R.id.tab_strip).getWidth()/5*(ppx/width));

        View bar = findViewById(R.id.strip_bar);
        bar.layout(x+to, bar.getTop(), x+to+bar.getWidth(), bar.getBottom());
    }

    /**
     * Snaps the bar to the left edge of slot pos, records that edge in nowX and highlights the
     * matching title.
     */
    private void setBarPos(final int pos){
        LinearLayout textBg = (LinearLayout) findViewById(R.id.strip_bg);
        int x = textBg.getWidth()/vocaDataList.size()*pos;
        View bar = findViewById(R.id.strip_bar);
        bar.layout(x, bar.getTop(), x+bar.getWidth(), bar.getBottom());

        nowX = x;
        setStripTitleColor(pos);
    }


    /**
     * arrow表示切替
     */
    private void calcArrow() {
        // For three entries, pos 0 shows only the right arrow, pos 1 shows both and pos 2 shows
        // only the left arrow; with zero or one entry both arrows stay hidden.
        if ( vocaDataList.size() > 1 ) {
            if ( mNowPos <= 0 ) {
                findViewById(R.id.arrow_left).setVisibility(View.INVISIBLE);
                findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);
            } else if ( mNowPos >= vocaDataList.size() - 1 ) {
                findViewById(R.id.arrow_left).setVisibility(View.VISIBLE);
                findViewById(R.id.arrow_right).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.arrow_left).setVisibility(View.VISIBLE);
                findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.arrow_left).setVisibility(View.INVISIBLE);
            findViewById(R.id.arrow_right).setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 画面を閉じる
     *
     * @param view
     */
    public void clickClosePage(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Without a topic number the modal back animation is used; with one, the rotate close
        // animations are used instead.
        String num = getIntent().getStringExtra("intent_text_pop_topic_num");
        if(TextUtils.isEmpty(num)){
            backModalAnimation();
        }else{
            //ぐるぐる用
            overridePendingTransition(R.anim.act_close_rotate_enter, R.anim.act_close_rotate_exit);

        }
    }

    @Override
    protected void onDestroy() {
        try {
            // viewList is still null if init never ran; the catch absorbs the exception that clear
            // then raises.
            viewList.clear();
            viewList = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mVocabularyViewPager = null;
        super.onDestroy();
    }

    /**
     * Supplies one page per vocaDataList entry, reporting 0 while the list is null, and caches
     * each created page in viewList.
     */
    class VocabularyViewAdapter extends FragmentPagerAdapter {

        public VocabularyViewAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            if ( vocaDataList == null ) {
                return 0;
            }
            return vocaDataList.size();
        }

        @Override
        public Fragment getItem(int position) {
            Log.e("getItem", "getitem");
            VocabularyView vocabularyView;
            try {
                // A position past the cache makes get throw, and the catch then creates the page
                // and appends it; the index in viewList equals position only when pages are first
                // requested in the order 0, 1, 2 and so on.
                vocabularyView = viewList.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                vocabularyView = VocabularyView.newInstance(position);
                viewList.add(vocabularyView);
            }
            return vocabularyView;
        }
    }
}
