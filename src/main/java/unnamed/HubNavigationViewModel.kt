/*
 * Holds bottom-navigation state for hubs. setupNavigation must run first: it stores the items and
 * the chosen hub, builds the lateinit colour lists, and fills tile images and names in item order.
 * selectCurrentHub then posts the matching index and raises hubSelectedState. The listener from
 * createNavigationListener reports taps through selectedHubIdData and a one-shot SelectedHub
 * event.
 */
package unnamed


import com.belbemex.core.R
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.MenuItem
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.belbemex.core.configuration.AppConfiguration
import com.belbemex.core.helpers.decodeBase64Drawable
import com.belbemex.core.models.hub.NativeHubNavigationItem
import com.belbemex.corex.helpers.parseColorOrDefault
import com.belbemex.corex.helpers.SingleEventLiveData

class HubNavigationViewModel : ViewModel() {

    var homeSelected = false
        private set

    var homeTabVisible = false
        private set

    var navigationItems: List<NativeHubNavigationItem> = ArrayList()
        private set

    private var selectedHubId: String? = null

    lateinit var activeColorList: ColorStateList

    lateinit var inActiveColorList: ColorStateList

    val hubSelectedState = ObservableBoolean(false)


    val tileDrawables = ArrayList<Drawable?>()

    val tileNames = ArrayList<String>()
            
    val selectedHubIdData = MutableLiveData<String>()

    val selectedHubEvents = SingleEventLiveData<SelectedHub>()

    var selectedIndexData = MutableLiveData<Int>()
        private set



    /**
     * Picks the home item if home was chosen, otherwise the item whose hubId equals the stored id;
     * only the first match is posted, and with no match nothing changes.
     */
    fun selectCurrentHub() {
        navigationItems.forEachIndexed { index, navigationItem ->

            if (homeSelected && navigationItem.navigateToHome
                || !homeSelected && selectedHubId != null && navigationItem.hubId == selectedHubId) {
                selectedIndexData.value = index
                hubSelectedState.set(true)
                return
            }
        }
    }

    fun setupNavigation(navigationItems: List<NativeHubNavigationItem>, hubId: String?,
                        hasSelectedHome: Boolean, hasHomeTab: Boolean, res: Resources) {

        this.navigationItems = navigationItems
        this.selectedHubId = hubId
        this.homeSelected = hasSelectedHome
        this.homeTabVisible = hasHomeTab

        val defaultColor =
                parseColorOrDefault(AppConfiguration.getInstance().actionBarBackground,res.getColor(R.color.defaultColor))
        val disabledColor = Color.GRAY

        // Checked items take the action-bar background colour, or R.color.defaultColor when that
        // value does not parse; unchecked items are gray.
        activeColorList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(defaultColor, disabledColor)
        )

        // Same two states, but gray in both, so a checked item looks no different.
        inActiveColorList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(disabledColor, disabledColor)
        )

        hubSelectedState.set(false)

        // A new LiveData drops the previous index, so observers must attach to this instance after
        // setup to see later selections.
        selectedIndexData = MutableLiveData()

        tileDrawables.clear()
        tileNames.clear()
        // Keeps tileDrawables and tileNames index-aligned with navigationItems; home items use
        // navigateToHomeTileName in place of hubName.
        this.navigationItems.forEach {
            tileDrawables.add(it.tileImage.decodeBase64Drawable(res))
            tileNames.add(if(it.navigateToHome) it.navigateToHomeTileName else it.hubName)
        }


    }

    fun createNavigationListener() = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            if (item.order < navigationItems.size) {
                val navigationItem = navigationItems[item.itemId]
                val isHome = navigationItem.navigateToHome
                // Home items report an empty hub id.
                val hubId = if(isHome) "" else navigationItem.hubId
                selectedHubIdData.value = hubId
                selectedHubEvents.setValue(SelectedHub(isHome,hubId))
                // BottomNavigationView shows the tapped item as selected only on true, so taps
                // leave the selection unchanged when home was chosen at setup.
                return !homeSelected
            }

            return false
        }
    }

    data class SelectedHub(val isHome: Boolean, val hubID: String)
}
