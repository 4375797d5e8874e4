package peltetix.niuniu.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/** Adapter for a wheel view. */
public interface WheelViewAdapter {
    // Gets items number
    int getItemsCount();
    
    // Gets a view for item by its index 
    View getItem(int index, View convertView, ViewGroup parent);
    
    // Gets a view for additional item
    View getEmptyItem(View convertView, ViewGroup parent);
    
    // Registers an observer to the adapter
    void registerDataSetObserver(DataSetObserver observer);
    
    // Unregisters an observer from the adapter
    void unregisterDataSetObserver(DataSetObserver observer);
}
