// Stand-in for FlexibleAdapter 5.x (eu.davidea) AbstractHeaderItem: the served build targets Java 21 and
// androidx, so this small support-library version does the work the app calls.
package eu.davidea.flexibleadapter.items;

import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * Base for header items: an item that sectionable items can name as their header.
 */
public abstract class AbstractHeaderItem<VH extends FlexibleViewHolder> extends AbstractFlexibleItem<VH>
        implements IHeader<VH> {
}
