package de.eltarix.lib.base.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import de.eltarix.lib.tracelog.Logger

class RecyclerViewAdapter()
    : RecyclerView.Adapter<RecyclerViewAdapter.BoundViewHolder>() {

    // ******************************
    // *** bound view holder class ***
    // ******************************

    class BoundViewHolder(val binding: ViewDataBinding)
        : RecyclerView.ViewHolder(binding.root), LifecycleOwner {

        private var m_IsDetached = false
        private val m_Lifecycle = LifecycleRegistry(this)
        override fun getLifecycle(): Lifecycle {
            return m_Lifecycle
        }

        init {
            setSaveState(Lifecycle.State.INITIALIZED)
        }

        private fun setSaveState(state: Lifecycle.State) {
            // LifecycleRegistry throws on transitions it rejects; these are logged and the state
            // stays as it was.
            try {
                m_Lifecycle.currentState = state
            } catch (ex: Exception) {
                Logger.INSTANCE.e(ex, "VH handleLifecycle")
            }
        }

        internal fun markAttach() {
            // The first attach moves to STARTED; a re-attach after a detach moves to RESUMED.
            if (m_IsDetached) {
                setSaveState(Lifecycle.State.RESUMED)
                m_IsDetached = false
            } else setSaveState(Lifecycle.State.STARTED)
        }

        internal fun markCreated() {
            setSaveState(Lifecycle.State.CREATED)
        }

        internal fun markDestroyed() {
            setSaveState(Lifecycle.State.DESTROYED)
        }

        internal fun markDetach() {
            m_IsDetached = true
            // Dropping to CREATED pauses the layout's observers while the view is off screen.
            setSaveState(Lifecycle.State.CREATED)
        }
    }

    // ******************************
    // *** view holder status info ***
    // ******************************

    interface ViewHolderStatus {
        /**
         * Called, after a ViewDataBinding is built by the Adapter basing on the given layout.
         * Just after that, onViewHolderBound is called.
         */
        fun onViewHolderCreated(holder: BoundViewHolder)

        /**
         * Called, after the ViewDataBinding is bound to the given list item.
         */
        fun onViewHolderBound(holder: BoundViewHolder, item: ViewItem)
    }

    var callbackHandler: ViewHolderStatus? = null

    // **************************
    // *** internal implementation of the row item binder
    // **************************

    data class ViewItem(
        val itemData: Any,                      // the real list item data
        val layoutId: Int,                      // the actual layout for this item.
        val variableId: Int                     // data binding variable id
    ) {
        fun bind(binding: ViewDataBinding) {
            binding.setVariable(variableId, itemData)
        }
    }

    // ********************************
    // *** implementation of adapter ***
    // ********************************

    // the list of view items to format
    private val m_Items = mutableListOf<ViewItem>()

    // keep track of created view-holders for later destroy on exit.
    private val m_ViewHolders = mutableListOf<BoundViewHolder>()

    /**
     * Set all created View-Holders to destroyed.
     */
    fun destroyHolders() {
        // Holders are never removed from this list, so this reaches every holder this adapter has
        // created.
        m_ViewHolders.forEach { it.markDestroyed() }
    }

    override fun getItemCount(): Int {
        return m_Items.count()
    }

    /**
     * Allow distinction of view-types.
     */
    override fun getItemViewType(position: Int): Int {
        // The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
        // directly from viewType.
        return m_Items[position].layoutId
    }

    override fun onBindViewHolder(holder: BoundViewHolder, position: Int) {
        // Out-of-range positions are ignored instead of throwing.
        if (position >= m_Items.count() || position < 0) return
        val item = m_Items[position]
        item.bind(holder.binding)
        // Bindings are applied right away, so the view already shows the item when
        // onViewHolderBound runs.
        holder.binding.executePendingBindings()
        callbackHandler?.onViewHolderBound(holder,item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BoundViewHolder {
        //the ViewHolder will have all required values.
        val binding: ViewDataBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            viewType,
            parent,
            false
        )
        val holder = BoundViewHolder(binding)
        // The holder is the binding's lifecycle owner, so observers in the layout are active only
        // while the holder is STARTED or RESUMED, i.e. attached.
        binding.setLifecycleOwner(holder)
        holder.markCreated()
        // Registered after markCreated and before the callback, so destroyHolders can reach it
        // later.
        m_ViewHolders.add(holder)
        callbackHandler?.onViewHolderCreated(holder)
        return holder
    }

    override fun onViewAttachedToWindow(holder: BoundViewHolder) {
        holder.markAttach()
    }

    override fun onViewDetachedFromWindow(holder: BoundViewHolder) {
        holder.markDetach()
    }

    /**
     * Update the Adapter list of items.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setItemList(items: List<ViewItem>) {
        m_Items.clear()
        m_Items.addAll(items)
        // The whole list is replaced, so every row is rebound.
        notifyDataSetChanged()
    }
}
