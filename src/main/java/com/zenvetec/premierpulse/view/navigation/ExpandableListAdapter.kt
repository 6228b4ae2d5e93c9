/*
 * Feeds an ExpandableListView from a list of header items and a map from each header to its child
 * items. Every group lookup goes through headerList by position, and every child lookup then uses
 * that header as the key into childList. Each row inflates a header or child layout and shows the
 * item's menuName.
 */
package com.zenvetec.premierpulse.view.navigation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.MenuModel

/**
 * The drawer menu: one group per header of headerList, its children read from childList under
 * that same header instance. A header missing from childList counts as having no children.
 */
class ExpandableListAdapter(
    private val context: Context,
    private val headerList: List<MenuModel>,
    private val childList: HashMap<MenuModel, List<MenuModel>>
) : BaseExpandableListAdapter() {

    private val inflater = LayoutInflater.from(context)

    override fun getGroupCount(): Int = headerList.size

    override fun getChildrenCount(groupPosition: Int): Int =
        childList[headerList[groupPosition]]?.size ?: 0

    override fun getGroup(groupPosition: Int): MenuModel = headerList[groupPosition]

    /**
     * Callers must keep childPosition below getChildrenCount for this group, because a header with
     * no entry in childList makes the !! throw here instead of returning null.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): MenuModel =
        childList[headerList[groupPosition]]!![childPosition]

    /**
     * Ids are plain positions, and child ids restart at 0 in every group, so they change whenever
     * the lists change; hasStableIds returning false agrees with that.
     */
    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused as it is and only its text is reset, so anything a row shows
        // must be set again here on every call.
        val view = convertView ?: inflater.inflate(R.layout.list_group_header, parent, false)
        view.findViewById<TextView>(R.id.tv_menu_header).text = getGroup(groupPosition).menuName
        return view
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val view = convertView ?: inflater.inflate(R.layout.list_group_child, parent, false)
        view.findViewById<TextView>(R.id.tv_menu_child).text = getChild(groupPosition, childPosition).menuName
        return view
    }

    // Every child row opens a screen, so all of them take clicks.
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true
}
