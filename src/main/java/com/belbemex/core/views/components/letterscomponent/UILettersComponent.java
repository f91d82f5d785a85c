/*
 * Hosts a LettersGridFragment in a screen-wide frame and relays its grids to an outside listener.
 * On window attach it adds the fragment into itself by its generated id and registers itself as
 * the fragment's header and row callback. The fragment then hands over its header and row grids,
 * which are kept and forwarded. refreshGrids and setAdaptor push data into those grids and show
 * the fragment's placeholder when there are no rows. On window detach the fragment is removed, its
 * callbacks are cleared and the listener is told the grid is gone.
 */
package com.belbemex.core.views.components.letterscomponent;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.ui.DecrementingIdGenerator;
import com.belbemex.core.helpers.ui.ViewUtils;
import com.belbemex.core.ui.CoreBaseActivity;
import com.rentavan.grids.core.ShinobiGridView;

import unnamed.GridAdapterSpec;

public class UILettersComponent
		extends FrameLayout
		implements LettersGridCallback
{
	private ShinobiGridView headerGrid;
	private ShinobiGridView dataGrid;
	private LettersGridCallback lifeCycleListener;
	private LettersGridFragment lettersFragment;

	public UILettersComponent(Context context)
	{
		super(context);
		// A unique view id lets the fragment transaction use this view as its container.
		setId(DecrementingIdGenerator.getInstance().nextId());
		updateWidth();
	}

	public void attachFragment()
	{
		CoreBaseActivity currentActivity = CoreApplication.getCurrentActivity();
		if (currentActivity != null && !currentActivity.isFinishing())
		{
			// The fragment is added only once, and only while this view is attached, so that the
			// container id can be found in the activity's window.
			if (lettersFragment == null && isAttachedToWindow())
			{
				lettersFragment = new LettersGridFragment();
				currentActivity.getSupportFragmentManager()
						.beginTransaction()
						.add(getId(), lettersFragment)
						.commitAllowingStateLoss();

				// The callbacks are set after the commit is queued. commitAllowingStateLoss runs
				// the transaction later on the main thread.
				lettersFragment.setHeaderCallback(this);
				lettersFragment.setRowCallback(this);
			}
		}
	}

	public void refreshGrids()
	{
		RecyclerView.Adapter adapter;
		if (dataGrid != null)
		{
			adapter = dataGrid.getDataRecyclerView().getAdapter();
			adapter.notifyDataSetChanged();

			// The placeholder is shown when the row adapter holds zero items.
			boolean emptyList = adapter.getItemCount() == 0;
			// The fragment may already be removed while the row grid is still set.
			if (lettersFragment != null)
			{
				lettersFragment.setPlaceholderVisible(emptyList);
			}
		}
		if (headerGrid != null)
		{
			adapter = headerGrid.getDataRecyclerView().getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	public void refreshContent()
	{
		lettersFragment.applyHeaderMargin();
	}

	public void releaseFragment()
	{
		// Only the header grid is dropped, while the row grid and the fragment remain.
		if (lettersFragment != null)
		{
			lettersFragment.detachHeaderGrid();
			headerGrid = null;
			postInvalidate();
		}
	}

	public void removeFragment()
	{
		CoreBaseActivity currentActivity = CoreApplication.getCurrentActivity();

		// When there is no current activity or it is finishing, nothing is removed and the
		// fragment reference is kept.
		if (currentActivity != null && !currentActivity.isFinishing() && lettersFragment != null)
		{
			currentActivity.getSupportFragmentManager().beginTransaction().remove(lettersFragment).commitAllowingStateLoss();
			lettersFragment.setHeaderCallback(null);
			lettersFragment.setRowCallback(null);
			lettersFragment = null;
			if (lifeCycleListener != null)
			{
				lifeCycleListener.onGridDetached();
			}
		}
	}

	public void updateWidth()
	{
		int screenWidth = ViewUtils.getScreenSize(getContext()).x;
		setLayoutParams(new LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void attachHeaderGrid(ShinobiGridView headerGrid)
	{
		this.headerGrid = headerGrid;
		if (lifeCycleListener != null)
		{
			lifeCycleListener.attachHeaderGrid(headerGrid);
		}
	}

	@Override
	public void attachRowGrid(ShinobiGridView rowGrid)
	{
		this.dataGrid = rowGrid;

		if (lifeCycleListener != null)
		{
			lifeCycleListener.attachRowGrid(rowGrid);
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		attachFragment();
		updateWidth();
		invalidate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration)
	{
		super.onConfigurationChanged(newConfiguration);
		if (lifeCycleListener != null)
		{
			lifeCycleListener.onConfigurationChanged(newConfiguration);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		removeFragment();
	}

	public void setAdaptor(GridAdapterSpec adaptor)
	{
		// Needs the row grid to be attached and the fragment to exist. The header grid is
		// optional.
		dataGrid.setAdapterSpec(adaptor);
		if (headerGrid != null)
		{
			headerGrid.setAdapterSpec(adaptor);
		}

		boolean emptyList = adaptor.getRowCount() == 0;
		lettersFragment.setPlaceholderVisible(emptyList);
	}

	@Override
	public void onGridDetached()
	{
		// Drops both grid references, so later refreshGrids calls skip them.
		this.dataGrid = null;
		this.headerGrid = null;
	}

	public void setLettersLifeCycleListener(LettersGridCallback listener)
	{
		lifeCycleListener = listener;
	}
}
