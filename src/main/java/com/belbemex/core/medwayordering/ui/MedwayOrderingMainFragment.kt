/*
 * Hosts the ordering screen and coordinates its child fragments: catalogue, basket, order detail
 * and pending orders. It builds the broker from the session's auth token, the JSON argument model
 * and the episode context, and gives it to a view model scoped to itself, which children reach
 * through it. Screen changes are child back-stack transactions. A back-stack listener then works
 * out the mode, basket state, activity title and options menu from which tagged fragments are
 * present.
 */
package com.belbemex.core.medwayordering.ui


import com.belbemex.core.R
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.belbemex.core.communication.ApiControlRegistry
import com.belbemex.core.configuration.CoreApplication
import com.belbemex.core.medwayordering.component.MedwayOrderingComponentModel
import com.belbemex.core.medwayordering.viewmodel.BasketViewModel
import com.belbemex.core.medwayordering.viewmodel.MedwayOrderingViewModel
import com.belbemex.core.security.AuthSession
import com.belbemex.corex.helpers.fromJson
import com.belbemex.corex.helpers.toJson
import java.text.SimpleDateFormat
import java.util.Locale
import unnamed.MedwayOrderingBroker
import unnamed.ServiceLocator
import androidx.appcompat.view.ContextThemeWrapper

class MedwayOrderingMainFragment : Fragment() {

    companion object {
        private const val ARG_MODEL = "arg_model"

        private val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.UK)

        fun getDateFormat(): SimpleDateFormat = dateFormat

