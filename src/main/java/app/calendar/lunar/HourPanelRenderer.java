/*
 * Builds the text of the hour panel from two numbers, ah and ti. The text has the day's stem and
 * branch, the day's officer, and the stems and branches of the coming double-hours read from the
 * current clock. The text is handed to a HourSelectListener, which puts it into the view. name
 * turns any 60-cycle index into its two characters and is also used by the test.
 */
package app.calendar.lunar;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import app.weather.widget.HourSelectListener;

import java.util.Calendar;

/**
 * ================================================
 * 时辰面板：当日干支、建除十二值星与时辰干支
 * ================================================
 */
public class HourPanelRenderer {
    public static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    public static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    public static final String OFFICERS = "建除满平定执破危成收开闭";
    /**
     * Created lazily by getInstance; the class keeps no other state, so the one instance is shared
     * freely.
     */
    public static HourPanelRenderer instance;

    public static synchronized HourPanelRenderer getInstance() {
        if (instance == null) {
            instance = new HourPanelRenderer();
        }
        return instance;
    }

    /**
     * ah is congruent to the day's branch minus the month's, plus 2, and may be negative: 2 is 建.
     * ti is the day's 60-cycle index. count double-hours are listed from the current one, 子
     * running from 23:00; the hours' stems follow the day's by the five-rat rule, which is the
     * running count of double-hours in the 60 cycle. A typeface, when given, is set on the view.
     */
    public void show(Context context, long ah, long ti, int count, TextView view, Typeface typeface, HourSelectListener listener) {
        // Adding 12 after the first % turns a negative remainder positive. For example, ah = 2
        // gives 0, 建; ah = -1 gives (-3 + 12) % 12 = 9, 收; ah = 4 gives 2, 满.
        int officer = (int) (((ah - 2) % 12 + 12) % 12);
        StringBuilder text = new StringBuilder().append(name(ti)).append("日 ").append(OFFICERS.charAt(officer)).append('日');
        // (hour + 1) / 2 maps clock hours to double-hours: 23 and 0 give 12 and 0, 1 and 2 give 1,
        // 22 gives 11. At 23:00 this lands on index 12, which is the next day's 子. Worked example:
        // ti = 40, 甲辰, at 10:00 gives 480 + 5 = 485 % 60 = 5, 己巳.
        long hour = (ti * 12 + (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) / 2) % 60;
        for (int i = 0; i < count; i++) {
            // The first hour follows a line break after the day part; later hours are separated by
            // spaces. hour + i can pass 59, and name reduces it mod 60.
            text.append(i == 0 ? '\n' : ' ').append(name(hour + i)).append('时');
        }
        if (typeface != null) {
            view.setTypeface(typeface);
        }
        // The listener must not be null. The view is only set through it.
        listener.onRendered(view, text.toString());
    }

    /**
     * The stem and branch of a 60-cycle index.
     */
    public static String name(long index) {
        // Example: index 40 gives stem 40 % 10 = 0, 甲, and branch 40 % 12 = 4, 辰, so 甲辰.
        int i = (int) (index % 60);
        return "" + STEMS.charAt(i % 10) + BRANCHES.charAt(i % 12);
    }
}
