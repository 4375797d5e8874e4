/*
 * Pairs a daily item's id with its image URL, both strings.
 */
package peltetix.niuniu.bean;

public class DayNewsBean {
	public String id;
	public String imgUrl;
}
