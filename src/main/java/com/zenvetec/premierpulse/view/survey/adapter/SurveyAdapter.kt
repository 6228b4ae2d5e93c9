package com.zenvetec.premierpulse.view.survey.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.Area
import com.zenvetec.premierpulse.data.model.Brick
import com.zenvetec.premierpulse.data.model.Category
import com.zenvetec.premierpulse.data.model.Designation
import com.zenvetec.premierpulse.data.model.SubArea
import com.zenvetec.premierpulse.data.model.User
import com.zenvetec.premierpulse.data.model.responses.authentication.Branch

/**
 * Adapter for our drop down lists.
 */
class SurveyAdapter(var dropdownList: List<Any>, val context: AppCompatActivity?) :
    BaseAdapter() {

    /**
     * The inflater is created once, when the adapter is built, and reused for every row.
     */
    val mInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Arranges the drop down rows according to the used list. Checks if the object is from a
     * specific data class.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ItemRowHolder
        // Rows are recycled: a new row is inflated only when none is offered, and its holder is
        // kept in the tag so findViewById runs once per row.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_dropdown, parent, false)
            holder = ItemRowHolder(view)
            view.tag = holder
        } else {
            holder = convertView.tag as ItemRowHolder
            view = convertView
        }

        val item = dropdownList[position]

        // Only the listed types set the text; any other item type leaves whatever text a recycled
        // row showed before.
        when (item) {
            is Branch -> {
                // See if it's branch.
                holder.dropDownText.text = item.BranchName.trim()
            }
            is Area -> {
                // See if it's area.
                holder.dropDownText.text = item.area.trim()
            }
            is SubArea -> {
                // See if it's sub area.
                holder.dropDownText.text = item.subArea.trim()
            }
            is Brick -> {
                // See if it's brick.
                holder.dropDownText.text = item.brick.trim()
            }
            is Designation -> {
                // See if it's designation.
                holder.dropDownText.text = item.Designation.trim()
            }
            is User -> {
                // See if it's user.
                holder.dropDownText.text = item.EmployeeName.trim()
            }
            is Category -> {
                // See if it's category.
                holder.dropDownText.text = item.categoryName.trim()
            }
            is String -> {
                // See if it's a string.
                holder.dropDownText.text = item.trim()
            }
        }
        return view
    }

    override fun getItem(position: Int): Any {
        return dropdownList[position]
    }

    override fun getCount(): Int {
        return dropdownList.size
    }

    /**
     * Every row reports the same id, 0.
     */
    override fun getItemId(position: Int): Long {
        return 0L
    }

    private class ItemRowHolder(row: View?) {
        /**
         * The not-null assertion throws when the row is null or the layout has no view with id
         * name.
         */
        val dropDownText: TextView = row?.findViewById<TextView>(R.id.name)!!
    }
}
