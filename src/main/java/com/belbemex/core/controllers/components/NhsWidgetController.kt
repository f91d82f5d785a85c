/*
 * Loads an NHS widget into its view: each render fetches embed details on the IO dispatcher, then,
 * back on the main dispatcher, picks how to show the returned HTML snippet. The controller is its
 * own coroutine scope, built from one lazily created Job, the main dispatcher and a handler that
 * logs uncaught exceptions. It registers itself as a lifecycle observer, so destroying the
 * activity cancels that Job along with any fetch still running.
 */
package com.belbemex.core.controllers.components

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.belbemex.core.communication.api.components.GetNhsUkWidgetEmbedDetails
import com.belbemex.core.communication.api.components.NhsUkWidgetEmbedDetails
import com.belbemex.core.communication.api.components.NhsUkWidgetEmbedDetailsRequest
import com.belbemex.core.models.components.NhsWidgetModel
import com.belbemex.core.views.components.UINhsWidget
import com.belbemex.corex.helpers.logException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.DataComponentView
import unnamed.awaitTask

public class NhsWidgetController() :
	DataComponentView<NhsWidgetModel, UINhsWidget>(),
	LifecycleObserver,
	CoroutineScope
{
	// This must stay declared above coroutineContext, because property initializers run in order
	// and coroutineContext reads the Job through getJob() while the object is being built.
	private val job = lazy { Job() }

	override val coroutineContext: CoroutineContext =
		getJob() + Dispatchers.Main + ExceptionHandler(CoroutineExceptionHandler.Key, this)

	private fun getJob(): CompletableJob
	{
		return job.value
	}

	private suspend fun fetchEmbedDetails(): NhsUkWidgetEmbedDetails?
	{
		return withContext(Dispatchers.IO)
		{
			val additionalOptions: HashMap<String, String> = HashMap()

			// Only widget type 6 sends the model's additional options; every other type sends an
			// empty map.
			if (model.widgetType == 6)
			{
				putAdditionalOptions(additionalOptions);
			}

			val request = NhsUkWidgetEmbedDetailsRequest(
				model.widgetType!!,
				model.targetView,
				model.uid,
				additionalOptions,
				model);

			//	Fetch and parse the embed details
			val apiTask = GetNhsUkWidgetEmbedDetails(request);
			// This is the last expression of the block, so its awaited result becomes the return
			// value of withContext.
			apiTask.awaitTask();
		}
	}

	private fun putAdditionalOptions(additionalOptions: HashMap<String, String>)
	{
		additionalOptions.putAll(model.getAdditionalOptionsMap())
	}

	override fun onRender(state: Bundle?, force: Boolean)
	{
		super.onRender(state, force)
		launch()
		{
			// A null result or a null htmlSnippet ends the coroutine without touching the view.
			fetchEmbedDetails()?.run()
			{
				htmlSnippet?.let()
				{ nhsUkHtmlSnippet ->
					//	Extract the src URL from the HTML snippet
					val url = Regex(" src=\"([^\"]+)\"").find(nhsUkHtmlSnippet)?.groups?.get(1)?.value;

					//	If no URL is found - load the HTML snippet without other handling
					if (url == null)
					{
						//	Just load the HTML
						view.loadHtml(nhsUkHtmlSnippet, false)
					}
					else
					{
						//	Branch on Widget Type, as some should load as HTML, others as an Open Web URL
						when (model.widgetType)
						{
							// Types 1 and 2 open the extracted URL directly, type 6 loads the
							// snippet with the flag set to true, and other types load it with
							// false, just as when no URL is found.
							1,
							2 ->
							{
								//	Set the view's web URL
								view.loadUrl(url)
							}
							6 ->
							{
								view.loadHtml(nhsUkHtmlSnippet, true)
							}
							else ->
							{
								//	Just load the HTML
								view.loadHtml(nhsUkHtmlSnippet, false)
							}
						}
					}
				}
			}
		}

		//	cancel the job when the activity is destroyed
		activity.lifecycle.addObserver(this)
	}

	// Cancelling the shared Job stops a pending fetch before it can update a destroyed view, and
	// coroutines launched afterwards in this scope never run their body.
	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	fun onDestroy()
	{
		getJob().cancel()
	}

	class ExceptionHandler(
		key: CoroutineExceptionHandler.Key,
		private val controller: NhsWidgetController
	) :
		AbstractCoroutineContextElement(key),
		CoroutineExceptionHandler
	{
		override fun handleException(context: CoroutineContext, exception: Throwable)
		{
			// Failures from fetching or loading are only logged, and the view is left as it was.
			controller.logException(exception)
		}
	}
}
