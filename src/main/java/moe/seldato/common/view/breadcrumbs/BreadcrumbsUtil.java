/*
 * Maps between breadcrumb items and adapter positions in a list where text items and arrows
 * alternate. Text sits at even positions, and an arrow sits at each odd position between two
 * texts.
 */
package moe.seldato.common.view.breadcrumbs;

import java.util.List;

import moe.seldato.common.view.breadcrumbs.model.IBreadcrumbItem;

class BreadcrumbsUtil {

    /**
     * <p>
     * Get the number of adapter items for given breadcrumb items in {@link List}.
     * </p>
     *
     * @param list The list of breadcrumb items.
     *
     * @return The number of adapter items for given breadcrumb items.
     */
    static int getAdapterCount(List<IBreadcrumbItem> list) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        // Each item after the first brings an arrow before it, so 3 items give 5 positions: text,
        // arrow, text, arrow, text.
        return list.size() * 2 - 1;
    }

    /**
     * <p>
     * Get the adapter item's view type at given adapter position.
     * </p>
     *
     * @param position The adapter position.
     *
     * @return The adapter item's view type ID at given adapter position.
     */
    static int getItemViewType(int position) {
        if (position % 2 == 1) {
            return R.layout.breadcrumbs_view_item_arrow;
        } else {
            return R.layout.breadcrumbs_view_item_text;
        }
    }

    /**
     * <p>
     * Get the true position on breadcrumb items for given adapter item type and position.
     * </p>
     *
     * @param type The type of adapter item.
     * @param position The adapter position.
     *
     * @return The true position on breadcrumb items for given adapter item type and position.
     */
    static int getTruePosition(int type, int position) {
        if (type == R.layout.breadcrumbs_view_item_arrow) {
            // An arrow maps to the item it comes before: position 1 gives 1 and position 3 gives
            // 2.
            return (position - 1) / 2 + 1;
        } else {
            // Halving maps text back to its item, so text at position 4 gives item 2.
            return position / 2;
        }
    }

}
