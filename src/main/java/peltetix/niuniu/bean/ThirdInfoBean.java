/*
 * Third-party account profile with head image URL, openid, sex, source and nickname.
 */
package peltetix.niuniu.bean;

public class ThirdInfoBean {
	public String headimgurl;
	public String openid;
	public String sex;
	public String source;
	public String nickname;
}
