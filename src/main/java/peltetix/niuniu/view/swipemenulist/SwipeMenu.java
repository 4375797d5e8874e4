package peltetix.niuniu.view.swipemenulist;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单，viewType与adapter.getItemViewType相同
 */
public class SwipeMenu {

	List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();
	private int viewType;

	SwipeMenu(int viewType) {
		this.viewType = viewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public int getViewType() {
		return viewType;
	}
}
