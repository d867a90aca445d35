/*
 * Reads a UTF-8 CSV asset line by line into arrays of fields split at every comma, skipping lines
 * that are empty or only whitespace.
 */
package jp.jalvodor.KanjiApp.util;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * assetsのCSVファイル読み込み
 */
public class CSVFile {

    /**
     * CSVファイルの各行をカンマで区切って返す(空行は除く)
     * @param resources リソース
     * @param fileName assets内のファイル名
     * @return 行のリスト(読めない時は空)
     */
    public static List<String[]> loadCSV(Resources resources, String fileName) {
        List<String[]> rows = new ArrayList<String[]>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(resources.getAssets().open(fileName), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    // Limit -1 keeps trailing empty fields: "1,a,," gives 4 fields, not 2.
                    rows.add(line.split(",", -1));
                }
            }
        } catch (IOException e) {
            // On a read error the lines read so far are still returned; if the file cannot be
            // opened, the list is empty.
            e.printStackTrace();
        }
        return rows;
    }
}
