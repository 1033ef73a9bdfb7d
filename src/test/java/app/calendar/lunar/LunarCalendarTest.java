/*
 * Robolectric tests of the lunar helpers. They check the library conversions against fixed dates
 * around the 2024 Spring Festival and the day count across midnight. They check
 * HourPanelRenderer's text for one known day and showLunarDate's four views for today. The hour
 * parts are compared with lunar-java's own getTimeInGanZhi for the current clock hour rather than
 * fixed strings, because show reads the clock.
 */
package app.calendar.lunar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import app.weather.widget.HourSelectListener;
import app.weather.widget.WidgetUtils;

import com.nlf.calendar.Solar;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {
    /**
     * The Robolectric application serves as the Context for the views.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void conversions() {
        // 2024-02-10 is the first day of the first lunar month, and not a leap month.
        assertArrayEquals(new int[]{2024, 1, 1, 0}, LunarCalendar.solarToLunar("20240210"));
        // 2023-03-22 falls in the leap second month, so the flag is 1.
        assertArrayEquals(new int[]{2023, 2, 1, 1}, LunarCalendar.solarToLunar("20230322"));
        // The day before is the 30th of the twelfth month of the old lunar year.
        assertArrayEquals(new int[]{2023, 12, 30, 0}, LunarCalendar.solarToLunar("20240209"));
        // 甲辰 (40) day in a 丙寅 (2) month of a 甲辰 year
        assertArrayEquals(new long[]{2024, 1, 1, 40, 2, 40}, LunarCalendar.getCyclicalNumbers(2024, 2, 10));
        // The day before 立春 is still in the 癸卯 (39) year and its 乙丑 (1) month.
        assertArrayEquals(new long[]{2023, 12, 24, 39, 1, 33}, LunarCalendar.getCyclicalNumbers(2024, 2, 3));

        Calendar from = new GregorianCalendar(2024, Calendar.JANUARY, 30, 23, 0);
        Calendar to = new GregorianCalendar(2024, Calendar.FEBRUARY, 2, 1, 0);
        // From 23:00 on Jan 30 to 01:00 on Feb 2 is 26 hours, yet it counts three calendar days
        // because times are dropped.
        assertEquals(3, LunarCalendar.daysBetween(from, to));
        // Swapping the arguments only flips the sign.
        assertEquals(-3, LunarCalendar.daysBetween(to, from));
        // Same date with an earlier time still gives 0.
        assertEquals(0, LunarCalendar.daysBetween(from, new GregorianCalendar(2024, Calendar.JANUARY, 30, 0, 5)));
    }

    /** The stem and branch that the library gives the double-hour hours on from now on 2024-02-10. */
    static String hourOn20240210(int hours) {
        // Uses the current clock hour on the fixed date, because show takes its hour from the
        // clock.
        Calendar time = new GregorianCalendar(2024, Calendar.FEBRUARY, 10, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 0);
        // Adding hours can roll past midnight into Feb 11, which the library handles.
        time.add(Calendar.HOUR_OF_DAY, hours);
        return Solar.fromCalendar(time).getLunar().getTimeInGanZhi();
    }

    @Test
    public void hourPanelOfAKnownDay() {
        TextView view = new TextView(context);
        // showLunarDate's arithmetic for 2024-02-10: month 2, day 40
        long t = (2 - 2) % 12;
        // ah = (40 - 0) % 12 = 4 gives officer index 2, 满. A count of 2 asks for the current
        // double-hour and the next one.
        HourPanelRenderer.getInstance().show(context, (40 - t) % 12, 40, 2, view, null, new HourSelectListener());
        // Consecutive double-hours are two clock hours apart, hence offsets 0 and 2.
        assertEquals("甲辰日 满日\n" + hourOn20240210(0) + "时 " + hourOn20240210(2) + "时", view.getText().toString());
    }

    @Test
    public void showLunarDateFillsTheFourViewsForToday() {
        TextView ym = new TextView(context), d = new TextView(context), l = new TextView(context), hour = new TextView(context);
        WidgetUtils.showLunarDate(context, ym, d, l, hour);
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", ym.getText().toString());
        assertEquals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)), d.getText().toString());
        // The format gives yyyyMMdd, the form solarToLunar expects.
        int[] lunar = LunarCalendar.solarToLunar(String.format("%1$tY%1$tm%1$td", now));
        // Lunar month and day are 1-based, so 1 is taken off for the name arrays. DAY_OF_WEEK is 1
        // for Sunday, matching index 0.
        assertEquals(LunarCalendar.lunarMonthNames[lunar[1] - 1] + LunarCalendar.lunarDayNames[lunar[2] - 1] + "  "
                + LunarCalendar.weekDayNames[now.get(Calendar.DAY_OF_WEEK) - 1], l.getText().toString());
        long[] cyclical = LunarCalendar.getCyclicalNumbers(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        // getZhiXing is lunar-java's own officer for the day. It checks the ah arithmetic that
        // showLunarDate feeds to HourPanelRenderer.
        String officer = Solar.fromCalendar(now).getLunar().getZhiXing();
        // Only one hour follows the line break, so showLunarDate is expected to ask for a count of
        // 1.
        assertEquals(HourPanelRenderer.name(cyclical[5]) + "日 " + officer + "日\n"
                + Solar.fromCalendar(now).getLunar().getTimeInGanZhi() + "时", hour.getText().toString());
    }
}
