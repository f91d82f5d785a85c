package com.rentavan.grids.core;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds one creator per item view type. Registering a second creator for the same type replaces
 * the first.
 */
final class ItemViewHolderCreatorRegistry {

    private final SparseArray<ItemViewHolderCreator> creators;

    ItemViewHolderCreatorRegistry() {
        creators = new SparseArray<>();
    }

    final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemViewType) {
        ItemViewHolderCreator creator = creators.get(itemViewType);

        if (creator == null) {
            throw new IllegalStateException(
                    String.format("Unable to create ViewHolder for itemViewType: %d." +
                            " Have you registered an ItemViewHolderCreator for this itemViewType?", itemViewType));
        }

        return creator.createItemViewHolder(parent);
    }

    void registerItemViewHolderCreator(ItemViewHolderCreator creator) {
        creators.put(creator.getItemViewType(), creator);
    }

    void unregisterItemViewHolderCreator(ItemViewHolderCreator creator) {
        // Removes whatever creator holds that type, even if it is a different instance.
        creators.remove(creator.getItemViewType());
    }
}
