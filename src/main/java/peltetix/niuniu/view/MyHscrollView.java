package peltetix.niuniu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHscrollView extends HorizontalScrollView {

	public MyHscrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
