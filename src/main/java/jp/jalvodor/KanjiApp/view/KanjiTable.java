/*
 * Builds a vertical table of kanji cells grouped by topic: each row of topic.csv yields a header
 * cell followed by rows of that topic's kanji from T_kanji. In select mode, tapping a header sets
 * every kanji cell of its topic and tapping a kanji toggles it. Selection is kept in each View's
 * selected flag. getSelectKanjiData maps selected cells back to kanji data through their running
 * index. setIsSelectKanjiView must be called before makeKanjiTable, which uses it to choose styles
 * and click wiring. makeKanjiTable must run before any selection method, because it creates the
 * lists those methods read.
 */
package jp.jalvodor.KanjiApp.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.jalvodor.KanjiApp.R;
import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.db.T_kanji.T_Kanji_Data;
import jp.jalvodor.KanjiApp.util.CSVFile;

public class KanjiTable {
	private KanjiTableCallbackListener mListener = null;
	/**
	 * Read both while building and on each click, so changing it after makeKanjiTable changes
	 * click behaviour but not the styling already built.
	 */
	boolean isSelectKanjiView = false;

	// トピックの順番(0始まり)を文字列にしたものをキーとする。例 "0" "1" ....
	private HashMap<String, ArrayList<View>> mBtnListDic = null;
	/**
	 * Header cells in topic order; each tag is a String index that is also a key of mBtnListDic.
	 */
	private ArrayList<View> mTopicBtnList = null;
	
	private Context mContext;

	public static class KanjiTableCallbackListener {
		public void onClickKanjiCell(View v) {};
	}
	public void setCallbackListener(KanjiTableCallbackListener l){
		mListener = l;
	}
	
	public void setIsSelectKanjiView(boolean isSelect){
		isSelectKanjiView = isSelect;
	}
	  
