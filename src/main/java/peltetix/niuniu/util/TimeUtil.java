/*
 * Turns timestamp strings into elapsed minutes or a short relative-time label, each method parsing
 * with its own SimpleDateFormat.
 */
package peltetix.niuniu.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	
	/**
	 * 计算时间差
	 * @param beginStr：开始时间
	 * @param endStr：结束时间
	 * @return 时间差（分钟数）
	 */
	public static int minutePast(String beginStr,String endStr) {
		// beginStr must use the dashed format and endStr the compact one. The difference is
		// truncated toward zero, so 150 seconds gives 2, and a parse failure returns 0.
		SimpleDateFormat sp = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat sp2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int minute=0;
		try {
			Date begin = sp2.parse(beginStr);
			Date end = sp.parse(endStr);
			long between = (end.getTime() - begin.getTime())/1000;
			minute= (int)(between/60);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return minute;
	}
	
	/**
	 * 时间过去描述
	 * @param publishDate：自定义时间
	 * @return 刚刚，xx分钟前，xx小时前，超过一天则返回日期（yyyy-MM-dd）
	 */
	public static String timePast(String publishDate){
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String result = "";
		try {
			Date begin = sp.parse(publishDate);
			Date end = new Date();
			// Seconds since publishDate are split into days, hours within the day and minutes
			// within the hour: 3 hours 20 minutes ago gives "3小时前", while 5 minutes or less gives
			// "刚刚". A future publishDate makes every part zero or negative and also yields "刚刚".
			long between = (end.getTime() - begin.getTime())/1000;
			long day = between/(24*3600); 
			long hour = between%(24*3600)/3600;
			long minute = between%(3600)/60;
			long second = between%(60)/60;
	        if (day >= 1) {
	        	result = publishDate.substring(0,10);
			}else if (hour >= 1) {
				result = hour+"小时前";
			}else if (minute > 5) {
				result = minute+"分钟前";
			}else {
				result = "刚刚";
			}
		} catch (ParseException e) {
			e.printStackTrace();
			// Falls back to the first ten characters, which throws if publishDate is shorter than
			// that.
			result = publishDate.substring(0,10);
		}
        return result;
    }
	
}
