/*
 * Robolectric test of a fresh start. It resolves the launcher activity named in the manifest,
 * builds and resumes it, and checks that it is GameTopActivity showing the menu texts. It also
 * checks that the Application is AppApplication and that the tables hold the rows shipped in the
 * CSV assets. It then lets the main looper run, draws the screen to target/start.png and prints
 * the texts.
 */
package jp.jalvodor.KanjiApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.List;

import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.game.GameTopActivity;

/**
 * The start: the launcher activity that the manifest names opens on a fresh install, with the
 * tables filled by the real Application. It also writes target/start.png and prints the texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Before
    public void setUp() {
        // Gives every media source a one-second length so that MediaPlayer.prepare succeeds under
        // Robolectric.
        Device.setUp();
    }

    @Test
    public void launcherOpensTheGameMenuWithTheShippedData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded from the intent's component name, so the test follows whatever the
        // manifest declares as the launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(GameTopActivity.class, launcher);
        // Robolectric creates the manifest's Application, and its onCreate has already loaded the
        // CSV data, since no data_version is stored on a fresh start.
        assertTrue(context instanceof AppApplication);
        List<String> texts = Device.texts(activity.getWindow().getDecorView());
        // Device.texts collects only visible, non-empty texts, in layout order.
        assertEquals(List.of("Game", "Concentration", "Kanji Catch", "Reward Status", "Kanji Table"), texts);

        // the rows shipped in assets/t_kanji.csv and assets/t_vocabulary.csv
        assertEquals(52, T_kanji.getInstance().getAll_T_Kanji(context).size());
        assertEquals(97, T_vocabulary.getInstance().getAll_T_Vocabulary(context).size());
        assertEquals("一", T_kanji.getInstance().getKanjiDataAtKanjiNo(context, "1").single_kanji);

        // Runs main-thread work due within one second so that the screenshot shows the settled
        // screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Device.screenshot(activity, new File("target/start.png"));
        System.out.println("Start screen (target/start.png): " + texts);
    }
}
