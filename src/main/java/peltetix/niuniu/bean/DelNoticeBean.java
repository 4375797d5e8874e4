/*
 * Notice record with id, title, content, date, direct and read_status, held as strings.
 */
package peltetix.niuniu.bean;

public class DelNoticeBean {
	public String id;
	public String title;
	public String content;
	public String create_date;
	public String direct;
	public String read_status;
}
