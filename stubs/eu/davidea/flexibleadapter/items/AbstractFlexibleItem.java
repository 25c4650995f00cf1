// Stand-in for FlexibleAdapter 5.x (eu.davidea) AbstractFlexibleItem: the served build targets Java 21 and
// androidx, so this small support-library version does the work the app calls.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Base item: the view type is the layout, and the attach hook does nothing unless a subclass
 * overrides it. Subclasses give the layout, create and bind their holder, and define equals, which
 * the adapter uses to find an item again (updateItem).
 */
public abstract class AbstractFlexibleItem<VH extends RecyclerView.ViewHolder> implements IFlexible<VH> {

    @Override
    public int getItemViewType() {
        return getLayoutRes();
    }

    @Override
    public void onViewAttached(FlexibleAdapter<IFlexible> adapter, VH holder, int position) {
    }
}
