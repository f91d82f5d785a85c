/*
 * Hosts another view holder's row inside a framed card that has a header with an icon, a title, a
 * subtitle and an action area. The constructor finds the card's views and puts the wrapped
 * holder's itemView into the content frame. bind fills in the header, switches between the action
 * layout and the content layout, and then binds the wrapped holder to the same item. A tap on the
 * action button goes to the listener set with setListener.
 */
package unnamed;


import com.belbemex.core.R;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbemex.core.ResourceIds;

class ContainerItemHolder<M extends ContainerItem> extends BaseViewHolder<M> implements View.OnClickListener
{
    /**
     * The inner holder whose itemView sits inside contentContainer; it is rebound to the same item
     * at the end of every bind.
     */
    private final BaseViewHolder<M> wrappedHolder;
    LinearLayout headerContainer;
    ImageView iconView;
    TextView titleView;
    TextView subtitleView;
    LinearLayout actionContainer;
    Button actionButton;
    ImageView statusIcon;
    FrameLayout contentContainer;

    public ContainerItemHolder(View rowView, BaseViewHolder<M> wrappedViewHolder) {
        super(rowView);
        this.wrappedHolder= wrappedViewHolder;

        // Must run before addView, because contentContainer stays null until the views are looked
        // up.
        bindViews(rowView);

        contentContainer.addView(wrappedViewHolder.itemView);
    }

    private void bindViews(View rowView) {
        headerContainer       = (LinearLayout) rowView.findViewById(R.id.header_container);
        iconView              = (ImageView)     rowView.findViewById(R.id.icon);

        actionContainer       = (LinearLayout) rowView.findViewById(R.id.action_container);
        titleView             = (TextView)  rowView.findViewById(R.id.title);
        subtitleView          = (TextView) rowView.findViewById(R.id.subtitle);
        actionButton          = (Button)    rowView.findViewById(R.id.action_button);
        statusIcon            = (ImageView) rowView.findViewById(R.id.status_icon);
        contentContainer      = (FrameLayout)rowView.findViewById(R.id.content_container);

        // The holder listens to its own button, so onClick has to check which view was tapped.
        actionButton.setOnClickListener(this);
    }

    @Override
    public void bind()
    {
        if (item.title != null) {
            titleView.setText(item.title);
        } else {
            titleView.setText(ResourceIds.default_title);
        }

        if (item.subtitle != null) {
            subtitleView.setText(item.subtitle);
        } else {
            subtitleView.setText(ResourceIds.default_subtitle);
        }

        // In action mode the content is GONE and takes no space. Otherwise the action container is
        // INVISIBLE, which keeps its space, while the button inside it is GONE.
        if (item.showAction) {
            contentContainer.setVisibility(View.GONE);
            actionContainer.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
        }
        else {
            contentContainer.setVisibility(View.VISIBLE);
            actionContainer.setVisibility(View.INVISIBLE);
            actionButton.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
        }

        // The wrapped holder is bound even when its content is hidden.
        wrappedHolder.bind(item);
    }

    /**
     * Receives this holder and the current item when the action button is tapped; it stays null
     * until setListener is called.
     */
    private Applier<M, Void> listener;



    public void setListener(Applier<M, Void> listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == actionButton) {
            listener.apply(this, item);
        }
    }
}
