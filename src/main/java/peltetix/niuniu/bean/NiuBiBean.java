/*
 * String holder for one niubi entry's date, number and type.
 */
package peltetix.niuniu.bean;

public class NiuBiBean {
	public String niubi_date;
	public String niubi_number;
	public String niubi_type;
}
