package id.dorbedor.baseapp.ui.adapter

import android.view.View

/** Holds the click contract that list adapters report item taps through. */
abstract class ClickableAdapter {
    interface OnItemClickListener {
        /**
         * Receives the tapped view and its position in the list.
         */
        fun onItemClick(view: View, position: Int)
    }
}