	public LinearLayout makeKanjiTable(Context context) {
		mContext = context;
		mBtnListDic = new HashMap<>();
		mTopicBtnList = new ArrayList<>();
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setMotionEventSplittingEnabled(false);

		// Columns used: 0 is the topic number and 2 is a hex colour without the leading #.
		List<String[]> topic_list = CSVFile.loadCSV(context.getResources(), "topic.csv");

		// nCell counts kanji cells across all topics and becomes each cell's Integer tag; topicCnt
		// becomes the header's String tag.
		int nCell = 0;
		int topicCnt = 0;
		LayoutInflater inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for(String[] topic : topic_list){
			
			LinearLayout topicLinearLayout = new LinearLayout(context);
			topicLinearLayout.setMotionEventSplittingEnabled(false);
			
			RelativeLayout cell = (RelativeLayout)inflator.inflate(R.layout.cell_kanji, null);
			cell.setMotionEventSplittingEnabled(false);
			TextView textview = (TextView)cell.findViewById(R.id.cell_textview_single_kanji);
			View kanjiView = cell.findViewById(R.id.cell_background_border);
			kanjiView.setBackgroundColor(Color.parseColor("#" + topic[2]));
			textview.setText("T" + topic[0]);
			cell.setGravity(Gravity.TOP);
			cell.setClickable(true);
			cell.setTag(""+topicCnt);
			if(isSelectKanjiView == false){
				textview.setBackgroundColor(Color.parseColor("#"+topic[2]));
				textview.setTextColor(Color.parseColor("#ffffff"));
			}else{
				textview.setBackgroundColor(Color.parseColor("#ffffff"));
				textview.setTextColor(Color.parseColor("#000000"));
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickTopic(v);
					}
				});
			}
			topicLinearLayout.addView(cell);
			mTopicBtnList.add(cell);
			topicCnt++;

			LinearLayout kanjiLinearLayout = new LinearLayout(context);
			kanjiLinearLayout.setMotionEventSplittingEnabled(false);
			
			kanjiLinearLayout.setOrientation(LinearLayout.VERTICAL);
			ArrayList<T_Kanji_Data> kanji_list = T_kanji.getInstance().getByTopicData(context, topic[0]);

			ArrayList<View> tmpBtnList = new ArrayList<>();
			int i = 0;
			// Each pass builds one row. The inner loop resumes at i and breaks after every seventh
			// kanji, except in the last topic, which stays on one row.
			while (true) {
				T_Kanji_Data data = null;
				LinearLayout oneKanjiLayout = new LinearLayout(context);
				oneKanjiLayout.setMotionEventSplittingEnabled(false);

				// 最後のトピック以外は7個ずつ改行する
				for (; i < kanji_list.size(); i++) {
					data = kanji_list.get(i);
	
					// カスタムビューを定義
					RelativeLayout tmpcell = null;
					if(isSelectKanjiView){
						tmpcell = (RelativeLayout) inflator.inflate(R.layout.cell_kanji_kadomaru, null);
					}else{
						tmpcell = (RelativeLayout) inflator.inflate(R.layout.cell_kanji, null);
					}
					// Kanji numbers 56 and 58 replace the cell just inflated with the no-padding
					// variant of the same style.
					if( (data.kanji_no.equals("56")==true) || (data.kanji_no.equals("58")==true) ){
						if(isSelectKanjiView){
							tmpcell = (RelativeLayout) inflator.inflate(R.layout.cell_kanji_kadomaru_nopadding, null);
						}else{
							tmpcell = (RelativeLayout) inflator.inflate(R.layout.cell_kanji_nopadding, null);
						}
					}
					if(isSelectKanjiView){
						View tmpView = tmpcell.findViewById(R.id.cell_background_border);
						// Topics 3 to 9 get their own rounded drawable; any other topic keeps the
						// layout's default background.
						if("3".equals( topic[0] )){
							tmpView.setBackgroundResource(R.drawable.shape_rounded_corners_5dp_topic3);
						}else if("4".equals( topic[0] )){
							tmpView.setBackgroundResource(R.drawable.shape_rounded_corners_5dp_topic4);
						}else if("5".equals( topic[0] )){
							tmpView.setBackgroundResource(R.drawable.shape_rounded_corners_5dp_topic5);
						}else if("6".equals( topic[0] )){
							tmpView.setBackgroundResource(R.drawable.shape_rounded_corners_5dp_topic6);
						}else if("7".equals( topic[0] )){
							tmpView.setBackgroundResource(R.drawable.shape_rounded_corners_5dp_topic7);
						}else if("8".equals( topic[0] )){
							tmpView.setBackgroundResource(R.drawable.shape_rounded_corners_5dp_topic8);
						}else if("9".equals( topic[0] )){
							tmpView.setBackgroundResource(R.drawable.shape_rounded_corners_5dp_topic9);
						}
					}else{
						View tmpView = tmpcell.findViewById(R.id.cell_background_border);
						tmpView.setBackgroundColor(Color.parseColor("#" + topic[2]));
					}
					tmpcell.setMotionEventSplittingEnabled(false);

					TextView tmpTextView = (TextView)tmpcell.findViewById(R.id.cell_textview_single_kanji);
					tmpTextView.setText(data.single_kanji);
					tmpcell.setClickable(true);
					tmpcell.setTag(nCell);
					tmpcell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onClickKanjiCell(v);
						}
					});
					oneKanjiLayout.addView(tmpcell);
					tmpBtnList.add(tmpcell);
					nCell++;
					
					// For 14 kanji in a topic that is not the last, this fires at i=6 and i=13,
					// giving two rows of seven.
					if(i!=0 && (i+1)%7==0 && topic_list.indexOf(topic) < topic_list.size()-1){
						break;
					}
				}

				// After a break, i still points at the last placed kanji, so this moves past it.
				// When the list ran out, this pushes i beyond the size and ends the topic. An
				// empty topic still adds one empty row and an empty list.
				i++;
				kanjiLinearLayout.addView(oneKanjiLayout);
				if(i >= kanji_list.size()){
					// topicCnt was already advanced for this topic's header, so topicCnt-1 equals
					// the header's tag.
					mBtnListDic.put(""+(topicCnt-1), tmpBtnList);
					topicLinearLayout.addView(kanjiLinearLayout);
					linearLayout.addView(topicLinearLayout);
					break;
				}
			}
		}

		return linearLayout;
	}

	/**
	 * Each header is first set to the opposite state because onClickTopic toggles it, so
	 * isSelect=true ends with every header and kanji cell selected. Outside select mode only the
	 * headers' flags change.
	 */
	public void setAllSelect(boolean isSelect){
		for(View topicView : mTopicBtnList ){
			topicView.setSelected(!isSelect);
			onClickTopic(topicView);
		}
	}
	
	private void onClickTopic(View v) {
		if( isSelectKanjiView == false ){
			return;
		}
		
		String topicNo = v.getTag().toString();
		if (v.isSelected()) {
			v.setSelected(false);
			v.findViewById(R.id.cell_textview_single_kanji).setBackgroundResource(R.color.white);
		} else {
			v.setSelected(true);
			v.findViewById(R.id.cell_textview_single_kanji).setBackgroundResource(R.color.baseColor);
		}
		// Kanji cells take the header's new state rather than toggling, so cells picked one by one
		// in that topic are overwritten.
		selectTopicCell(topicNo, v.isSelected());
	}

	private void selectTopicCell(String topicNo, boolean isSelect) {
		ArrayList<View> btnList = mBtnListDic.get(topicNo);
		for (View btn : btnList) {
			setSelectedCell(btn, isSelect);
		}
	}

	private void setSelectedCell(View v, boolean flag) {
		v.setSelected(flag);
		if (flag == true) {
			v.findViewById(R.id.cell_textview_single_kanji).setBackgroundResource(R.drawable.shape_rounded_corners_5dp_pink);
		} else {
			v.findViewById(R.id.cell_textview_single_kanji).setBackgroundResource(R.drawable.shape_rounded_corners_5dp_white);
		}
	}
		
	/**
	 * The listener is called in both modes, after the toggle in select mode.
	 */
	private void onClickKanjiCell(View v) {
		if( isSelectKanjiView == true ){
			setSelectedCell(v, !v.isSelected());
		}
		
		if( mListener != null ){
			mListener.onClickKanjiCell(v);
		}
	}


	// 選択されたセルの漢字データを配列で取得
	public ArrayList<T_Kanji_Data> getSelectKanjiData() {
		// Each tag is the cell's position across the whole table. The index lines up only if
		// getAll_T_Kanji returns kanji in the same order as the per-topic lists joined in
		// topic.csv order.
		ArrayList<T_Kanji_Data> allDatas = T_kanji.getInstance().getAll_T_Kanji(mContext);
		ArrayList<T_Kanji_Data> targetData = new ArrayList<>();

		// HashMap key order is unspecified, so the result is not in table order.
		for (String key : mBtnListDic.keySet()) {
			ArrayList<View> btnList = mBtnListDic.get(key);
			for (View btn : btnList) {
				if (btn.isSelected()) {
					targetData.add(allDatas.get(Integer.parseInt(btn.getTag().toString())));
				}
			}
		}

		// 重複を除去
		for (int i=targetData.size()-1; i>=0; i--) {
			T_kanji.T_Kanji_Data targetObj = targetData.get(i);
			for (int j=0; j<targetData.size(); j++) {
				T_kanji.T_Kanji_Data dataj = targetData.get(j);
				if (targetObj.equals(dataj)) continue;

				if (targetObj.single_kanji.equals(dataj.single_kanji)) {
					targetData.remove(targetObj);
					break;
				}
			}
		}

		return targetData;
	}
}
