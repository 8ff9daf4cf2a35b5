package com.mivorio.dev451694.app433481;

/**
 * Receives a tap on a grid cell.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
