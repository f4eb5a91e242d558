package com.cysatra.soundmaker.adapter.base;

import android.view.View;

/**
 * Callbacks that adapters hand on from their rows.
 */
public interface AdapterCallbacks {

    interface OnItemButtonClickListener {
        /**
         * A button in a row was tapped: the button, the row as anchor, its position and item.
         */
        void onItemButtonClick(View view, View anchorView, Integer position, Object bean);
    }
}
