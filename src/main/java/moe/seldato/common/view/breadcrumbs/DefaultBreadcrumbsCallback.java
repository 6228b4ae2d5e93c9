/*
 * What a BreadcrumbsView reports. Positions are crumb indexes, 0 being the first crumb.
 */
package moe.seldato.common.view.breadcrumbs;

import moe.seldato.common.view.breadcrumbs.model.IBreadcrumbItem;

public abstract class DefaultBreadcrumbsCallback<T extends IBreadcrumbItem> {

    /**
     * An earlier crumb was tapped. The crumbs after it are already removed, so it is now the last.
     */
    public abstract void onNavigateBack(T item, int position);

    /**
     * A crumb was added at the end of the trail through {@link BreadcrumbsView#addItem}.
     */
    public abstract void onNavigateNewLocation(T newItem, int changedPosition);

    /**
     * The last (current) crumb was tapped; the trail is unchanged.
     */
    public abstract void onNavigateToCurrentBreadCrumb(T item, int position);

}
