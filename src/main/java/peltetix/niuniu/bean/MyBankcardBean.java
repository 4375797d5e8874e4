/*
 * Carries a single public name field and nothing else.
 */
package peltetix.niuniu.bean;

public class MyBankcardBean {
	public String name;
}
