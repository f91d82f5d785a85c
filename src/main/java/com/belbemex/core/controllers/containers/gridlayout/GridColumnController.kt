/*
 * Renders one grid column either as a nested grid layout or as a list of data components stacked
 * in a z-ordered layout. onRender picks the branch by contentType: "1" builds a child
 * GridLayoutModelController with its own UIGridLayout, and any other value hands the component
 * list to ComponentLoader. The loader creates and refreshes each component on a single-thread
 * dispatcher shared by all columns. It switches to the main thread to add each view to the lazily
 * created z-index layout, and calls finishLoad once after the last one. updateZIndices later
 * copies each child model's zIndex into its layout params.
 */
package com.belbemex.core.controllers.containers.gridlayout

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.belbemex.core.models.base.ComponentData
import com.belbemex.core.models.base.gridlayout.GridColumnModel
import com.belbemex.core.views.base.ZIndexComponentLayout
import com.belbemex.core.views.containers.gridlayout.GridColumnView
import com.belbemex.core.views.containers.gridlayout.UIGridLayout
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import unnamed.ApiDataSource
import unnamed.ComponentFactory
import unnamed.DataComponentView

class GridColumnController
    (parentController: GridLayoutModelController?) :
    AbstractGridController<GridColumnModel, GridColumnView>(parentController) {

    // The layout is built on first access and added to the column view at that moment, so the
    // column gains this child only once zIndexLayout is read.
    private val layoutLazy: Lazy<ZIndexComponentLayout> = lazy {
        var layout = ZIndexComponentLayout(activity)

        layout.layoutParams = android.widget.FrameLayout.LayoutParams (
            android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
            android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
        )
        view.addView(layout)
        layout
    }

    // Under a layout ancestor a component reuses this controller's own config. Otherwise the root
    // container looks up a filter or source by path, nesting and the point-in-time flag, and the
    // result may be null.
    private fun resolveTarget(schemaPath: String?, history: Boolean) : ApiDataSource?{
        return if (hasLayoutAncestor())
            this.config
        else
            manager.rootContainer.findFilterOrSource(schemaPath, isNested(), history)
    }

    // Returns true for every contentType other than "1", including null.
    override fun shouldSkipRender(): Boolean {
        return "1" != model.contentType
    }

    override fun onRender(extras: Bundle?, includeSubSte: Boolean) {
        super.onRender(extras, includeSubSte)
        if ("1" == model.contentType) {
            val gridLayoutModel = model.gridLayoutModel
            if (null != gridLayoutModel) {
                // The child controller is parented to getParentLayout() rather than to this
                // column, yet addChild still registers it among this column's children.
                val layoutController = GridLayoutModelController(getParentLayout())
                val view = UIGridLayout(
                    this.view.context,
                    android.widget.FrameLayout.LayoutParams(
                        android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                        android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                )
                layoutController.setModel(gridLayoutModel)
                layoutController.attachView( view )
                this.addChild( layoutController )
                // refresh runs after setModel and attachView, and the view joins the column only
                // afterwards.
                layoutController.refresh()


                this.view.addView(view)
            }

        } else {
            val components = model.components
            if (null == components) {
                // With no component list, loading is reported finished at once and no loader is
                // launched.
                finishLoad()
            } else {
                val positionType = model.relativePositionType
                ComponentLoader(components, positionType).loadComponents()
            }
        }
    }

    companion object {

        /**
         * The companion holds one thread for every GridColumnController, so components from all
         * columns are created one at a time in submission order.
         */
        private val dispatcher: Lazy<ExecutorCoroutineDispatcher> = lazy {
            Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        }

        fun getDispatcher() : ExecutorCoroutineDispatcher {
            return dispatcher.value
        }
    }

    override fun getModel(): GridColumnModel = super.getModel()!!
    override fun getView(): GridColumnView = super.getView()!!
    val zIndexLayout: ZIndexComponentLayout get() = layoutLazy.value;
    // Each child's view must carry ZIndexComponentLayout.LayoutParams and each child's model must
    // be ComponentData, or the casts fail.
    fun updateZIndices() {

        val childControllers = childrenCopy
        if (null != childControllers) {
            childControllers.forEach {
                val view = it.view
                val model = it.model as ComponentData

                val lp = view.layoutParams as ZIndexComponentLayout.LayoutParams
                lp.zIndex = model.zIndex.toFloat()
            }
            // A single layout pass follows once every zIndex has been set.
            view.requestLayout()
            view.invalidate()
        }


    }

    private inner class ComponentLoader(val components: List<ComponentData>, private val positionType: Int) {



        private val helperLazy: Lazy<ComponentFactory> = lazy {
            ComponentFactory(activity)
        }

        val helper: ComponentFactory
            get() = helperLazy.value

        /**
         * Params of the right type are kept as they are. Missing or other params are replaced by
         * ones the component controller creates.
         */
        private  fun getOrCreateLayoutParams(componentController: DataComponentView<*,*>, view: View) : ZIndexComponentLayout.LayoutParams {
            val lp = view.layoutParams
            return if (null != lp && (lp is ZIndexComponentLayout.LayoutParams)) {
                lp
            } else {
                val lp = componentController.createLayoutParams()
                view.setLayoutParams(lp)
                lp
            }
        }
        fun addToLayout(componentController: DataComponentView<*, *>): Unit {
            val view = componentController.view
            val model = componentController.model

            // A negative z-index hides the component
            if (model.zIndex < 0) {
                view.visibility = View.GONE
            }
            val lp = getOrCreateLayoutParams(componentController, view)
            // positionType 2 right-aligns the component, and other values keep the params'
            // existing gravity.
            if (this.positionType == 2){
                lp.gravity = Gravity.RIGHT
            }
            zIndexLayout.addView(view)
        }

        fun loadComponents() {
            // Creation, config and refresh run on the shared background thread, and only view
            // insertion moves to Main.
            activity.launch(getDispatcher()) {
                components.forEach { cm ->
                    val controller = helper.createComponent(cm, this@GridColumnController, false)
                    if (null != controller) {

                        // The resolved source is set before refresh runs, and a null result is
                        // passed straight through.
                        controller.setConfig(resolveTarget(controller.componentPath, cm.isPointInTime()))
                        controller.refresh()
                        withContext(Dispatchers.Main) {
                            addToLayout(controller)
                            // Yielding lets other main-thread work run between insertions.
                            yield()
                        }
                    }
                    // Short pause between components
                    delay(1)

                }

                // Lays out once, after every component has been added
                withContext(Dispatchers.Main) {
                    // finishLoad runs after the loop whether or not any controller came back null.
                    zIndexLayout.requestLayout()
                    finishLoad()
                }



            }
        }
    }
}