        /**
         * The model travels as JSON in the arguments, and componentArgs throws if the fragment was
         * created without it.
         */
        fun newInstance(data: MedwayOrderingComponentModel) =
                MedwayOrderingMainFragment().apply {
                    arguments = bundleOf(
                            Pair(ARG_MODEL, data.toJson())
                    )
                }
    }

    private lateinit var originalTitle: CharSequence

    /**
     * The tablet flag picks the basket container, decides whether the detail transaction also
     * removes the basket, and decides whether accordion margins change.
     */
    private val basketEnabled by lazy { CoreApplication.getInstance().isTabletLayout }

    val isBasketEnabled: Boolean
        get() = basketEnabled

    val viewModel: MedwayOrderingViewModel by lazy {
        // The view model survives fragment recreation, but the broker is assigned again the first
        // time each new instance reads it.
        ViewModelProviders.of(this)
                .get(MedwayOrderingViewModel::class.java)
                .apply { medwayCommBroker = componentArgs }
    }

    val basketViewModel: BasketViewModel by lazy {
        ViewModelProviders.of(this)
                .get(BasketViewModel::class.java)
                .apply { init(isBasketEnabled) }
    }

    val componentArgs by lazy {
        val authorizationString =
                ApiControlRegistry.getControl(AuthSession.instance.currentUserId)
                        .requestProperties
                        .authorizationString

        // Strips the standard Bearer scheme prefix; a string without it is used unchanged.
        val token = authorizationString.removePrefix("Bearer ")

        val model: MedwayOrderingComponentModel =
                arguments?.getString(ARG_MODEL)
                        ?.let { it.fromJson(MedwayOrderingComponentModel::class.java) }!!

        val serviceLocator = ServiceLocator.getInstance()
        val context = serviceLocator.getEpisodeContext()

        // Missing or empty context values fall back to fixed ids, while siteId has no fallback and
        // may be null.
        val externalId = context?.externalId?.let { if (it.isNotEmpty()) it else null }
                ?: "d94fbc8f-214d-43b2-b2ea-f622778fcfd2"

        val episodeTypeId = context?.episodeTypeId?.let { if (it.isNotEmpty()) it else null }
                ?: "c3d4edef-827e-4ec1-a64e-328b441ffb58"

        val siteId = context?.site?.id

        MedwayOrderingBroker(token, model, externalId, episodeTypeId, siteId)
    }

    private var modeSwitchInstance: OrderingModeSwitch? = null

    private val backStackListener = FragmentManager.OnBackStackChangedListener { refreshMode() }

    private val modeSwitch: OrderingModeSwitch
        get() = modeSwitchInstance ?: run {
            // The switch is built on first use from the current view, which must exist. It is
            // cleared in onDestroyView so that a new view gets a new switch.
            if (isBasketEnabled) CompactOrderingModeSwitch(view!!)
            else CatalogueViewSwitcher(view!!)
        }.also { modeSwitchInstance = it }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        originalTitle = activity.getTitle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return getThemedInflater(inflater)
                .inflate(R.layout.fragment_medway_ordering, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        childFragmentManager.addOnBackStackChangedListener(backStackListener)

        // Children are added only when none exist, so fragments the manager restores after
        // recreation are not added twice.
        if (childFragmentManager.fragments.isEmpty()) {
            childFragmentManager.beginTransaction().apply {
                if (isBasketEnabled) add(R.id.flBasketSummary, BasketSummaryFragment(), "basket")
                else add(R.id.flListBasket, ListBasketFragment(), "basket")
                add(R.id.flCatalogue, CatalogueItemsFragment(), "catalogue")
            }.commit()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        childFragmentManager.removeOnBackStackChangedListener(backStackListener)
        modeSwitchInstance = null
        clearViews()
    }

    val viewCache: MutableMap<Int, View> = mutableMapOf()

    fun clearViews() {
        viewCache.clear()
    }

    fun popBackStack() {
        childFragmentManager.popBackStack()
    }

    fun showDetailFragment() {
        // One back-stack transaction removes the catalogue, and on tablets the basket, and adds
        // the detail, so a single pop restores them. Its commit triggers the listener that
        // switches to detail mode.
        val transaction = childFragmentManager.beginTransaction().apply { addToBackStack(null) }

        childFragmentManager.findFragmentByTag("catalogue")?.let { transaction.remove(it) }

        if (isBasketEnabled) {
            childFragmentManager.findFragmentByTag("basket")?.let { transaction.remove(it) }
        }

        transaction.apply {
            add(R.id.flOrderDetail, OrderingFragment(), "detail")
        }.commit()

        // The basket's confirmed selection is handed to the ordering view model as the items to
        // order.
        basketViewModel.confirmSelection()
                .also { viewModel.selectOrderItems(it) }
    }

    /**
     * The flat layout is the one with the basket beside the catalogue: its cards sit flush and
     * carry no elevation.
     */
    fun isFlatLayout(): Boolean = isBasketEnabled

    // The catalogue's menu action opens the pending orders, and is hidden while they show.
    fun isMenuActionHidden(): Boolean = isPendingShown()

    fun onMenuActionSelected() {
        showPendingFragment()
    }

    // From the list basket: on to the order details, or back to the catalogue to add items.
    fun nextStep() {
        showDetailFragment()
    }

    fun openCatalogue() {
        // Undoes the most recent back-stack transaction, which returns to the catalogue when the
        // detail transaction is on top.
        popBackStack()
    }

    fun isPendingShown(): Boolean {
        return childFragmentManager.findFragmentByTag("pending") != null
    }

    fun showPendingFragment() {
        childFragmentManager.beginTransaction()
                .addToBackStack(null)
                .apply {
                    add(R.id.flPendingOrders, PendingOrderFragment(), "pending")
                }
                .commit()
    }

    fun getThemedInflater(inflater: LayoutInflater): LayoutInflater {
        // Needs an attached activity. The inflater is cloned so the ordering theme applies only to
        // views inflated through it.
        val wrappedContext = ContextThemeWrapper(
                activity!!,
                R.style.Theme_MedwayOrdering
        )

        return inflater.cloneInContext(wrappedContext)
    }

    private fun refreshMode() {
        // The mode depends on whether the detail fragment is present and the title on whether the
        // pending one is, so a commit and a pop give the same result.
        if (childFragmentManager.findFragmentByTag("detail") == null) {
            modeSwitch.showCatalogueMode()
            basketViewModel.startCatalogueMode()
        } else {
            modeSwitch.showDetailMode()
            basketViewModel.startDetailMode()
        }

        activity?.apply {
            title =
                    if (childFragmentManager.findFragmentByTag("pending") == null) originalTitle
                    else "Pending Orders"
        }

        // Forces the menu to be rebuilt, so isMenuActionHidden is checked again.
        activity?.invalidateOptionsMenu()
    }
}
