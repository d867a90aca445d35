/*
 * Button that sets its typeface from a font file in the app's assets under font/. The font name
 * comes from the customFont attribute of the TextViewPlusFont styleable when the button is
 * inflated with attributes, or from a direct setCustomFont call. Typefaces are looked up in a
 * static map shared by all instances before being created from assets.
 */
package jp.jalvodor.KanjiApp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import java.util.HashMap;

import jp.jalvodor.KanjiApp.R;

public class ButtonPlusFont extends Button {

	private static final String TAG = "Button-PlusFont";
	private static HashMap<String, Typeface> typefaceMap;

	/**
	 * Built in code without attributes, so no custom font is applied until setCustomFont(Context,
	 * String) is called.
	 */
	public ButtonPlusFont(Context context) {
		super(context);
	}

	public ButtonPlusFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setCustomFont(context, attrs);
	}

	public ButtonPlusFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setCustomFont(context, attrs);
	}

	public ButtonPlusFont(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		this.setCustomFont(context, attrs);
	}

	private void setCustomFont(Context context, AttributeSet attrs) {
		// TypedArray.getString gives null when customFont is not set, so the path becomes
		// "font/null", the load fails and is logged, and the default typeface stays.
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlusFont);
		this.setCustomFont(context, arr.getString(R.styleable.TextViewPlusFont_customFont));
		arr.recycle();
	}

	/**
	 * Returns false and leaves the current typeface unchanged when no typeface could be obtained.
	 */
	public boolean setCustomFont(Context context, String asset) {
		Typeface tf = ButtonPlusFont.getTypeface(context, asset);
		if (tf != null) {
			setTypeface(tf);
		} else {
			return false;
		}
		return true;
	}

	private static Typeface getTypeface(Context context, String assetName) {
		String assetPath = "font/" + assetName;
		if (typefaceMap == null) {
			typefaceMap = new HashMap<String, Typeface>();
		}
		// On a map miss the font is created from assets; any exception is logged and null is
		// returned.
		Typeface retTf = typefaceMap.get(assetPath);
		if (retTf == null) {
			try {
				retTf = Typeface.createFromAsset(context.getAssets(), assetPath);
			} catch (Exception e) {
				Log.e(TAG, "Could not get typeface: " + e.getMessage());
			}
		}
		return retTf;
	}

}
