/*
 * Checks under Robolectric that TextViewPlusFont and ButtonPlusFont take their typeface from the
 * customFont attribute: a named font gives a typeface unlike the default, while an unknown name
 * leaves the default one.
 */
package jp.jalvodor.KanjiApp.view;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.jalvodor.KanjiApp.R;

/** The font that a layout's app:customFont names. */
@RunWith(RobolectricTestRunner.class)
public class TextViewPlusFontTest {

    /**
     * Builds an attribute set holding only customFont, as a layout would pass it to the view
     * constructors.
     */
    private static AttributeSet font(String name) {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.customFont, name).build();
    }

    @Test
    public void picksTheNamedFontAndKeepsTheDefaultForAMissingOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextViewPlusFont plain = new TextViewPlusFont(activity);

        assertNotEquals(plain.getTypeface(), new TextViewPlusFont(activity, font("CSPraJad-Italic.otf")).getTypeface());
        assertNotEquals(new ButtonPlusFont(activity).getTypeface(), new ButtonPlusFont(activity, font("CSPraJad-Italic.otf")).getTypeface());
        // A missing font file must fall back to the plain view's typeface rather than fail.
        assertEquals(plain.getTypeface(), new TextViewPlusFont(activity, font("NoSuchFont.otf")).getTypeface());
    }
}
