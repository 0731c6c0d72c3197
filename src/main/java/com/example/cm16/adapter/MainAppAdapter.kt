/*
 * Drives the main grid. Position 0 is an AppH header with action buttons, rating, download count
 * and a screenshot strip, and every later position is a MainH card bound to items[position - 1].
 * The item count is items.size + 1, so the header exists even when the list is empty. Header
 * actions call AppExecutors with the MainView's activity, and screenshot taps call
 * MainView.openView to show the overlay pager.
 */
package com.example.cm16.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.cm16.MainView
import com.example.cm16.R
import com.example.cm16.utils.AppExecutors
import com.facebook.drawee.view.SimpleDraweeView

class MainAppAdapter(private val view: MainView) :
    RecyclerView.Adapter<MainAppAdapter.Companion.VH>() {
    /**
     * Entries are offset by one from adapter positions because position 0 is the header.
     */
    private val items: MutableList<MainData> = mutableListOf()

    companion object {
        // Click listeners are set once at creation, since each action does not depend on bound
        // data. Displayed values are refreshed in invalidate.
        class AppH(view: MainView, itemView: View) : VH(itemView) {
            private val privacy = itemView.findViewById<TextView>(R.id.tv_privacy)
            private val rating = itemView.findViewById<TextView>(R.id.tv_ratings)
            private val downloads = itemView.findViewById<TextView>(R.id.tv_downloads)
            private val btn = itemView.findViewById<Button>(R.id.bt_action)
            private val screenshots = itemView.findViewById<RecyclerView>(R.id.app_screenshots)
            private val rate = itemView.findViewById<ImageButton>(R.id.ret)
            private val delete = itemView.findViewById<ImageButton>(R.id.dilit)
            private val share = itemView.findViewById<ImageButton>(R.id.shear)

            init {
                // Each header holder gets its own screenshot adapter with the default layout. A
                // tapped screenshot opens the overlay pager at the same index.
                screenshots.adapter = AppAdapter(
                    onItemClick = { index -> view.openView(index) },
                )
                btn.setOnClickListener {
                    AppExecutors.openApply(view)
                }
                privacy.setOnClickListener {
                    AppExecutors.openPrivacy(view.ac)
                }
                share.setOnClickListener {
                    AppExecutors.openShare(view.ac)
                }
                delete.setOnClickListener {
                    AppExecutors.deleteApp(view.ac)
                }
                rate.setOnClickListener {
                    AppExecutors.openApp(view.ac, view.ac.packageName)
                }
            }

            /**
             * Reads rating and dlCount from AppExecutors on every bind, so notifyItemChanged(0)
             * shows their current values. The button label depends on hasLauncher.
             */
            fun invalidate() {
                rating.text = AppExecutors.rating.toString()
                downloads.text = "${AppExecutors.dlCount}+"
                screenshots.adapter?.notifyDataSetChanged()
                btn.text =
                    if (AppExecutors.hasLauncher(btn.context)) "Apply Theme" else "Apply Theme (Ad)"
            }

        }

        open class VH(itemView: View) : RecyclerView.ViewHolder(itemView)

        class MainH(itemView: View) : VH(itemView) {
            private val name = itemView.findViewById<TextView>(R.id.name)
            private val screen = itemView.findViewById<SimpleDraweeView>(R.id.screen)
            fun invalidate(data: MainData) {
                screen.setImageURI(data.url)
                name.text = data.title
            }
        }

        // getItemViewType returns APP only for position 0 and MAIN for all others.
        const val MAIN = 1
        const val APP = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // Any view type other than MAIN gets the header layout.
        return if (viewType == MAIN) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.app, parent, false)
            MainH(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.app_view, parent, false)
            AppH(this@MainAppAdapter.view, view)
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        when (holder) {
            is AppH -> {
                holder.invalidate()
            }

            is MainH -> {
                // Position 0 is the header, so list items are shifted by one.
                val data = items[position - 1]
                holder.invalidate(data = data)
                // Set on each bind so the listener captures the data of the current position.
                holder.itemView.setOnClickListener {
                    AppExecutors.openApp(view.ac, data.packageName)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size + 1
    }

    /**
     * An empty list keeps the previous items and only refreshes the header. A non-empty list
     * replaces all items; for example, three entries give a count of 4.
     */
    internal fun setList(list: List<MainData>) {
        if (list.isEmpty())
            notifyItemChanged(0)
        else {
            this.items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) APP else MAIN
    }
}
