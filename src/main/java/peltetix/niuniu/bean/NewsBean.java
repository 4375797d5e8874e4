/*
 * News list item with id, title, digest, image URL and publish time, all strings.
 */
package peltetix.niuniu.bean;

public class NewsBean {
	public String id;
	public String title;
	public String digest;
	public String imgUrl;
	public String publish_time;
}
