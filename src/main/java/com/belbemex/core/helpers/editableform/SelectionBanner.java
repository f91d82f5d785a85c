/*
 * Tracks, for each editable form component, an ordered set of named choices flagged on or off, and
 * shows their count in a banner view. Each mutator edits the shared selections map and then calls
 * refreshSummary, which recolours the banner, sets its icon and text and rewires the action
 * button. While any flag is on, that button opens SelectionDialog. The dialog reads the same map
 * and lists each enabled choice with its component name and page, split into mandatory and
 * optional groups.
 */
package com.belbemex.core.helpers.editableform;


import com.belbemex.core.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbemex.core.ResourceIds;
import com.belbemex.core.controllers.containers.gridlayout.GridStateTracker;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.models.components.EditableComponentModel;
import com.belbemex.core.views.CheckableImageButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import unnamed.ComponentController;
import unnamed.EditableFormComponent;
import unnamed.HubDetailController;

public class SelectionBanner implements View.OnClickListener
{
	/**
	 * The view must be a LinearLayout or the cast fails; its child views are bound once here and
	 * reused by every refresh.
	 */
	public SelectionBanner(final View banner)
	{
		bindViews((LinearLayout) banner);
	}

	/**
	 * Components iterate in HashMap order. Each value keeps its choices in insertion order, and
	 * putting an existing choice again updates its flag without moving it.
	 */
	private final HashMap<EditableFormComponent, LinkedHashMap<String, Boolean>> selections = new HashMap<>();

	private LinearLayout root;
	private ImageView icon;
	private TextView message;
	private Button actionButton;

	/**
	 * Consulted only when no choice is enabled; when null, the action button is hidden in that
	 * state.
	 */
	private View.OnClickListener actionListener;

	private void bindViews(final LinearLayout root)
	{
		this.root = root;

		icon = (ImageView) root.findViewById(R.id.bannerIcon);
		message = (TextView) this.root.findViewById(R.id.bannerMessage);
		actionButton = (Button) this.root.findViewById(R.id.bannerActionButton);
	}

	/**
	 * showDetails builds a new instance on each call, so its rows reflect the selections map as it
	 * stood when the dialog was created.
	 */
	private class SelectionDialog extends Dialog implements View.OnClickListener
	{
		SelectionDialog(final Context context)
		{
			super(context);
		}

		private Button closeButton;

		private LinearLayout mandatoryContainer;

		private LinearLayout optionalContainer;

		private void bindDialogViews()
		{
			optionalContainer = (LinearLayout) findViewById(R.id.optionalContainer);
			mandatoryContainer = (LinearLayout) findViewById(R.id.mandatoryContainer);

			closeButton = (Button) findViewById(R.id.closeButton);
			closeButton.setOnClickListener(this);
		}

		@Override
		public void onClick(final View v)
		{
			if (v == closeButton) this.dismiss();
		}

		@Override
		protected void onCreate(final Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			// The content view must be set before bindDialogViews, because findViewById searches
			// it.
			setContentView(R.layout.selectionDialog);

			bindDialogViews();

			// populate list
			LayoutInflater lInflater = LayoutInflater.from(getContext());

			// organize selection list
			ArrayList<ItemViewHolder> mandatory = new ArrayList<>();
			ArrayList<ItemViewHolder> optional = new ArrayList<>();

			Iterator<Map.Entry<EditableFormComponent, LinkedHashMap<String, Boolean>>> itComponent = selections.entrySet()
					.iterator();

			while (itComponent.hasNext())
			{
				Map.Entry<EditableFormComponent, LinkedHashMap<String, Boolean>> entryComponent = itComponent.next();

				EditableFormComponent controller = entryComponent.getKey();
				Set<Map.Entry<String, Boolean>> choices = entryComponent.getValue().entrySet();

				EditableComponentModel model = (EditableComponentModel) controller.getModel();
				String componentName = model.getComponentName();

				HubDetailController parent = null;
				// The page label comes from the component manager's focused controller, not from
				// the component itself.
				ComponentController focus = controller.getManager().getFocus();

				String pageName = null;

				if (focus instanceof HubDetailController)
				{
					parent = (HubDetailController) focus;

					GridStateTracker nav = parent.getGridLayoutController();
					if (nav != null)
					{
						// indexOf is zero-based and negative when the component is absent: index 2
						// becomes "Page 3", while a miss leaves pageName null so the row hides its
						// page view.
						int page = nav.indexOf(controller);
						if (page >= 0)
						{
							page += 1;
							pageName = "Page " + page;
						}
					}
				}
				else
				{
					LogUtil.error(SelectionDialog.class, "cannot identify the page number");
				}

				String mandatoryMessage = model.getMandatoryMessage();

				Iterator<Map.Entry<String, Boolean>> itChoice = choices.iterator();

				while (itChoice.hasNext())
				{
					Map.Entry<String, Boolean> entryChoice = itChoice.next();

					String message = entryChoice.getKey();
					Boolean enabled = entryChoice.getValue();

					// Disabled choices stay in the map but get no row here.
					if (enabled)
					{
						View item = lInflater.inflate(R.layout.selectionItem, null);
						ItemViewHolder viewHolder = new ItemViewHolder(item);

						// populate view
						viewHolder.componentNameView.setText(componentName);
						if (pageName != null) viewHolder.pageView.setText(pageName);
						else viewHolder.pageView.setVisibility(View.GONE);

						viewHolder.messageView.setText(message);

						// A choice whose text equals the model's mandatory message goes to the
						// mandatory group; every other enabled choice goes to the optional group.
						if (message.equals(mandatoryMessage)) mandatory.add(viewHolder);
						else optional.add(viewHolder);
					}
				}
			}

			// populate mandatory list
			if (!mandatory.isEmpty())
			{
				// Each container is made visible only when it receives at least one row.
				mandatoryContainer.setVisibility(View.VISIBLE);
				for (ItemViewHolder viewHolder : mandatory)
				{
					mandatoryContainer.addView(viewHolder.rootView);
				}
			}

			// populate optional lists
			if (!optional.isEmpty())
			{
				optionalContainer.setVisibility(View.VISIBLE);
				for (ItemViewHolder viewHolder : optional)
				{
					optionalContainer.addView(viewHolder.rootView);
				}
			}
		}

	}

