/*
 * Serializable order-history row; cumQty is a primitive int that defaults to 0, while lastPx is a
 * boxed Double that stays null until set.
 */
package peltetix.niuniu.bean;

import java.io.Serializable;

public class UsTrueHistoryBean implements Serializable {
	public String orderID;
	public String cbCash;
	public String name;
	public String symbol;
	public int cumQty;
	public String side;
	public Double lastPx;
	public String ordType;
	public String ordStatus;
	public String tran_time;
	
}
