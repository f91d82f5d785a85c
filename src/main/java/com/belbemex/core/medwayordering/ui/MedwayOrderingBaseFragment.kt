/*
 * Base for fragments nested at any depth under MedwayOrderingMainFragment. It finds that host on
 * first use and shares the host's view models and themed inflater. It also keeps a per-view cache
 * of views, which is emptied when the view is destroyed.
 */
package com.belbemex.core.medwayordering.ui

import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import com.belbemex.core.medwayordering.viewmodel.BasketViewModel
import com.belbemex.core.medwayordering.viewmodel.MedwayOrderingViewModel

abstract class MedwayOrderingBaseFragment : Fragment() {

    protected val mainFragment: MedwayOrderingMainFragment by lazy { resolveMainFragment(this) }

    // Walks up the parent chain until the hosting main fragment is found
    private fun resolveMainFragment(fragment: Fragment): MedwayOrderingMainFragment {
        // If the chain ends without a MedwayOrderingMainFragment, the !! throws, so these
        // fragments must only live inside one.
        val parentFragment = fragment.getParentFragment()

        return if (parentFragment is MedwayOrderingMainFragment) parentFragment
        else resolveMainFragment(parentFragment!!)
    }

    val viewModel: MedwayOrderingViewModel by lazy { mainFragment.viewModel }

    val basketViewModel: BasketViewModel by lazy { mainFragment.basketViewModel }

    fun getThemedInflater(inflater: LayoutInflater): LayoutInflater = mainFragment.getThemedInflater(inflater)

    open fun clearViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    open val viewCache: MutableMap<Int, View> = mutableMapOf()
}
