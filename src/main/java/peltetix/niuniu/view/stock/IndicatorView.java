package peltetix.niuniu.view.stock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.List;

import peltetix.niuniu.bean.StockIndicator;

/**
 * K线下方的副图指标：画initData给的map中indicatorType对应的序列（"macd"），
 * DIF、DEA两条线和MACD柱（util.Quote算出的dif、dea、macd）。
 */
public class IndicatorView extends View {

	private HashMap<String, List<StockIndicator>> klineData;
	private String indicatorType = "macd";
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	public void setStockInfo(short market, String stockcode, String stockname) {
	}

	public void setPeriod(String period) {
	}

	public void setIndicatorType(String indicatorType) {
		this.indicatorType = indicatorType;
	}

	public void initData(HashMap<String, List<StockIndicator>> klineData) {
		this.klineData = klineData;
	}

	public void refresh() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		List<StockIndicator> data = klineData == null ? null : klineData.get(indicatorType);
		if (data == null || data.isEmpty()) {
			return;
		}
		float max = 0;
		for (StockIndicator item : data) {
			max = Math.max(max, Math.max(Math.abs(item.getDif()), Math.max(Math.abs(item.getDea()), Math.abs(item.getMacd()))));
		}
		if (max == 0) {
			return;
		}
		float step = getWidth() / (float) data.size();
		float zero = getHeight() / 2f;
		float scale = zero / max;
		mPaint.setColor(Color.parseColor("#999999"));
		canvas.drawLine(0, zero, getWidth(), zero, mPaint);
		for (int i = 0; i < data.size(); i++) {
			StockIndicator item = data.get(i);
			float x = step * i + step / 2;
			float bar = item.getMacd();
			mPaint.setColor(bar >= 0 ? Color.parseColor("#f94a69") : Color.parseColor("#2bb45e"));
			canvas.drawLine(x, zero, x, zero - bar * scale, mPaint);
			if (i > 0) {
				StockIndicator prev = data.get(i - 1);
				float px = x - step;
				mPaint.setColor(Color.parseColor("#f5a623"));
				canvas.drawLine(px, zero - prev.getDif() * scale, x, zero - item.getDif() * scale, mPaint);
				mPaint.setColor(Color.parseColor("#4a90e2"));
				canvas.drawLine(px, zero - prev.getDea() * scale, x, zero - item.getDea() * scale, mPaint);
			}
		}
	}
}
