/*
 * Converts Gregorian dates to lunar dates, stems and branches through the lunar-java library. It
 * also holds the month, day and weekday names used to print them. solarToLunar gives the lunar
 * date and leap flag. getCyclicalNumbers adds the 60-cycle indexes that HourPanelRenderer takes as
 * ti. daysBetween counts calendar days for callers working with Calendar objects.
 */
package app.calendar.lunar;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.nlf.calendar.util.SolarUtil;

import java.util.Calendar;

/**
 * ================================================
 * 农历与干支换算，由 cn.6tail:lunar 完成
 * ================================================
 */
public class LunarCalendar {
    /**
     * Index is lunar month minus 1; 冬月 and 腊月 are months 11 and 12.
     */
    public static final String[] lunarMonthNames = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    public static final String[] lunarDayNames = {"初一", "初二", "初三", "初四", "初五", "初六", "初七",
            "初八", "初九", "初十", "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};
    /**
     * Index 0 is Sunday.
     */
    public static final String[] weekDayNames = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * yyyyMMdd to {lunar year, month 1 to 12, day 1 to 30, 1 in a leap month else 0}.
     */
    public static int[] solarToLunar(String date) {
        // date must start with eight digits, year, month and day. Shorter or non-numeric input
        // throws before the library is called.
        Lunar lunar = Solar.fromYmd(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)),
                Integer.parseInt(date.substring(6, 8))).getLunar();
        int month = lunar.getMonth();
        // lunar-java gives a leap month as a negative number. abs keeps the month 1 to 12 and the
        // fourth slot keeps the leap flag. For example, 2023-03-22 gives {2023, 2, 1, 1}.
        return new int[]{lunar.getYear(), Math.abs(month), lunar.getDay(), month < 0 ? 1 : 0};
    }

    /**
     * The lunar year, month and day, then the 60-cycle index (0 = 甲子) of the year, the month and
     * the day; the year turns at 立春 and the month at each 节.
     */
    public static long[] getCyclicalNumbers(int year, int month, int day) {
        Lunar lunar = Solar.fromYmd(year, month, day).getLunar();
        return new long[]{lunar.getYear(), Math.abs(lunar.getMonth()), lunar.getDay(),
                cycleIndex(lunar.getYearGanIndexByLiChun(), lunar.getYearZhiIndexByLiChun()),
                cycleIndex(lunar.getMonthGanIndex(), lunar.getMonthZhiIndex()),
                cycleIndex(lunar.getDayGanIndex(), lunar.getDayZhiIndex())};
    }

    /**
     * The index in the 60 cycle of a stem and a branch of the same parity.
     */
    static int cycleIndex(int stem, int branch) {
        // When stem and branch have the same parity, 6s - 5b agrees with s mod 10 and with b mod
        // 12, so it is their 60-cycle index. For example, 丙 2 and 寅 2 give 12 - 10 = 2. 甲 0 and 辰
        // 4 give -20, which becomes 40 after the second % 60 step.
        return ((6 * stem - 5 * branch) % 60 + 60) % 60;
    }

    /**
     * Whole calendar days from from's date to to's date, the time of day left out.
     */
    public static int daysBetween(Calendar from, Calendar to) {
        // Calendar months are 0-based, so 1 is added for the library. Only the dates are passed,
        // which is why the hour and minute never matter.
        return SolarUtil.getDaysBetween(from.get(Calendar.YEAR), from.get(Calendar.MONTH) + 1, from.get(Calendar.DAY_OF_MONTH),
                to.get(Calendar.YEAR), to.get(Calendar.MONTH) + 1, to.get(Calendar.DAY_OF_MONTH));
    }
}
