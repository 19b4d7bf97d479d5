package com.zensadex.android.voicecontrolcommons.activity.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Change log of the app, read from res/raw/changelog: a line "$ version" opens the section of that
 * version, "# item" and "* item" are ordered and unordered list items, any other line a paragraph.
 */
public final class LanguageChecker {

    final Context activity;
    /** The version seen at the last start, "" on the first start ever. */
    public final String currentLanguage;
    /** The version installed now. */
    public final String systemLanguage;
    /** The version that VersionSaveListener stores. */
    final String version;

    public LanguageChecker(Context context) {
        activity = context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        currentLanguage = preferences.getString("PREFS_VERSION_KEY", "");
        systemLanguage = AndroidUtils.getVersionName(context);
        version = systemLanguage;
        // A first install has nothing new to show: its version is stored now, so the log of the
        // next update appears.
        if (isDismissed()) {
            AndroidUtils.applyEditor(preferences.edit().putString("PREFS_VERSION_KEY", version));
        }
    }

    /**
     * @return true on the first start ever.
     */
    public boolean isDismissed() {
        return "".equals(currentLanguage);
    }

    public AlertDialog buildDialog(boolean full) {
        return createDialog(full);
    }

    /**
     * @param full true for the whole log, false for the versions newer than the one seen last.
     */
    public AlertDialog createDialog(boolean full) {
        WebView webView = new WebView(activity);
        webView.loadDataWithBaseURL(null, readLog(full), "text/html", "UTF-8", null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(full ? R.string.config_changelog : R.string.changelog_title)
                .setView(webView)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new VersionSaveListener(this));
        if (!full) {
            builder.setNegativeButton(R.string.changelog_show_full, new ShowDialogListener(this));
        }
        return builder.create();
    }

    private String readLog(boolean full) {
        StringBuilder html = new StringBuilder("<html><body>");
        SortOrder listMode = SortOrder.NONE;
        BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getResources().openRawResource(R.raw.changelog)));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                char marker = line.length() > 0 ? line.charAt(0) : ' ';
                SortOrder lineMode = marker == '#' ? SortOrder.ORDERED : marker == '*' ? SortOrder.UNORDERED : SortOrder.NONE;
                if (lineMode != listMode) {
                    html.append(listTag(listMode, "</")).append(listTag(lineMode, "<"));
                    listMode = lineMode;
                }
                if (marker == '$') {
                    String sectionVersion = line.substring(1).trim();
                    if (!full && sectionVersion.equals(currentLanguage)) {
                        break;
                    }
                    html.append("<h3>").append(sectionVersion).append("</h3>");
                } else if (lineMode != SortOrder.NONE) {
                    html.append("<li>").append(line.substring(1).trim()).append("</li>");
                } else if (line.length() > 0) {
                    html.append("<p>").append(line).append("</p>");
                }
            }
        } catch (IOException e) {
            // the log read so far is shown
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // ignore
            }
        }
        return html.append(listTag(listMode, "</")).append("</body></html>").toString();
    }

    private static String listTag(SortOrder mode, String open) {
        return mode == SortOrder.ORDERED ? open + "ol>" : mode == SortOrder.UNORDERED ? open + "ul>" : "";
    }
}
