/*
 * Shows one document revision read-only, with a header of who changed it, when and why.
 * Launcher.start stores the revision, hub data, hub detail and hub name as intent extras, and the
 * lazy properties parse them back on first use. onCreate shows a hub detail view when a detail was
 * passed, and otherwise a tree of the hub data's values. Tapping the header toggles the detail
 * section. The open-hub button fetches the hub collection for the revision's schema, opens it and
 * closes this screen.
 */
package com.belbemex.core.ui.editableform


import com.belbemex.core.R
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.belbemex.core.ResourceIds
import com.belbemex.core.communication.api.document.GetRevisions
import com.belbemex.core.communication.api.hubdata.GetHubCollection
import com.belbemex.core.helpers.HubAssemblyRegistry
import com.belbemex.core.models.base.detailview.HubDetail
import com.belbemex.core.models.hub.HubData
import com.belbemex.core.ui.CorePortalBaseActivity
import com.belbemex.core.views.containers.detailview.DataValueBrowser
import com.belbemex.core.views.containers.detailview.UIHubDetailView
import com.belbemex.corex.helpers.fromJson
import com.belbemex.corex.helpers.toJson
import java.text.SimpleDateFormat
import java.util.Locale
import unnamed.DataValueTreeFragment
import unnamed.HubDetailController
import unnamed.ServiceLocator
import unnamed.callAsync
import unnamed.DataValueConverter
import unnamed.toggleVisibility

class RevisionDocumentActivity : CorePortalBaseActivity(), View.OnClickListener {

	/**
	 * The revision extra is required: `!!` throws on first access if parsing yields null.
	 */
	private val documentRevision: GetRevisions.DocumentRevision by lazy {
		intent.getStringExtra("documentRevision").fromJson(GetRevisions.DocumentRevision::class.java)!!
	}

	private val hubData: HubData? by lazy {
		intent.getStringExtra("hubData").fromJson(HubData::class.java)
	}

	private val hubDetail: HubDetail? by lazy {
		intent.getStringExtra("hubDetail").fromJson(HubDetail::class.java)
	}

	private val hubName: String? by lazy {
		intent.getStringExtra("hubName")
	}

	private fun showHubDetail()
	{
		// Only reached when onCreate has seen a non-null hubDetail, so `!!` holds there.
		val detail = hubDetail!!
		// The passed detail is switched to non-editable with sorting and filtering off before the
		// assembly is built, so the revision cannot be changed from this screen.
		detail.setIsViewEditable(false)
		detail.isDisableSortAndFiltering = true
		val assembly = HubAssemblyRegistry.createFromDataSources(
			documentRevision.hubSchemaId,
			hubName,
			detail,
			hubData,
			arrayListOf(),
			arrayListOf()
		)

		val detailView = UIHubDetailView(this)
		val hubCtrl = HubDetailController(assembly, detailView, false)
		// The controller fills the view before the view is added to the content frame.
		hubCtrl.refresh()

		detailView.setSwipeRefreshEnable(false)
		findViewById<FrameLayout>(R.id.flRevisionContent).addView(detailView)
	}


	private fun showDataValues()
	{
		val view = DataValueBrowser(this)
		val fragment = DataValueTreeFragment()
		fragment.view = view
		// Without hub data the browser is given an empty list rather than null.
		val dataValues = hubData?.values ?: emptyList()
		fragment.model = DataValueConverter.fromValues(dataValues)
		fragment.refresh()
		findViewById<FrameLayout>(R.id.flRevisionContent).addView(view)
	}


	private fun loadHubCollection()
	{
		// Unlike in showHubDetail, the schema id is forced non-null here, so a revision without
		// one throws when the button is pressed.
		val task = GetHubCollection(
			documentRevision.hubSchemaId!!,
			ServiceLocator.getInstance().getPatientContexts()
		)
		task.apiControl.showProgress = true
		task.callAsync(this) {
			val newHub = HubAssemblyRegistry.fromCollection(it.result, documentRevision.hubSchemaId)
			appSettings.openHubAssembly(this, newHub, false, false)
			// Finishing after opening the hub means going back skips this revision screen.
			finish()
		}
	}


	companion object Launcher {

		/**
		 * The pattern starts with a space because the formatted text is appended straight after
		 * the label string. Locale.UK fixes the language of the month abbreviation.
		 */
		private val dateFormat = SimpleDateFormat(" dd-MMM-yyyy 'at' HH:mm", Locale.UK)

		/**
		 * Each argument is stored under the extra key that the matching lazy property reads, so
		 * the keys must stay the same in both places.
		 */
		fun start(from: Context, documentRevision: GetRevisions.DocumentRevision,
				  data: HubData?,
				  detail: HubDetail?,
				  hubName: String?) {
			val intent = Intent(from, RevisionDocumentActivity::class.java)
			intent.putExtra("documentRevision", documentRevision.toJson())
			intent.putExtra("hubData", data.toJson())
			intent.putExtra("hubDetail", detail.toJson())
			intent.putExtra("hubName", hubName)
			from.startActivity(intent)
		}
	}

	//******************************************************************************************
	// Lifecycle events

	@SuppressLint("SetTextI18n")
	override fun onCreate(savedInstanceState: Bundle?) {

		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_revision_document)


		// A hub detail takes priority, and the raw value tree is only the fallback.
		if (hubDetail != null) {
			showHubDetail()
		} else {
			showDataValues()
		}

		findViewById<TextView>(R.id.tvRevisionUpdatedDate).text =
			resources.getString(ResourceIds.revision_updated_label) + dateFormat.format(documentRevision.updatedDate)


		findViewById<TextView>(R.id.tvRevisionUpdatedBy).text = "Updated by " + documentRevision.updatedBy
		findViewById<TextView>(R.id.tvRevisionUpdatedReason).text = documentRevision.updateReason
		// Hides the reason row when there is no reason, instead of showing a blank line.
		findViewById<TextView>(R.id.tvRevisionUpdatedReason).visibility =
			if (documentRevision.updateReason.isNullOrEmpty()) View.GONE else View.VISIBLE

		findViewById<Button>(R.id.btnOpenHub).setOnClickListener(this)
		findViewById<LinearLayout>(R.id.llRevisionHeader).setOnClickListener(this)
	}

	override fun initAppBar() {
		super.initAppBar()
		title = hubName
	}

	override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
		// Returning false stops the options menu from being shown on this screen.
		return false
	}

	override fun onClick(v: View?) {
		// Both clickable views share this listener, so the clicked view is matched by identity
		// against the looked-up views.
		if (v === findViewById<View>(R.id.btnOpenHub)) {
			loadHubCollection()
		} else if (v === findViewById<View>(R.id.llRevisionHeader)) {
			findViewById<LinearLayout>(R.id.llRevisionDetail).toggleVisibility()
		}
	}
}
