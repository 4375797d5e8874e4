/*
 * Click callback carrying a popup item's position and its string value.
 */
package peltetix.niuniu.inter;

public interface OnPopItemClickListener {
    void onPopItemClick(int position,String value);
}
