/*
 * A plain TextView subclass with only the constructor that layout inflation calls.
 */
package peltetix.niuniu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 排名角标
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
