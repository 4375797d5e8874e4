/*
 * Lets a view report whether it can now be pulled down or up.
 */
package peltetix.niuniu.view.pullabel;

public interface Pullable {
	boolean canPullDown();

	boolean canPullUp();
}
