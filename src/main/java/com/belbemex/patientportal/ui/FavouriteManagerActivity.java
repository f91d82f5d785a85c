/*
 * Lists the current user's favourite hubs from FavoriteHubStore and lets rows be opened, removed
 * and restored. onResume reloads the list on a background task each time the screen comes forward.
 * showFavourites builds the adapter once and swaps its data on later loads. Removal and restore
 * events from the adapter are written straight back to the store, and a list that becomes empty
 * switches to the empty view.
 */
package com.belbemex.patientportal.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.graphnethealth.mygmphr.R;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.helpers.ui.ListDividerDecoration;
import com.belbemex.core.models.hub.Hub;
import com.belbemex.core.security.AuthSession;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.patientportal.helpers.FavoriteHubStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdapterBuilder;
import unnamed.AdapterItem;
import unnamed.BaseViewHolder;
import unnamed.ItemAction;
import unnamed.SimpleListAdapter;
import unnamed.ViewHolderFactory;

public class FavouriteManagerActivity extends CorePortalBaseActivity {

    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    private SimpleListAdapter<FavouriteItem> adapter;
    private FavoriteHubStore favouriteRepository;

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, FavouriteManagerActivity.class);
        ctx.startActivity(intent);
    }

    private void openHub(FavouriteItem favouriteItem) {
        CoreApplication.getInstance().getActivityNavigator().openHubView(FavouriteManagerActivity.this,
                favouriteItem.hub.getHubId(), true, null);
    }

    /**
     * Runs when the adapter reports a row removed. It deletes that hub from the store; a failure
     * is logged and shown in a toast.
     */
    private void addFavourite(FavouriteItem favouriteItem) {
        try {
            favouriteRepository.removeFavorite(favouriteItem.hub);
        } catch (IOException e) {
            LogUtil.logException(this, e);
            Toast.makeText(this, "Unable to remove favourite", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs when the adapter reports a row restored. It writes the hub back into the store; a
     * failure is only logged.
     */
    private void removeFavourite(FavouriteItem favouriteItem) {
        try {
            favouriteRepository.addFavorite(favouriteItem.hub);
        } catch (IOException e) {
            LogUtil.logException(this, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_manager);
        recyclerView = findViewById(R.id.rvContent);
        emptyView = findViewById(R.id.flNoFavourites);

        setTitle("Favourites");

        // The store is bound to the user who was signed in when the activity was created.
        favouriteRepository = new FavoriteHubStore(this, AuthSession.INSTANCE.getCurrentUserId());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so changes made in a hub opened from here appear on return.
        new BaseAsyncTask<Void, Void, List<Hub>>(FavouriteManagerActivity.this) {
            @Override
            protected List<Hub> doInBackgroundImpl(Void... voids) {
                try {
                    return favouriteRepository.getFavoriteHubs();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Hub> hubs) {
                super.onPostExecute(hubs);
                showFavourites(hubs);
            }
        }.execute();
    }

    private void showFavourites(List<Hub> result) {
        // Null or empty shows the empty view and leaves any existing adapter and its rows as they
        // were.
        if (result == null || result.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            List<FavouriteItem> items = new ArrayList<>();
            for (Hub hub : result) {
                FavouriteItem item = new FavouriteItem();
                item.hub = hub;
                items.add(item);
            }

            // The adapter, its callbacks and the divider are created only on the first non-empty
            // load, so later resumes do not stack extra decorations. Later loads replace the data
            // set in place and notify the adapter.
            if (adapter == null) {
                AdapterBuilder<FavouriteItem> adapterBuilder = new AdapterBuilder(recyclerView, new ViewHolderFactory<FavouriteItem>() {
                    @Override
                    public BaseViewHolder<FavouriteItem> create(View parent, int viewType) {
                        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favourite, null, false);
                        return new FavouriteViewHolder(itemView);
                    }
                });

                adapterBuilder.setOnItemRemoved(new ItemAction<FavouriteItem, Void>() {
                    @Override
                    public Void apply(BaseViewHolder<FavouriteItem> viewHolder, FavouriteItem item) {
                        addFavourite(item);
                        return null;
                    }
                });

                adapterBuilder.setOnItemRestored(new ItemAction<FavouriteItem, Void>() {
                    @Override
                    public Void apply(BaseViewHolder<FavouriteItem> viewHolder, FavouriteItem item) {
                        removeFavourite(item);
                        return null;
                    }
                });

                adapterBuilder.setOnListChanged(new ItemAction<FavouriteItem, Void>() {
                    @Override
                    public Void apply(BaseViewHolder<FavouriteItem> viewHolder, FavouriteItem item) {
                        // Once the last row is removed, the screen falls back to the empty view
                        // through the null path.
                        if (adapter.dataSet.isEmpty()) {
                            showFavourites(null);
                        }
                        return null;
                    }
                });

                // The divider is added with insets of 64 dp and 0 but starts disabled.
                ListDividerDecoration itemDecoration = new ListDividerDecoration(1);
                itemDecoration.setInsets(DensityScaler.dpToPx(64), 0);
                itemDecoration.setEnabled(false);
                recyclerView.addItemDecoration(itemDecoration);

                adapter = adapterBuilder.build(FavouriteManagerActivity.this, items);
            } else {
                adapter.dataSet.clear();
                adapter.dataSet.addAll(items);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adapter row wrapping one Hub. The hub is set right after construction in showFavourites.
     */
    private static class FavouriteItem extends AdapterItem {
        Hub hub;
    }

    private class FavouriteViewHolder extends BaseViewHolder<FavouriteItem> implements View.OnClickListener {

        private ImageView icon;
        private TextView title;

        public FavouriteViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            itemView.setOnClickListener(this);
        }

        private void bindViews(View itemView) {
            icon = itemView.findViewById(R.id.imgIcon);
            title = itemView.findViewById(R.id.tvTitle);
        }

        @Override
        public void bind() {
            // item is the row this holder was bound to. Only the hub name is set, and icon keeps
            // what the layout inflated.
            title.setText(item.hub.getHubName());
        }

        @Override
        public void onClick(View v) {
            // Only taps on the whole row open the hub, in the activity navigator's hub view.
            if (v == itemView) {
                openHub(item);
            }
        }
    }
}
