package peltetix.niuniu.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 数字从当前值滚动到目标值的TextView
 */
public class RiseNumTextView extends TextView {

	private int number = 0;
	private int endNumber = 0;
	private DecimalFormat format = new DecimalFormat("0");
	private ValueAnimator animator;

	public RiseNumTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RiseNumTextView endWith(int endNumber) {
		this.endNumber = endNumber;
		return this;
	}

	public RiseNumTextView formatWith(String pattern) {
		format = new DecimalFormat(pattern);
		return this;
	}

	public void start() {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofInt(number, endNumber);
		animator.setDuration(500);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setTextViewTxt((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	public void setTextViewTxt(int num) {
		number = num;
		setText(format.format(num));
	}
}
