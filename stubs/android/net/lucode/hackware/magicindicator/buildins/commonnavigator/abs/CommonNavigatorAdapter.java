// Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
// (MagicIndicator 1.7), not served by any registry: only the members this app calls, written from its callers.
// Java, as the library is: callers override it with both Context and Context? parameters.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class CommonNavigatorAdapter {

    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);

    /** The navigator rebuilds its titles and indicator from getCount/getTitleView/getIndicator. */
    public final void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    public final void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }
}
