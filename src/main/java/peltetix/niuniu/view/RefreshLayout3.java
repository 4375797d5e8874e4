package peltetix.niuniu.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class RefreshLayout3 extends SwipeRefreshLayout {

	public RefreshLayout3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
