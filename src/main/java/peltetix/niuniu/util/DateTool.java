package peltetix.niuniu.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTool {

	/**
	 * The minute slot of a yyyyMMddHHmmss quote time, as yyyyMMddHHmm00. A time past the whole
	 * minute belongs to the next minute (10:15:30 gives 10:16), the way the ticks are stamped.
	 * Returns "" when the time cannot be parsed.
	 */
	public static String getNextPointMinute(long quotetime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setLenient(false);
		try {
			Date date = sdf.parse(String.valueOf(quotetime));
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			if (cal.get(Calendar.SECOND) > 0) {
				cal.add(Calendar.MINUTE, 1);
				cal.set(Calendar.SECOND, 0);
			}
			return sdf.format(cal.getTime());
		} catch (ParseException e) {
			return "";
		}
	}

	/** "HH:mm" from a yyyyMMddHHmm... datetime. */
	public static String getHHmm(String datetime) {
		return datetime.substring(8, 10) + ":" + datetime.substring(10, 12);
	}

	/** Today as yyyyMMdd. */
	public static String getYMD() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}
}
