// Stand-in for FlexibleAdapter 5.x (eu.davidea) IFlexible: the served build targets Java 21 and androidx,
// so this small support-library version does the work the app calls.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * An item of a {@link FlexibleAdapter}: it names its layout (which is also its view type), creates
 * the holder for an inflated row and binds itself to it.
 */
public interface IFlexible<VH extends RecyclerView.ViewHolder> {

    /** The view type of this item; items of one type share holders. */
    int getItemViewType();

    /** The layout inflated for this item's rows. */
    int getLayoutRes();

    VH createViewHolder(View view, FlexibleAdapter<IFlexible> adapter);

    void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payloads);

    /** Called when the row showing this item is attached to the window. */
    void onViewAttached(FlexibleAdapter<IFlexible> adapter, VH holder, int position);
}
