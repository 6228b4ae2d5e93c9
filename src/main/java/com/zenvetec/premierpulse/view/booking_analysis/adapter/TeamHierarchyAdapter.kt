/*
 * Shows TeamHierarchy entries in a RecyclerView, each with a name, a designation and a selection
 * checkbox, and reports checkbox and row taps to an IClickListener. The adapter owns the backing
 * list. onBindViewHolder hands each entry, its position and the listener to the holder, which
 * writes checkbox changes straight into the entry. Bulk select and unselect, removal and sorting
 * change that list and then redraw every row, but refreshItems replaces the contents without
 * notifying, so callers must trigger the redraw.
 */
package com.zenvetec.premierpulse.view.booking_analysis.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.zenvetec.premierpulse.App
import com.zenvetec.premierpulse.R
import com.zenvetec.premierpulse.data.model.TeamHierarchy
import com.zenvetec.premierpulse.utilities.ScalingView
import com.zenvetec.premierpulse.view.listener.IClickListener

import java.util.Collections

class TeamHierarchyAdapter(private var hierarchyLevelsList : ArrayList<TeamHierarchy>, private val context: AppCompatActivity?, val listener:IClickListener) :
    RecyclerView.Adapter<TeamHierarchyAdapter.TeamHierarchyViewHolder>(){

    private var myContext  = context!!


    class TeamHierarchyViewHolder(v: View):RecyclerView.ViewHolder(v),View.OnClickListener{
        private var view = v


        override fun onClick(v: View?) {
        }

        fun updateView(teamHierarchy: TeamHierarchy,pos: Int,listener: IClickListener){
            view.findViewById<TextView>(R.id.employee_name).text = teamHierarchy.employeename
            view.findViewById<TextView>(R.id.employee_designation).text = "Designation: ${teamHierarchy.designation}"
            view.findViewById<CheckBox>(R.id.checkBox).isChecked = teamHierarchy.isSelected


            // The checkbox has already toggled when this runs, so isChecked gives the new state.
            // It passes -1 instead of a count, unlike selectAllItems and unSelectAllItems, which
            // pass the list size and 0.
            view.findViewById<CheckBox>(R.id.checkBox).setOnClickListener(View.OnClickListener {
                if(view.findViewById<CheckBox>(R.id.checkBox).isChecked){
                    teamHierarchy.isSelected = true
                    listener.onCheckBoxClick(true,-1)

                }else if (!view.findViewById<CheckBox>(R.id.checkBox).isChecked){
                    teamHierarchy.isSelected = false
                    listener.onCheckBoxClick(false,-1)
                }
            })

            // pos is the position at bind time; removeItemAt and sortByName rebind all rows, which
            // keeps it current.
            view.setOnClickListener(View.OnClickListener {
                listener.onItemClick(pos,it)
            })
        }

    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): TeamHierarchyViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the row goes through
        // ScalingView before it is wrapped.
        val view = LayoutInflater.from(context).inflate(R.layout.item_level_wise_hierarchy,p0,false)
        val scaling = ScalingView(context)
        scaling.scaleRootView(view)

        return TeamHierarchyViewHolder(view)
    }
    override fun getItemCount(): Int {
        return hierarchyLevelsList.size
    }

    override fun onBindViewHolder(holder: TeamHierarchyViewHolder, position: Int) {
        holder.updateView(hierarchyLevelsList[position],position,listener)
    }

    fun getItemAt(pos: Int): TeamHierarchy {
        return hierarchyLevelsList[pos]
    }

    fun refreshItems(s: List<TeamHierarchy>)
    {

        // The list is cleared in place. If s is this same list, for example from getItems, it is
        // emptied first and nothing is added back.
        hierarchyLevelsList.clear()

        for (x in s ){

            // Rebuilds each entry with isSelected false and id 0, so any
            // selection on the incoming items is dropped.
            val p = TeamHierarchy(id = 0L,
                employeecode = x.employeecode,
                employeename = x.employeename,
                manager_code = x.manager_code,
                designation = x.designation,
                employeelevel = x.employeelevel,
                managerName = x.managerName,
                false,
            )

            hierarchyLevelsList.add(p)
        }
    }

    fun removeItemAt(pos: Int) {
        hierarchyLevelsList.removeAt(pos)
        notifyDataSetChanged()
    }

    fun getItems(): List<TeamHierarchy> {
        // Returns the live backing list, so changes made through it skip change notification.
        return hierarchyLevelsList
    }

    fun selectAllItems() {
        // Sets the app-wide flag; count ends equal to the list size, so 5 entries give
        // onCheckBoxClick(true, 5).
        App.isAllSelected = true
        var count = 0
       for (x in hierarchyLevelsList){
           x.isSelected = true
           ++count
       }

        listener.onCheckBoxClick(true,count)
        notifyDataSetChanged()
    }

    fun unSelectAllItems(){
        App.isAllSelected = false
        for (x in hierarchyLevelsList){
            x.isSelected = false
        }

        listener.onCheckBoxClick(false,0)
        notifyDataSetChanged()
    }

    fun sortByName(){
        // case-insensitive sort by employee name, in place
        Collections.sort(hierarchyLevelsList, object : Comparator<TeamHierarchy> {
            override fun compare(o1: TeamHierarchy?, o2: TeamHierarchy?): Int {
                // A null employeename throws here; with ignoreCase true, "alice" sorts before
                // "Bob".
                return o1!!.employeename!!.compareTo(o2!!.employeename!!, true)
            }
        })
        notifyDataSetChanged()
    }


}
