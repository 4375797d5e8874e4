/*
 * Deprecated wheel data source giving item count, item strings and maximum length.
 */
package peltetix.niuniu.view.WheelView;

@Deprecated
public interface WheelAdapter {
	
	int getItemsCount();

	String getItem(int index);

	int getMaximumLength();
}
