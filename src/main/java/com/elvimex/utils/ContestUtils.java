package com.elvimex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanbebex.utils.components.PlatformSpecificFactory;
import com.lanbebex.utils.ui.BasicApplication;
import com.elvimex.model.Contest;

import org.joda.time.LocalDate;

/**
 * Keeps the current contest, as the last contest push message fetched it.
 */
@SuppressLint("CommitPrefEdits")
public class ContestUtils {

    private interface Prefs {
        String NAME = "prefs_contest";
        String ID = "id";
        String SHORT_DESCRIPTION = "short_description";
        String START_DATE = "start_date";
        String END_DATE = "end_date";
    }

    /**
     * Returns null when no contest was saved.
     */
    public static Contest getContest() {
        SharedPreferences prefs = BasicApplication.getContext().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE);
        if (!prefs.contains(Prefs.ID)) {
            return null;
        }
        Contest contest = new Contest();
        contest.id = prefs.getLong(Prefs.ID, 0);
        contest.shortDescription = prefs.getString(Prefs.SHORT_DESCRIPTION, null);
        contest.startDate = LocalDate.parse(prefs.getString(Prefs.START_DATE, null));
        contest.endDate = LocalDate.parse(prefs.getString(Prefs.END_DATE, null));
        return contest;
    }

    public static void saveContest(Contest contest) {
        SharedPreferences.Editor editor = BasicApplication.getContext().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(Prefs.ID, contest.id);
        editor.putString(Prefs.SHORT_DESCRIPTION, contest.shortDescription);
        editor.putString(Prefs.START_DATE, contest.startDate.toString());
        editor.putString(Prefs.END_DATE, contest.endDate.toString());
        PlatformSpecificFactory.getSharedPreferenceSaver().savePreferences(editor);
    }
}
