// Stand-in for FlexibleAdapter 5.x (eu.davidea) IHeader: the served build targets Java 21 and androidx,
// so this small support-library version does the work the app calls.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

/**
 * A section header. Sectionable items point at their header; when the adapter displays headers it
 * puts each header right before the first item of its section.
 */
public interface IHeader<VH extends RecyclerView.ViewHolder> extends IFlexible<VH> {
}
