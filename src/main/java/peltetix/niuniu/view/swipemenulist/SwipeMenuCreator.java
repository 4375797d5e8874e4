package peltetix.niuniu.view.swipemenulist;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
