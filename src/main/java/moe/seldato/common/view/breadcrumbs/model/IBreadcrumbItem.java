/*
 * One crumb of a BreadcrumbsView. It is Parcelable so the view can keep its crumbs across an
 * activity being recreated.
 */
package moe.seldato.common.view.breadcrumbs.model;

import android.os.Parcelable;

public interface IBreadcrumbItem extends Parcelable {

    /**
     * @return The text the crumb shows.
     */
    String getSelectedItem();

}
