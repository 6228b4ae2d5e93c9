/*
 * Asks for the next page of a RecyclerView list near its end and toggles a scroll-to-top button as
 * the user scrolls. Subclasses supply isLoading and isLastPage to block requests and loadMoreItems
 * to fetch the page. The view passed in must contain btn_slide_up, which is looked up on each
 * scroll.
 */
package com.zenvetec.premierpulse.widgets

import android.view.View
import android.view.View.VISIBLE
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zenvetec.premierpulse.R

abstract class PaginationScrollListener(
    var layoutManager: LinearLayoutManager,
    var view: View
) :
    RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        if (!isLoading && !isLastPage) {
            // With 10 rows shown, the first at position 40 and 50 items, 10 + 40 = 50 reaches the
            // end, so loadMoreItems runs; the position check skips the -1 given when nothing is
            // visible.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                && firstVisibleItemPosition >= 0
            ) {
                loadMoreItems()
            }
        }


        // Hide the scroll-up button while scrolling down, show it again while scrolling up
        if (dy > 0 && view.findViewById<FloatingActionButton>(R.id.btn_slide_up).visibility == VISIBLE ) {
            view.findViewById<FloatingActionButton>(R.id.btn_slide_up).hide()
        } else if (dy < 0 && view.findViewById<FloatingActionButton>(R.id.btn_slide_up).visibility != VISIBLE ) {
            view.findViewById<FloatingActionButton>(R.id.btn_slide_up).show();
        }
    }

    abstract fun getTotalPageCount(): Int

    abstract val isLastPage: Boolean

    abstract val isLoading: Boolean

    abstract fun loadMoreItems()
}
