// Stand-in for FlexibleAdapter 5.x (eu.davidea) ISectionable: the served build targets Java 21 and androidx,
// so this small support-library version does the work the app calls.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

/**
 * An item that belongs to the section of a header.
 */
public interface ISectionable<VH extends RecyclerView.ViewHolder, H extends IHeader> extends IFlexible<VH> {

    H getHeader();

    void setHeader(H header);
}