	/**
	 * Holds the views of one inflated selectionItem row.
	 */
	private static class ItemViewHolder
	{
		private final View rootView;
		private TextView componentNameView;
		private TextView pageView;
		private TextView messageView;
		private CheckableImageButton checkBox;

		ItemViewHolder(final View item)
		{
			super();

			rootView = item;

			bindViews(rootView);

			// The toggle is wired only when the layout shows the check box. Tapping the row or the
			// box flips the check and shows the message only while it is checked.
			if (checkBox.getVisibility() == View.VISIBLE)
			{
				View.OnClickListener listener = new View.OnClickListener()
				{
					@Override
					public void onClick(final View v)
					{
						boolean checked = !checkBox.isChecked();
						checkBox.setChecked(checked);
						messageView.setVisibility(checked ? View.VISIBLE : View.GONE);
					}
				};

				item.setOnClickListener(listener);
				checkBox.setOnClickListener(listener);
			}
		}

		private void bindViews(final View view)
		{
			componentNameView = (TextView) view.findViewById(R.id.componentName);
			pageView = (TextView) view.findViewById(R.id.pageName);
			messageView = (TextView) view.findViewById(R.id.itemMessage);
			checkBox = (CheckableImageButton) view.findViewById(R.id.itemCheckBox);
		}

	}

	/**
	 * Counts every choice flagged true across all components, so two enabled choices on one
	 * component give 2. The format string then receives 2 and "s", or 1 and "" when the count is
	 * one.
	 */
	private void refreshSummary()
	{
		int fieldsWithErrors = 0;

		Iterator<LinkedHashMap<String, Boolean>> it = selections.values().iterator();
		while (it.hasNext())
		{
			HashMap<String, Boolean> sel = it.next();
			Iterator<Map.Entry<String, Boolean>> itSel = sel.entrySet().iterator();

			while (itSel.hasNext())
			{
				Map.Entry<String, Boolean> entry = itSel.next();
				if (entry.getValue()) fieldsWithErrors++;
			}
		}

		// In this state the button opens the details dialog through this class's onClick,
		// replacing any actionListener.
		if (fieldsWithErrors > 0)
		{
			root.setBackgroundColor(root.getResources().getColor(R.color.bannerError));

			icon.setImageResource(R.drawable.bannerErrorIcon);
			message.setText(String.format(Locale.UK, root.getResources().getString(ResourceIds.resourceId2131755826),
					fieldsWithErrors, fieldsWithErrors > 1 ? "s" : ""));

			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText(ResourceIds.resourceId2131755825);
			actionButton.setOnClickListener(this);
		}
		else
		{
			root.setBackgroundColor(root.getResources().getColor(R.color.bannerOk));

			icon.setImageResource(R.drawable.bannerOkIcon);
			message.setText(ResourceIds.resourceId2131755824);

			// With nothing enabled, the button appears only if an actionListener is set; otherwise
			// it is hidden and its click listener is cleared.
			if (actionListener != null)
			{
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setText(ResourceIds.resourceId2131755920);
				actionButton.setOnClickListener(actionListener);
			}
			else
			{
				actionButton.setVisibility(View.GONE);
				actionButton.setOnClickListener(null);
			}
		}
	}

	/**
	 * Creates the component's choice list on first use. The banner's views are refreshed
	 * immediately, so this must run on the UI thread.
	 */
	public void setChoice(final EditableFormComponent component, final String choice, final boolean enabled)
	{
		LinkedHashMap<String, Boolean> selectionList = selections.get(component);
		if (selectionList == null)
		{
			selectionList = new LinkedHashMap<>();
			selections.put(component, selectionList);
		}

		selectionList.put(choice, enabled);

		// view update
		refreshSummary();
	}

	public void clearSelections()
	{
		selections.clear();

		// view update
		refreshSummary();
	}

	public void removeField(final EditableFormComponent component)
	{
		selections.remove(component);

		// view update
		refreshSummary();
	}

	/**
	 * Drops the component's entry once its last choice is removed, so an empty list never stays in
	 * the map; an unknown component still triggers a refresh.
	 */
	public void removeChoice(final EditableFormComponent component, final String choice)
	{
		LinkedHashMap<String, Boolean> list = selections.get(component);
		if (list != null)
		{
			list.remove(choice);

			if (list.isEmpty())
			{
				selections.remove(component);
			}
		}

		// view update
		refreshSummary();
	}

	/**
	 * clearSelections refreshes while the previous actionListener is still stored.
	 */
	public void reset()
	{
		setVisible(false);
		clearSelections();
		setActionListener(null);
	}

	/**
	 * Stores the listener without refreshing, so the button picks it up at the next refresh
	 * triggered by a mutator.
	 */
	public void setActionListener(final View.OnClickListener listener)
	{
		actionListener = listener;
	}

	public void setVisible(boolean visible)
	{
		root.setVisibility(visible ? View.VISIBLE : View.GONE);

	}

	public void showDetails()
	{
		SelectionDialog dialog = new SelectionDialog(root.getContext());
		dialog.show();
	}

	/**
	 * Reached only from the action button, which receives this listener in the error state.
	 */
	@Override
	public void onClick(View v)
	{
		showDetails();
	}
}
