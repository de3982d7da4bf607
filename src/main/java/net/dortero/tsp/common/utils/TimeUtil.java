package net.dortero.tsp.common.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtil {

    /***
     * 传入Long 类型时间戳 返回时间日 格式
     * @return
     */
    public static int getDay(long timestamp){
        // A new formatter on every call, since SimpleDateFormat is not thread-safe. The result is
        // the day of month, 1 to 31, in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        return Integer.parseInt(sdf.format(new Date(timestamp)));
    }
    /***
     * 传入Long 类型时间戳 返回时间 HH:mm 格式
     * @return
     */
    public static String getTypeHH(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(timestamp));
    }
    // 将分钟数（2010-01-01 15:15转换为HH:mm格式）
    public static String getTypeHH(String dateTime) {
        long time = getLongByYyyyHH(dateTime);
        return getTypeHH(time);
    }
    /***
     * 传入Long 类型时间戳 返回时间 yyyy-MM-dd 格式
     * @return
     */
    public static String getTypeYYYY(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(timestamp));
    }
    // 将分钟数（2010-01-01 15:15转换为yyyy-MM-dd格式）
    public static String getTypeYYYY(String dateTime) {
        long time = getLongByYyyyHH(dateTime);
        return getTypeYYYY(time);
    }
    // 将分钟数（2010-01-01 15:15转换为yyyy-MM-dd HH:mm:ss格式）
    public static String getTypeYYYYHHmmss(String dateTime) {
        long time = getLongByYyyyHH(dateTime);
        return getTypeYYYYHH(time);
    }
    /***
     * 传入Long 类型时间戳 返回时间 yyyy-MM-dd HH:mm:ss
     * 格式
     * @return
     */
    public static String getTypeYYYYHH(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(timestamp));
    }

    /**
     * 把系统当前毫秒数转化为MM月dd日HH时mm分ss秒
     * @return
     */
    public static String formatTime2MMddHHmmss(){
        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
        return sdf.format(System.currentTimeMillis());
    }

    /***
     * 转化 yyyy-mm-dd hh:mm的日期字符串为Long类型时间戳
     * @param str 日期格式为‘2010-08-25 HH:mm’
     * @return
     */

    public static long getLongByYyyyHH(String str)
    {
        // Unparsable input returns 0, the epoch, so the String overloads above then format
        // 1970-01-01 instead of failing.
        long time  = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = sdf.parse(str);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /***
     * 得到 yyyy-mm-dd hh:mm格式的日期字符串
     * @param timestamp long 类型时间戳
     * @return
     */

    public static String getYyyyHHByLong(long timestamp)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(timestamp));
    }

    /***
     * 转化yyyy-MM-dd HH:mm:ss日期字符串为Long类型时间戳
     * @param str
     * @return
     */
    public static long formatTime2Long(String str) {
        // Any exception, including a null str, leaves the result at 0.
        long time = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
            Date date = sdf.parse(str);
            time = date.getTime();
        } catch (Exception e) {
            // 解析失败时返回0
        }
        return time;
    }

    /***
     * 按指定的正则表达式劈开字符串为数组
     * @param str
     * @return
     */
    public static String[] getStrsForStr(String str,String regex)
    {
        return str.split(regex);
    }

    /**
     * 从时间字符串中截取出日期
     * @param timeStr
     * @return
     */
    public static String getDateFromStr(String timeStr) {
        return timeStr.substring(0, 10);
    }

    /**
     * 从时间字符串中截取出时间（时:分格式）
     * @param timeStr
     * @return
     */
    public static String  getTimeFromStr(String timeStr) {
        String timeHHMM = "";
        if (timeStr != null) {
            // A non-null timeStr needs at least 16 characters: "2010-08-25 15:15" gives "15:15".
            // Null gives "".
            timeHHMM = timeStr.substring(11, 16);
        }
        return timeHHMM;
    }
    /***
     * 检查从当前引擎起至指定的天数是否在有效期内(单位:天)
     * dayNum 指定具体几天
     */

    public static boolean checkTimeIsDue(String time2, int dayNum) {
        boolean flag = false;
        Timestamp sysTime = new Timestamp(System.currentTimeMillis());
        // The 24L keeps the day-to-millisecond product in long arithmetic, so a large dayNum
        // cannot wrap around as an int would. Result is true only while now is before the deadline
        // minus dayNum days: deadline 2010-01-10 00:00:00 with dayNum 3 stays true until
        // 2010-01-07 00:00:00. An unparsable time2 becomes 0, which gives false for any
        // non-negative dayNum.
        Timestamp nextTime = new Timestamp(formatTime2Long(time2) -  dayNum*24L*60*60*1000);
        if (sysTime.compareTo(nextTime) < 0) {
            flag = true;
        }
        return flag;
    }

    public static boolean checkTimeIsDue(long nextTime2, int dayNum) {
        boolean flag = false;
        Timestamp sysTime = new Timestamp(System.currentTimeMillis());
        Timestamp nextTime = new Timestamp(nextTime2 -  dayNum*24L*60*60*1000);
        if (sysTime.compareTo(nextTime) < 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * 获得指定时间点累加指定月份后形成的日
     * @param data 时间字符串（格式为yyyy-mm-dd）
     * @param abPoorMonth 月份差值
     * @return 返回新的时间字符串（格式为yyyy-mm-dd）
     */
    public static String getNewDate(String data , int abPoorMonth) {
        String year = data.substring(0,4);
        String month = data.substring(5, 7);
        int newMonth = Integer.parseInt(month) + abPoorMonth;

        // The calendar carries the month into as many years as it takes, either way: "2010-11-15"
        // plus 3 gives 2011-02, minus 11 gives 2009-12. A day past the end of the new month becomes
        // its last day: "2011-01-31" plus 1 gives 2011-02-28.
        Calendar calendar = new GregorianCalendar(Integer.parseInt(year), newMonth - 1, 1);
        int day = Math.min(Integer.parseInt(data.substring(8, 10)), calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        year = String.valueOf(calendar.get(Calendar.YEAR));
        newMonth = calendar.get(Calendar.MONTH) + 1;

        String newDate = year + "-" + StringUtil.formatNum(String.valueOf(newMonth)) + "-" + StringUtil.formatNum(String.valueOf(day));
        return newDate;
    }


    /**
     * 判断指定日期是否早于当前时间
     * @param currentTime 日期字符串（格式为yyyy-MM-dd）
     * @return true表示早于当前时间,false表示不早于当前时间或解析失败.
     */
    public static boolean checkTime(String currentTime){
        boolean flag = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
            // The date parses to midnight local time, so today's date already counts as earlier
            // once midnight has passed.
            long t = sdf.parse(currentTime).getTime();
            if (t < System.currentTimeMillis()) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

}
