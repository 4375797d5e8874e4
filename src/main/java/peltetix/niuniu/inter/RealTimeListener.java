/*
 * Chart data callbacks; the trend fragment sends onLastPrice the last price and the close value.
 */
package peltetix.niuniu.inter;

public interface RealTimeListener {
	void onDataRefresh(int type,int date,float close,float volValue);
	void onLastDate(int type, int date, float open, float close);
	void onLastPrice(float lastedPrice,float prePrice);
	void backTolatest();
}
