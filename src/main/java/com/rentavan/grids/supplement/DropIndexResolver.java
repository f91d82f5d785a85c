/*
 * Maps a raw target index to the index an item should land at, given the view under the pointer
 * and a position along one axis.
 */
package com.rentavan.grids.supplement;

import android.view.View;

interface DropIndexResolver {
    int resolveDropIndex(View view, float position, int oldIndex, int newIndex);
}
