// Stand-in for com.abdeveloper.library.MultiSelectDialog, which no registry reachable here serves;
// written from QuestionnaireFragment's calls. A DialogFragment, its views built in code (no layout
// resources), listing the models as check boxes under a title, with a negative and a positive
// button. Positive checks the selection limits (a Toast when outside them) and hands the chosen
// ids, names and the names joined by ", " to the listener; negative or cancelling calls onCancel.
package com.abdeveloper.library

import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment

class MultiSelectDialog : DialogFragment() {
    private var title = ""
    private var titleSize = 20f
    private var positiveText = "Done"
    private var negativeText = "Cancel"
    private var minSelectionLimit = 1
    private var maxSelectionLimit = Int.MAX_VALUE
    private var models: List<MultiSelectModel> = emptyList()
    private var listener: SubmitCallbackListener? = null
    private val checkedIds = LinkedHashSet<Int>()

    interface SubmitCallbackListener {
        fun onSelected(selectedIds: ArrayList<Int>, selectedNames: ArrayList<String>, dataString: String)
        fun onCancel()
    }

    fun title(title: String) = apply { this.title = title }

    fun titleSize(size: Float) = apply { titleSize = size }

    fun positiveText(text: String) = apply { positiveText = text }

    fun negativeText(text: String) = apply { negativeText = text }

    fun setMinSelectionLimit(limit: Int) = apply { minSelectionLimit = limit }

    fun setMaxSelectionLimit(limit: Int) = apply { maxSelectionLimit = limit }

    fun multiSelectList(list: ArrayList<MultiSelectModel>) = apply { models = list }

    fun onSubmit(callback: SubmitCallbackListener) = apply { listener = callback }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val padding = (16 * resources.displayMetrics.density).toInt()

        val checkBoxes = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        models.forEach { model ->
            checkBoxes.addView(CheckBox(context).apply {
                text = model.name
                isChecked = model.id in checkedIds
                setOnCheckedChangeListener { _, checked ->
                    if (checked) checkedIds.add(model.id) else checkedIds.remove(model.id)
                }
            })
        }

        val buttons = LinearLayout(context).apply {
            gravity = Gravity.END
            addView(Button(context).apply {
                text = negativeText
                setOnClickListener {
                    listener?.onCancel()
                    dismiss()
                }
            })
            addView(Button(context).apply {
                text = positiveText
                setOnClickListener { submit() }
            })
        }

        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply {
                text = title
                setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize)
            })
            addView(ScrollView(context).apply { addView(checkBoxes) },
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(buttons, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    private fun submit() {
        val chosen = models.filter { it.id in checkedIds }
        when {
            chosen.size < minSelectionLimit ->
                Toast.makeText(requireContext(), "Select at least $minSelectionLimit", Toast.LENGTH_SHORT).show()
            chosen.size > maxSelectionLimit ->
                Toast.makeText(requireContext(), "Select at most $maxSelectionLimit", Toast.LENGTH_SHORT).show()
            else -> {
                listener?.onSelected(
                    ArrayList(chosen.map { it.id }),
                    ArrayList(chosen.map { it.name }),
                    chosen.joinToString(", ") { it.name }
                )
                dismiss()
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancel()
    }
}
