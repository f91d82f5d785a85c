/*
 * Shows a bottom navigation bar whose items and selection come from a HubNavigationViewModel
 * scoped to the host activity. Factory.create fetches that same activity-scoped model and fills it
 * before the fragment's view exists, and the fragment's lazy viewModel later resolves to that
 * instance. onViewCreated adds one menu item per tile, then observes the selected index to check
 * the matching item. Only after that does it ask the model to select the current hub.
 */
package com.belbemex.core.views.containers


import com.belbemex.core.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.belbemex.core.models.hub.NativeHubNavigationItem
import unnamed.BaseDataBinding
import unnamed.HubNavigationViewModel

class HubNavigationFragment : Fragment() {

    /**
     * Scoped to requireActivity(), so it is the instance Factory.create set up only if the
     * fragment is attached to that same activity.
     */
    private val viewModel: HubNavigationViewModel by lazy {
        ViewModelProvider(requireActivity()).get(HubNavigationViewModel::class.java)
    }

    private lateinit var binding: BaseDataBinding

    /**
     * The index is used as a menu position. It lines up with the tile list because onViewCreated
     * adds items in list order. A null index throws at the !! here.
     */
    private fun selectHubItem(hubIndex: Int?) {
        val bottomNavigationView: BottomNavigationView = requireView().findViewById(R.id.BOTTOM_NAV)!!
        val bottomNavigationMenu = bottomNavigationView.menu
        bottomNavigationMenu.getItem(hubIndex!!).isChecked = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.UI_HUB_NAVIGATION, container, false)
        binding.setViewModel(viewModel)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bottomNavigationMenu: Menu = requireView().findViewById<BottomNavigationView>(R.id.BOTTOM_NAV)!!.menu

        // Each item's id is its list index. tileNames must hold at least as many entries as
        // tileDrawables, or the lookup throws.
        viewModel.tileDrawables
            .forEachIndexed { hubIndex, drawable ->
                bottomNavigationMenu.add(Menu.NONE, hubIndex, Menu.NONE, viewModel.tileNames[hubIndex])
                    .setIcon(drawable)
            }

        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // added again for a new view.
        viewModel.selectedIndexData.observe(viewLifecycleOwner) { hubIndex: Int? ->
            selectHubItem(hubIndex)
        }

        viewModel.selectCurrentHub()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    companion object Factory{
        @JvmStatic
        fun create(activity: AppCompatActivity, nativeHubNavigationItems: List<NativeHubNavigationItem>, currentHubId: String?, isDebugMode: Boolean, isTwoPaneMode: Boolean): Pair<HubNavigationFragment, HubNavigationViewModel> {
            val fragment = HubNavigationFragment()
            val model = ViewModelProvider(activity).get(HubNavigationViewModel::class.java)
            model.setupNavigation(nativeHubNavigationItems, currentHubId, isDebugMode, isTwoPaneMode, activity.resources)
            return fragment to model
        }
    }

}
