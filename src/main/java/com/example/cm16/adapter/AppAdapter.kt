/*
 * Shows five fixed screenshot images from the app's assets, each in a Fresco drawee. The item
 * layout is a constructor parameter that defaults to R.layout.screen. The click callback receives
 * the bound position, which lets the same adapter serve the overlay pager and the header's
 * screenshot strip.
 */
package com.example.cm16.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.cm16.BuildConfig
import com.example.cm16.R
import com.facebook.drawee.view.SimpleDraweeView

class AppAdapter(private val layoutId: Int = R.layout.screen, private val onItemClick: (position: Int) -> Unit) :
    RecyclerView.Adapter<AppAdapter.Companion.VH>() {
    companion object {
        class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The aspect ratio is set once per holder, since a recycled holder keeps the same
             * inflated view.
             */
            init {
                itemView.findViewById<SimpleDraweeView>(R.id.screen).aspectRatio =
                    BuildConfig.Ratio
            }

            /**
             * Looks up the same view as init, resolved on first use in onBindViewHolder.
             */
            val image by lazy {
                itemView.findViewById<SimpleDraweeView>(R.id.screen)
            }
        }
    }

    private val screens = arrayListOf(
        "screen_1.webp",
        "screen_2.webp",
        "screen_3.webp",
        "screen_4.webp",
        "screen_5.webp"
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.image.setImageURI("asset:///screens/${screens[position]}")
        // The listener is replaced on every bind so a recycled holder reports its current
        // position.
        holder.itemView.setOnClickListener {
            onItemClick(position)
        }
    }

    override fun getItemCount(): Int {
        return screens.size
    }
}
