/*
 * Keeps one user's favorite Hub records as a single list entry in a file-backed store.
 * getFavoriteHubs reads the entry as an ArrayList of Hub and sorts it by hub name. addFavorite and
 * removeFavorite each read that sorted list, change it in memory and write the whole list back
 * under the same index. Adding does not check for duplicates, so the same hub can be stored twice.
 */
package com.belbemex.patientportal.helpers;

import android.content.Context;

import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.belbemex.core.helpers.persistence.entity.SimpleFileDBIndex;
import com.belbemex.core.models.hub.Hub;
import com.belbemex.core.security.UserId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import unnamed.FileDataDatabase;

public class FavoriteHubStore {

	private final UserId userId;
	/**
	 * Fetched once in the constructor for this context and user; every read and write below goes
	 * through it.
	 */
	private FileDataDatabase store;

	public FavoriteHubStore(Context context, UserId userId) {
		this.userId = userId;
		this.store = FileDataDatabase.getInstance(context, userId);
	}

	/**
	 * Builds a new index on each call from the user id and the fixed "favorite" names;
	 * getFavoriteHubs, addFavorite and removeFavorite all use it to address the one stored list.
	 */
	public SimpleFileDBIndex favoriteIndex() {
		return new SimpleFileDBIndex(userId, "favorite", "favorite");
	}

	@SuppressWarnings("unchecked")
	public List<Hub> getFavoriteHubs() throws IOException {

		//<editor-fold desc="read in list from store">
		SimpleFileDBIndex favoriteIndex = favoriteIndex();
		TypeFactory typeFactory = TypeFactory.defaultInstance();
		// The element type is erased at runtime, so an explicit ArrayList-of-Hub type is handed to
		// readEntry and the result is cast back, which is why the method suppresses unchecked
		// warnings.
		CollectionType type = typeFactory.constructCollectionType(ArrayList.class, Hub.class);
		List<Hub> favorites = (List<Hub>) this.store.readEntry(favoriteIndex, type);
		//</editor-fold>

		//<editor-fold desc="order the list">
		if (favorites != null && !favorites.isEmpty()) {

			//<editor-fold desc="hubName-based comparator">
			Comparator<Hub> byHubName = new Comparator<Hub>() {

				@Override
				public int compare(Hub lhs, Hub rhs) {

					String hubNameLeft = lhs.getHubName();
					String hubNameRight = rhs.getHubName();
					if (hubNameLeft != null && hubNameRight != null) {
						// String.compareTo compares code points, so the sort is case-sensitive:
						// "Zeta" sorts before "alpha".
						return hubNameLeft.compareTo(hubNameRight); // sort alphabetically
					} else if (hubNameLeft != null) {
						return 1; // named hubs sort after unnamed ones
					} else if (hubNameRight != null) {
						return -1; // named hubs sort after unnamed ones
					} else {
						return lhs.hashCode() - rhs.hashCode(); // both are null, just something consistent
					}
				}
			};
			//</editor-fold>

			Collections.sort(favorites, byHubName);
		}
		//</editor-fold>

		return favorites;
	}

	/**
	 * Appends to the sorted list without re-sorting, so the returned list has the new hub last
	 * until the next read sorts it. When nothing is stored yet, it starts from an empty list and
	 * writes a one-element list.
	 */
	public List<Hub> addFavorite(Hub hub) throws IOException {

		List<Hub> updatedFavorites = this.getFavoriteHubs();
		if (updatedFavorites == null) {
			updatedFavorites = new ArrayList<Hub>();
		}
		updatedFavorites.add(hub);

		// persist new list
		SimpleFileDBIndex favoriteIndex = favoriteIndex();
		this.store.write(favoriteIndex, updatedFavorites);
		return updatedFavorites;
	}

	/**
	 * Returns null without writing when nothing is stored. Otherwise it removes every entry whose
	 * hub id equals the argument's, so duplicates all go, and it writes the list even when nothing
	 * matched. The argument's hub id must be non-null, since equals is called on it.
	 */
	public List<Hub> removeFavorite(Hub hub) throws IOException {

		List<Hub> favorites = this.getFavoriteHubs();
		if (favorites == null) {
			return null;
		}

		// Iterator.remove lets entries be dropped during traversal without a
		// ConcurrentModificationException.
		for (Iterator<Hub> favoriteIterator = favorites.iterator(); favoriteIterator.hasNext();) {
			Hub favorite = favoriteIterator.next();
			if (hub.getHubId().equals(favorite.getHubId())) {
				favoriteIterator.remove();
			}
		}

		// persist dehubbed list
		SimpleFileDBIndex favoriteIndex = favoriteIndex();
		this.store.write(favoriteIndex, favorites);
		return favorites;
	}
}
