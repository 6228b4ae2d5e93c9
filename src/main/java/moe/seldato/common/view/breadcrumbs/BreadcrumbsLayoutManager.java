/*
 * A LinearLayoutManager for the breadcrumbs list whose only change is turning off predictive item
 * animations; each constructor just passes its arguments to the parent.
 */
package moe.seldato.common.view.breadcrumbs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

class BreadcrumbsLayoutManager extends LinearLayoutManager {

    public BreadcrumbsLayoutManager(Context context) {
        super(context);
    }

    public BreadcrumbsLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public BreadcrumbsLayoutManager(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false makes RecyclerView skip the predictive pre-layout pass and use simple
        // animations when items change.
        return false;
    }

}
