/*
 * Keeps the selected and hidden items of a grid's data and header recyclers in step when columns
 * or rows are added, removed or reordered. Four ItemState objects, one per recycler and per kind
 * of state, each snapshot their positions when saveItemState runs. Each update method remaps the
 * snapshots through a shared ItemPositionUpdater, undoes the state at the old positions, applies
 * it at the remapped ones, and then clears every snapshot. Callers must call saveItemState before
 * each structural change; an update with no snapshot, including a second update without a fresh
 * save, throws IllegalStateException.
 */
package com.rentavan.grids.supplement;

import com.rentavan.grids.core.GridRecyclerView;
import com.rentavan.grids.core.HasGridBehavior;
import com.rentavan.grids.core.ItemStateManager;
import com.rentavan.grids.core.ShinobiGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DefaultItemStateManager implements ItemStateManager {

  /**
   * States are processed in insertion order: data selection, data visibility, header selection,
   * header visibility. Column updates touch all four, while row updates touch only the two whose
   * recycler matches the target.
   */
  private final List<ItemState> itemStates = new ArrayList<>(4);

  {
    // A single updater instance is shared by all four states, and each call passes the recycler it
    // applies to.
    final ItemPositionUpdater positionUpdater = new ItemPositionUpdater();
    itemStates.add(new SelectionItemState(positionUpdater, new DataRecyclerSelector()));
    itemStates.add(new VisibilityItemState(positionUpdater,
        new DataRecyclerSelector()));
    itemStates.add(new SelectionItemState(positionUpdater, new HeaderRecyclerSelector()));
    itemStates.add(new VisibilityItemState(positionUpdater,
        new HeaderRecyclerSelector()));
  }

  /**
   * Undoes every old position first, then applies every new one, so a position in both lists ends
   * up suppressed only because the suppress pass runs second. For example, with old {2, 5} and new
   * {3, 5} for selection, 3 and 5 end up selected and 2 deselected. The old positions are
   * pre-change indices, applied to the recycler after it has already changed.
   */
  private void applyStateDiff(ItemPositionIndices previousState,
                              ItemPositionIndices newState,
                              ItemState positionUtils,
                              GridRecyclerView target) {
    for (int unselectedPosition : previousState.getPositions()) {
      positionUtils.restoreItem(target, unselectedPosition);
    }

    for (int selectedPosition : newState.getPositions()) {
      positionUtils.suppressItem(target, selectedPosition);
    }
  }

  /**
   * Drops every state's snapshot; each update method ends with this call, so a snapshot cannot be
   * reused by a later update.
   */
  @Override
  public void clearItemState() {
    for (ItemState state : itemStates) {
      state.clearSavedState();
    }
  }

  @Override
  public void saveItemState(ShinobiGridView target) {
    if (target == null) {
      throw new IllegalArgumentException("ShinobiGridView cannot be null.");
    }

    // Snapshots both recyclers of the grid view: selected positions and hidden positions, for data
    // and for header.
    for (ItemState state : itemStates) {
      state.saveState(state.getRecyclerView(target));
    }
  }

  @Override
  public void updateItemStateFollowingAddColumn(ShinobiGridView target) {
    if (target == null) {
      throw new IllegalArgumentException("ShinobiGridView cannot be null.");
    }

    for (ItemState state : itemStates) {
      // The check runs per state inside the loop, so a missing snapshot on a later state throws
      // after earlier states have already been reapplied, and none are cleared.
      if (state.getSavedState() == null) {
        throw new IllegalStateException(
            "There is no saved state to update - have you called "
                + ItemStateManager.class.getSimpleName()
                + ".saveItemState(" + ShinobiGridView.class.getSimpleName() + ")?");
      }

      final ItemPositionIndices previouslyUnselected = state.getSavedState();
      // Treats the added column as the last one: with 5 columns after the add, saved positions are
      // remapped for column index 4.
      final int updatedIndex = target.getColumnCount() - 1;
      // Each state applies to its own recycler, so the one ShinobiGridView yields the data
      // recycler for two states and the header recycler for the other two.
      final GridRecyclerView targetRecycler = state.getRecyclerView(target);
      final ItemPositionIndices currentlyUnselected =
          state.updateAfterAddColumn(updatedIndex, targetRecycler);
      applyStateDiff(previouslyUnselected, currentlyUnselected, state, targetRecycler);
    }

    clearItemState();
  }

  @Override
  public void updateItemStateFollowingAddRow(int rowIndex, GridRecyclerView target) {
    if (target == null) {
      throw new IllegalArgumentException("GridRecyclerView cannot be null.");
    }

    for (ItemState state : itemStates) {
      // A row change belongs to one recycler, so states for the other recycler are skipped;
      // passing the header recycler updates only the two header states.
      if (!belongsToView(state, target)) {
        continue;
      }

      if (state.getSavedState() == null) {
        throw new IllegalStateException(
            "There is no saved state to update - have you called "
                + ItemStateManager.class.getSimpleName()
                + ".saveItemState(" + ShinobiGridView.class.getSimpleName() + ")?");
      }

      final ItemPositionIndices previouslyUnselected = state.getSavedState();
      // The target is passed directly because belongsToView has just confirmed it is this state's
      // recycler.
      final ItemPositionIndices currentlyUnselected = state.updateAfterAddRow(rowIndex, target);
      applyStateDiff(previouslyUnselected, currentlyUnselected, state, target);
    }

    // Clears all four snapshots, including those of the skipped recycler, so that recycler needs a
    // fresh save before its own next update.
    clearItemState();
  }

  @Override
  public void updateItemStateFollowingRemoveColumn(int removedColumnIndex, ShinobiGridView target) {
    if (target == null) {
      throw new IllegalArgumentException("ShinobiGridView cannot be null.");
    }

    for (ItemState state : itemStates) {
      if (state.getSavedState() == null) {
        throw new IllegalStateException(
            "There is no saved state to update - have you called "
                + ItemStateManager.class.getSimpleName()
                + ".saveItemState(" + ShinobiGridView.class.getSimpleName() + ")?");
      }

      final ItemPositionIndices previouslyUnselected = state.getSavedState();
      final GridRecyclerView targetRecycler = state.getRecyclerView(target);
      final ItemPositionIndices currentlyUnselected =
          state.updateAfterRemoveColumn(removedColumnIndex, targetRecycler);
      applyStateDiff(previouslyUnselected, currentlyUnselected, state, targetRecycler);
    }

    clearItemState();
  }

  @Override
  public void updateItemStateFollowingRemoveRow(int rowIndex, GridRecyclerView target) {
    if (target == null) {
      throw new IllegalArgumentException("GridRecyclerView cannot be null.");
    }

    for (ItemState state : itemStates) {
      if (!belongsToView(state, target)) {
        continue;
      }

      if (state.getSavedState() == null) {
        throw new IllegalStateException(
            "There is no saved state to update - have you called "
                + ItemStateManager.class.getSimpleName()
                + ".saveItemState(" + ShinobiGridView.class.getSimpleName() + ")?");
      }

      final ItemPositionIndices previouslyUnselected = state.getSavedState();
      final ItemPositionIndices currentlyUnselected = state.updateAfterRemoveRow(rowIndex, target);
      applyStateDiff(previouslyUnselected, currentlyUnselected, state, target);
    }

    clearItemState();
  }

  @Override
  public void updateItemStateFollowingReorderColumn(int from,
                                                    int to,
                                                    ShinobiGridView target) {
    if (target == null) {
      throw new IllegalArgumentException("ShinobiGridView cannot be null.");
    }

    for (ItemState state : itemStates) {
      if (state.getSavedState() == null) {
        throw new IllegalStateException(
            "There is no saved state to update - have you called "
                + ItemStateManager.class.getSimpleName()
                + ".saveItemState(" + ShinobiGridView.class.getSimpleName() + ")?");
      }

      final ItemPositionIndices previouslyUnselected = state.getSavedState();
      final GridRecyclerView targetRecycler = state.getRecyclerView(target);
      // from and to are passed unchanged to the updater for every state, on both recyclers.
      final ItemPositionIndices currentlyUnselected =
          state.updateAfterColumnReorder(from, to, targetRecycler);
      applyStateDiff(previouslyUnselected, currentlyUnselected, state, targetRecycler);
    }

    clearItemState();
  }

  @Override
  public void updateItemStateFollowingReorderRow(int from,
                                                 int to,
                                                 GridRecyclerView target) {
    if (target == null) {
      throw new IllegalArgumentException("GridRecyclerView cannot be null.");
    }

    for (ItemState state : itemStates) {
      if (!belongsToView(state, target)) {
        continue;
      }

      if (state.getSavedState() == null) {
        throw new IllegalStateException(
            "There is no saved state to update - have you called "
                + ItemStateManager.class.getSimpleName()
                + ".saveItemState(" + ShinobiGridView.class.getSimpleName() + ")?");
      }

      final ItemPositionIndices previouslyUnselected = state.getSavedState();
      final ItemPositionIndices currentlyUnselected = state.updateAfterRowReorder(from, to, target);
      applyStateDiff(previouslyUnselected, currentlyUnselected, state, target);
    }

    clearItemState();
  }

  /**
   * Identity comparison that returns true only when the state's selector picks this exact recycler
   * out of the grid view that owns it.
   */
  private boolean belongsToView(ItemState state, GridRecyclerView targetRecycler) {
    return targetRecycler == state.getRecyclerView(
        targetRecycler.getShinobiGridView());
  }

  /**
   * Holds one snapshot and implements the six remap operations by wrapping the matching
   * ItemPositionUpdater call in a PositionMapper. Subclasses only decide which positions are saved
   * and how an item is suppressed or restored.
   */
  private static abstract class BaseItemState implements ItemState {

    /**
     * A scratch list reused by buildSnapshot and cleared at the start of each build, so results
     * never carry entries from an earlier build.
     */
    private final List<Integer> savedPositions = new ArrayList<>();
    /**
     * Null until saveState runs and null again after clearSavedState; the manager reads null as
     * having no snapshot.
     */
    protected ItemPositionIndices savedState;
    protected final ItemPositionUpdater positionUpdater;
    private final RecyclerViewSelector recyclerSelector;

    BaseItemState(ItemPositionUpdater positionUpdater, RecyclerViewSelector recyclerSelector) {
      this.positionUpdater = positionUpdater;
      this.recyclerSelector = recyclerSelector;
    }

    @Override
    public GridRecyclerView getRecyclerView(ShinobiGridView target) {
      return recyclerSelector.getRecyclerView(target);
    }

    @Override
    public ItemPositionIndices getSavedState() {
      return savedState;
    }

    @Override
    public void clearSavedState() {
      savedState = null;
    }

    /**
     * The common shape for the six updater calls; each anonymous implementation captures the
     * change's extra arguments, such as the removed index or from and to.
     */
    private interface PositionMapper {
      int mapPosition(int position, int column, int row);
    }

    /**
     * Unboxes the list into an array of the same size, keeping the list's order.
     */
    private int[] toIntArray(List<Integer> integers) {
      final int[] positionsIndices = new int[integers.size()];
      Iterator<Integer> it = integers.iterator();
      for (int i = 0; i < positionsIndices.length; i++) {
        positionsIndices[i] = it.next();
      }
      return positionsIndices;
    }

    /**
     * Requires savedState to be set. Walks the snapshot's position, column and row arrays in
     * parallel by index, maps each entry, drops all -1 results, and sorts the rest in ascending
     * order. For example, saved positions {3, 7, 9} mapped to {-1, 5, 7} give [5, 7].
     */
    private ItemPositionIndices buildSnapshot(PositionMapper mapper, HasGridBehavior target) {
      savedPositions.clear();

      final int savedPositionCount = savedState.getPositions().length;
      final int[] positions = savedState.getPositions();
      final int[] columns = savedState.getColumns();
      final int[] rows = savedState.getRows();
      for (int i = 0; i < savedPositionCount; i++) {
        final int position = positions[i];
        final int column = columns[i];
        final int row = rows[i];
        savedPositions.add(mapper.mapPosition(position, column, row));
      }

      // Remove all removed positions (those with a position of -1)
      savedPositions.removeAll(Collections.singleton(-1));

      final int[] unselectedIndices = toIntArray(this.savedPositions);
      // The mapper may return positions in any order; sorting yields ascending indices regardless.
      Arrays.sort(unselectedIndices);
      // The new snapshot is tied to target, the recycler that the remapped positions now refer to;
      // savedState itself is left unchanged.
      return ItemPositionIndices.create(unselectedIndices, target);
    }

    @Override
    public ItemPositionIndices updateAfterRemoveColumn(final int removedColumnIndex,
                                                       final HasGridBehavior target) {
      return buildSnapshot(new PositionMapper() {
        @Override
        public int mapPosition(int position, int column, int row) {
          return positionUpdater.getUpdatedPositionAfterRemoveColumn(position, column, row,
              removedColumnIndex, target);
        }
      }, target);
    }

    @Override
    public ItemPositionIndices updateAfterAddColumn(final int addedColumnIndex,
                                                    final HasGridBehavior target) {
      return buildSnapshot(new PositionMapper() {
        @Override
        public int mapPosition(int position, int column, int row) {
          return positionUpdater.getUpdatedPositionAfterAddColumn(position, column, row,
              addedColumnIndex, target);
        }
      }, target);
    }

    @Override
    public ItemPositionIndices updateAfterAddRow(final int addedRowIndex,
                                                 final HasGridBehavior target) {
      return buildSnapshot(new PositionMapper() {
        @Override
        public int mapPosition(int position, int column, int row) {
          return positionUpdater.getUpdatedPositionAfterAddRow(position, column, row,
              addedRowIndex, target);
        }
      }, target);
    }

    @Override
    public ItemPositionIndices updateAfterRowReorder(final int from,
                                                     final int to,
                                                     final HasGridBehavior target) {
      return buildSnapshot(new PositionMapper() {
        @Override
        public int mapPosition(int position, int column, int row) {
          return positionUpdater.getUpdatedPositionAfterRowReorder(position, column, row, from, to,
              target);
        }
      }, target);
    }

    @Override
    public ItemPositionIndices updateAfterRemoveRow(final int removedRowIndex,
                                                    final HasGridBehavior target) {
      return buildSnapshot(new PositionMapper() {
        @Override
        public int mapPosition(int position, int column, int row) {
          return positionUpdater.getUpdatedPositionAfterRemoveRow(position, column, row,
              removedRowIndex, target);
        }
      }, target);
    }

    @Override
    public ItemPositionIndices updateAfterColumnReorder(final int from, final int to,
                                                        final HasGridBehavior target) {
      return buildSnapshot(new PositionMapper() {
        @Override
        public int mapPosition(int position, int column, int row) {
          return positionUpdater.getUpdatedPositionAfterColumnReorder(position, column, row, from,
              to, target);
        }
      }, target);
    }
  }

  /**
   * The snapshot holds the selected positions; suppressing an item selects it and restoring
   * deselects it.
   */
  private static final class SelectionItemState extends BaseItemState {

    SelectionItemState(ItemPositionUpdater positionUtils,
                       RecyclerViewSelector recyclerSelector) {
      super(positionUtils, recyclerSelector);
    }

    @Override
    public void restoreItem(GridRecyclerView target, int itemIndex) {
      target.setItemSelected(itemIndex, false);
    }

    @Override
    public void suppressItem(GridRecyclerView target, int itemIndex) {
      target.setItemSelected(itemIndex, true);
    }

    @Override
    public void saveState(GridRecyclerView owner) {
      savedState = ItemPositionIndices.create(owner.getSelectedItemPositions(),
          owner);
    }
  }

  /**
   * The snapshot holds the hidden positions; suppressing an item hides it and restoring shows it
   * again.
   */
  private static final class VisibilityItemState extends BaseItemState {

    VisibilityItemState(ItemPositionUpdater positionUpdater,
                        RecyclerViewSelector recyclerSelector) {
      super(positionUpdater, recyclerSelector);
    }

    @Override
    public void restoreItem(GridRecyclerView target, int itemIndex) {
      target.setItemVisible(itemIndex, true);
    }

    @Override
    public void suppressItem(GridRecyclerView target, int itemIndex) {
      target.setItemVisible(itemIndex, false);
    }

    @Override
    public void saveState(GridRecyclerView owner) {
      savedState = ItemPositionIndices.create(owner.getHiddenItemPositions(),
          owner);
    }
  }

  /**
   * Picks which of the grid view's two recyclers a state operates on.
   */
  interface RecyclerViewSelector {
    GridRecyclerView getRecyclerView(ShinobiGridView target);
  }

  /**
   * The contract between the manager and each state: save or clear a snapshot, turn one item on or
   * off, and remap the snapshot after each structural change into a new ItemPositionIndices
   * without altering the stored one.
   */
  interface ItemState {
    void saveState(GridRecyclerView owner);

    void clearSavedState();

    ItemPositionIndices getSavedState();

    GridRecyclerView getRecyclerView(ShinobiGridView target);

    void restoreItem(GridRecyclerView target, int itemIndex);

    void suppressItem(GridRecyclerView target, int itemIndex);

    ItemPositionIndices updateAfterRemoveColumn(int removedColumnIndex, HasGridBehavior target);
    ItemPositionIndices updateAfterAddColumn(int addedColumnIndex,HasGridBehavior target);
    ItemPositionIndices updateAfterColumnReorder(int from, int to, HasGridBehavior target);

    ItemPositionIndices updateAfterAddRow(int addedRowIndex,HasGridBehavior target);
    ItemPositionIndices updateAfterRemoveRow(int removedRowIndex,HasGridBehavior target);
    ItemPositionIndices updateAfterRowReorder(int from, int to, HasGridBehavior target);
  }

  /**
   * Routes a state to the grid view's data recycler.
   */
  private static final class DataRecyclerSelector implements RecyclerViewSelector {

    @Override
    public GridRecyclerView getRecyclerView(ShinobiGridView target) {
      return target.getDataRecyclerView();
    }
  }

  /**
   * Routes a state to the grid view's header recycler.
   */
  private static final class HeaderRecyclerSelector implements RecyclerViewSelector {

    @Override
    public GridRecyclerView getRecyclerView(ShinobiGridView target) {
      return target.getHeaderRecyclerView();
    }
  }
}
