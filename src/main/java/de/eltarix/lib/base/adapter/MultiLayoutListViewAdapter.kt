package de.eltarix.lib.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.eltarix.lib.utils.data.Int2Any

abstract class MultiLayoutListViewAdapter(
        ctx: Context,
        layoutResId: Int)
    : Int2AnyViewAdapter(ctx, layoutResId, null) {

    // ****************************
    // *** item view data class ***
    // ****************************

    data class ViewItem(
        val itemData: Any,                  // the real list item data
        val layoutId: Int = -1              // the actual layout for this item.

    )

    /**
     * Must return a value in 0 until getLayoutCount(), as Android requires of view types;
     * convertView is only reused within the same type, so each type should map to exactly one
     * layout.
     */
    abstract fun getItemViewType(item:ViewItem): Int
    abstract fun getLayoutCount(): Int
    abstract fun refreshView(rootView: View, itemData: ViewItem)

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)?.value as? ViewItem
        // Entries that are not a ViewItem all share view type 0.
        return if (item == null) 0 else getItemViewType(item)
    }

    override fun getViewTypeCount(): Int {
        return getLayoutCount()
    }

    /**
     * @return the layout view for the given item.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // Get the data item for this position
        val item = getItem(position)
        val viewItem = item?.value as? ViewItem
        val layoutId = viewItem?.layoutId ?: -1
        // The default layoutId of -1 falls back to the adapter's own layout resource.
        val layout = if (layoutId < 0) layoutResId else layoutId

        // the view we are using.
        // Check if an existing view is being reused, otherwise inflate the view
        val view = convertView ?:
            LayoutInflater.from(context).inflate(layout, parent, false)

        // Each sub-class must support binding the layout with the additional fields.
        if (item != null) refreshView(view, item)
        return view
    }

    /**
     * Entries that are not a ViewItem are left unbound.
     */
    override fun refreshView(rootView: View, value: Int2Any) {
        refreshView(rootView, value.value as? ViewItem ?: return)
    }

    /**
     * Update the Adapter list of items.
     */
    fun setItemList(items: List<ViewItem>) {
        val viewItems = mutableListOf<Int2Any>()
        // Keys are assigned from 1 upward in list order, e.g. three items get 1, 2, 3.
        var index = 1
        items.forEach {
            viewItems.add(Int2Any(index++, it)) }
        // The old entries are cleared first, so the adapter holds only the new list.
        clear()
        addAll(viewItems)
    }
}
