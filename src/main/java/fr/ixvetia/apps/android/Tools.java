/*
 * Reads a text asset through the context's AssetManager into one string, each line followed by
 * '#'.
 */
package fr.ixvetia.apps.android;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Tools {

    public static String readFromFile(String file, Context context) {
        StringBuilder text = new StringBuilder();

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            is = context.getResources().getAssets().open(file, AssetManager.ACCESS_UNKNOWN);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String line;

            // Lines are joined with '#' as separator
            while ((line = br.readLine()) != null) {
                // For lines "a" and "b" the result is "a#b#", with a trailing '#'; an empty file
                // gives "".
                text.append(line);
                text.append("#");
            }
        } catch (Exception e) {
            // Any exception is swallowed, so the caller gets the lines read so far, or "" when the
            // asset cannot be opened.
            e.getMessage();
        } finally {
            try {
                if (isr != null) isr.close();
                if (is != null) is.close();
                if (br != null) br.close();
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return text.toString();
    }
}
