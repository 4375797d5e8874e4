/*
 * Touch callbacks; the trend fragment registers its host activity with the chart view.
 */
package peltetix.niuniu.inter;

public interface MyTouchListener {
    void onLongPress();
    void actionUp();
}
