/*
 * Stateless helpers for reading assets, reached through one instance made on first use. They
 * return a sound as an already prepared MediaPlayer, an image as a Bitmap, and the path of a zip's
 * first file after copying it into the app's files directory. Each method catches its failure,
 * prints the stack trace and returns null.
 */
package jp.jalvodor.KanjiApp.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * assetsの音声・画像・BGM(zip)を扱う
 */
public class AssetsUtil {

    private static AssetsUtil instance = null;

    public static AssetsUtil getInstance() {
        if (instance == null) {
            instance = new AssetsUtil();
        }
        return instance;
    }

    /**
     * assetsの音声を再生準備済みのMediaPlayerで返す
     * @return MediaPlayer(読めない時はnull)
     */
    public MediaPlayer getAssetsMediaFile(Resources resources, String fileName) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try (AssetFileDescriptor afd = resources.getAssets().openFd(fileName)) {
            // The descriptor covers the whole package file, so the asset's offset and length
            // select its bytes.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // prepare is synchronous, so the caller can start() the returned player at once.
            mediaPlayer.prepare();
            return mediaPlayer;
        } catch (Exception e) {
            e.printStackTrace();
            // Releases the player that failed to load before null is returned.
            mediaPlayer.release();
            return null;
        }
    }

    /**
     * assetsの画像をBitmapで返す
     * @return Bitmap(読めない時はnull)
     */
    public Bitmap getAssetsImage(Resources resources, String fileName) {
        try (InputStream in = resources.getAssets().open(fileName)) {
            // decodeStream also returns null for data it cannot decode.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * assetsのzipを展開し、中のファイルのパスを返す(展開済みならそのまま返す)
     * @param context Context
     * @param zipName assets内のzipファイル名
     * @return 展開したファイルのパス(読めない時はnull)
     */
    public String getZipFilePath(Context context, String zipName) {
        // Each zip gets one folder under getFilesDir(). Slashes are replaced, so "bgm/a.zip" uses
        // the folder "bgm_a.zip".
        File dir = new File(context.getFilesDir(), zipName.replace('/', '_'));
        try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(zipName))) {
            ZipEntry entry = zip.getNextEntry();
            // Only the first non-directory entry is used; any later entries are ignored.
            while (entry != null && entry.isDirectory()) {
                entry = zip.getNextEntry();
            }
            if (entry == null) {
                return null;
            }
            // Only the last part of the entry's name is kept: "music/x.mp3" is written as x.mp3 in
            // the zip's folder.
            File file = new File(dir, new File(entry.getName()).getName());
            // A file left by an earlier call is reused without copying, though the zip is still
            // opened on each call.
            if (!file.exists()) {
                dir.mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    // read returns only the bytes of the current entry, and -1 at its end.
                    while ((len = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                }
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
