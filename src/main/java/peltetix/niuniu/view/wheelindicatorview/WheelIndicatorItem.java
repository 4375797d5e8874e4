package peltetix.niuniu.view.wheelindicatorview;

/**
 * 圆环中的一段：weight为所占比重，color为颜色
 */
public class WheelIndicatorItem {

	float weight;
	int color;

	public WheelIndicatorItem(float weight, int color) {
		this.weight = weight;
		this.color = color;
	}
}
