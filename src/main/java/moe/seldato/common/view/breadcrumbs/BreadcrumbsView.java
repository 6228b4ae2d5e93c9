/*
 * A horizontal bar of crumbs with an arrow between each two. The last crumb is the current
 * location. Tapping an earlier crumb removes the crumbs after it and reports onNavigateBack;
 * tapping the last one reports onNavigateToCurrentBreadCrumb. The crumbs are saved with the view's
 * state, so they survive the activity being recreated (the view needs an id for that).
 */
package moe.seldato.common.view.breadcrumbs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import moe.seldato.common.view.breadcrumbs.model.IBreadcrumbItem;

public class BreadcrumbsView extends FrameLayout {

    /**
     * Keys of the Bundle that wraps the parent's saved state together with the crumb list.
     */
    private static final String KEY_SUPER_STATE = "super_state";
    private static final String KEY_ITEMS = "items";

    /**
     * The adapter reads this list directly, so each change to it below is followed by
     * notifyDataSetChanged.
     */
    private final ArrayList<IBreadcrumbItem> items = new ArrayList<>();
    private final RecyclerView recyclerView;
    private final ItemsAdapter adapter = new ItemsAdapter();
    /**
     * Stored as a raw type so that setCallback can accept any item type; the unchecked calls below
     * pass IBreadcrumbItem values to it.
     */
    @SuppressWarnings("rawtypes")
    private DefaultBreadcrumbsCallback callback;

    public BreadcrumbsView(Context context) {
        this(context, null);
    }

    public BreadcrumbsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BreadcrumbsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The RecyclerView is built in code rather than inflated, and it fills the width while
        // wrapping its height.
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(
                new BreadcrumbsLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Replaces any earlier callback; null turns off all reports, since every call site checks for
     * null first.
     */
    public <T extends IBreadcrumbItem> void setCallback(DefaultBreadcrumbsCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * @return The crumbs, first to last (read-only).
     */
    public List<IBreadcrumbItem> getItems() {
        // A live read-only view rather than a copy, so later changes to the crumbs show through
        // it.
        return Collections.unmodifiableList(items);
    }

    /**
     * Appends a crumb, which becomes the current one, and reports it as a new location.
     */
    @SuppressWarnings("unchecked")
    public void addItem(IBreadcrumbItem item) {
        items.add(item);
        adapter.notifyDataSetChanged();
        // Adapter rows include the arrows, so scrolling uses the adapter's last position, while
        // the callback gets the crumb index items.size() - 1.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        if (callback != null) {
            callback.onNavigateNewLocation(item, items.size() - 1);
        }
    }

    /**
     * Removes the current crumb, if any, without reporting anything.
     */
    public void removeLastItem() {
        if (!items.isEmpty()) {
            items.remove(items.size() - 1);
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    private void onCrumbClicked(int position) {
        // A position outside the crumbs, such as one mapped from a row that no longer exists, is
        // ignored.
        if (position < 0 || position >= items.size()) {
            return;
        }
        IBreadcrumbItem item = items.get(position);
        // With crumbs A, B, C, a tap on C (position 2) only reports it and changes nothing.
        if (position == items.size() - 1) {
            if (callback != null) {
                callback.onNavigateToCurrentBreadCrumb(item, position);
            }
            return;
        }
        // With crumbs A, B, C, D and a tap on B (position 1), subList(2, 4).clear() removes C and
        // D, so B is already current when the callback runs.
        items.subList(position + 1, items.size()).clear();
        adapter.notifyDataSetChanged();
        if (callback != null) {
            callback.onNavigateBack(item, position);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The parent's state is nested inside the Bundle rather than replaced, so
        // onRestoreInstanceState can unwrap it again.
        Bundle state = new Bundle();
        state.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState());
        // putParcelableArrayList needs Parcelable elements, so every crumb must be Parcelable for
        // its state to be saved.
        state.putParcelableArrayList(KEY_ITEMS, items);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The crumbs' concrete classes are looked up with this view's class loader, which
            // unparcelling needs in order to find them.
            bundle.setClassLoader(getClass().getClassLoader());
            ArrayList<IBreadcrumbItem> saved = bundle.getParcelableArrayList(KEY_ITEMS);
            // Restored crumbs replace, rather than extend, any crumbs added before the restore.
            items.clear();
            if (saved != null) {
                items.addAll(saved);
            }
            adapter.notifyDataSetChanged();
            // The parent gets back exactly the state it saved, taken out of the Bundle.
            super.onRestoreInstanceState(bundle.getParcelable(KEY_SUPER_STATE));
        } else {
            // State that is not this view's Bundle goes to the parent unchanged.
            super.onRestoreInstanceState(state);
        }
    }

    private class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // Counts rows, not crumbs: BreadcrumbsUtil decides how many rows the crumbs take, and
            // getTruePosition maps a text row back to its crumb index.
            return BreadcrumbsUtil.getAdapterCount(items);
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the layout to inflate.
            return BreadcrumbsUtil.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is a layout resource id, so it is inflated directly.
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            // A plain anonymous holder is enough, because views are found by id at bind time.
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) { };
            // Only text rows take clicks, and other rows get no listener.
            if (viewType == R.layout.breadcrumbs_view_item_text) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured at creation,
                        // because a recycled holder moves between positions; NO_POSITION, as
                        // during a pending layout, is skipped.
                        int adapterPosition = holder.getAdapterPosition();
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            onCrumbClicked(BreadcrumbsUtil.getTruePosition(
                                    R.layout.breadcrumbs_view_item_text, adapterPosition));
                        }
                    }
                });
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rows of any other type need no binding here.
            int type = getItemViewType(position);
            if (type == R.layout.breadcrumbs_view_item_text) {
                int truePosition = BreadcrumbsUtil.getTruePosition(type, position);
                TextView textView = holder.itemView.findViewById(R.id.tv_breadcrumb_text);
                textView.setText(items.get(truePosition).getSelectedItem());
                // The current crumb stands out in bold.
                textView.setTypeface(null, truePosition == items.size() - 1
                        ? Typeface.BOLD : Typeface.NORMAL);
            }
        }

    }

}
