/*
 * Shows one letter row, with title and date from a search result, and opens the letter when its
 * download area is clicked. A click starts GetLetterContentAction with the letter id, which calls
 * the letter content API off the UI thread and hands the result back through onProgressUpdate.
 * There the attachment's format picks the path: PDF bytes go to a cache file that the PDF viewer
 * opens, and HTML bytes become a string for the browser. A delayed handler cancels a download
 * still running after the configured API timeout, and failed fetches end in a message dialog on
 * the hosting activity.
 */
package com.belbemex.core.views.components.letters;


import com.belbemex.core.R;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.belbemex.core.communication.ApiTask;
import com.belbemex.core.communication.CacheFiles;
import com.belbemex.core.communication.api.letter.GetLetterContent;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.threading.BaseAsyncTask;
import com.belbemex.core.helpers.ui.DensityScaler;
import com.belbemex.core.models.letters.BaseAttachment;
import com.belbemex.core.models.letters.LetterSearchResult;
import com.belbemex.core.ui.CorePortalBaseActivity;
import com.belbemex.core.views.base.RapportContainerLinear;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.AppPreferences;

@Deprecated
public class UIPatientLetter extends RapportContainerLinear
{
	private TextView titleView;
	private TextView subtitleView;
	private TextView dateView;
	private LinearLayout downloadButton;
	private LetterSearchResult searchResult;
	private String title;
	private String letterId;

	/**
	 * With a null search result nothing is inflated and title and letter id stay null, so the row
	 * stays empty and has no click handler.
	 */
	public UIPatientLetter(Context context, LetterSearchResult searchResult)
	{
		super(context);
		this.searchResult = searchResult;
		if (searchResult != null)
		{
			this.title = searchResult.getTitle();
			this.letterId = searchResult.getLetterId();
			initViews();
		}
	}

	private void showHtmlLetter(BaseAttachment attachment)
	{

		byte[] letterhtml = attachment.getContent();
		// The bytes become text with the platform default charset, and the markup itself, not a
		// file path, is handed to the browser navigator.
		String uiletterhtml = new String(letterhtml);

		CoreApplication.getInstance().getActivityNavigator().openBrowser(getContext(), uiletterhtml);
	}

	private void openPdfLetter(BaseAttachment attachment)
	{
		// A null or empty path means nothing was written. The error dialog is posted to the view's
		// message queue and no viewer is opened.
		String letterFile = writeLetterToCache(attachment);
		if (letterFile == null || letterFile.equals(""))
		{
			post(new Runnable()
			{
				@Override
				public void run()
				{
					((CorePortalBaseActivity) getContext())
							.showMessageDialog("Info", "Error processing letter contents.");
				}
			});

			return;
		}
		// The current title field becomes the viewer title, so a setTitle call made after
		// construction shows up here but not in the row's title view.
		CoreApplication.getInstance().getActivityNavigator().openPdfLetter(getContext(), title, letterFile);
	}

	private void initViews()
	{
		inflate(getContext(), R.layout.patient_letter, this);

		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityScaler.dpToPx(73)));
		setOrientation(LinearLayout.HORIZONTAL);
		int paddingLeftRight = DensityScaler.dpToPx(16);
		setPadding(paddingLeftRight, 0, paddingLeftRight, 0);

		titleView = ((TextView) findViewById(R.id.letter_title));
		subtitleView = ((TextView) findViewById(R.id.letter_subtitle));
		dateView = ((TextView) findViewById(R.id.letter_date));
		downloadButton = ((LinearLayout) findViewById(R.id.letter_download));

		SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.getDefault());

		if (dateView != null && searchResult != null)
		{
			String dateString = outputDateFormat.format(searchResult.getDateAdded());
			if (dateString != null)
			{
				// The formatted date is appended to whatever text the layout already gives the
				// date view, rather than replacing it.
				dateView.setText(dateView.getText() + dateString);
			}
		}

		if (titleView != null)
		{
			titleView.setText(title);
		}

		setupDownloadClick();
	}

	private String writeLetterToCache(BaseAttachment attachment)
	{
		// The Letters cache entry is deleted before any check, so even a call that returns null
		// clears the previous letter. Every successful write uses the same file name.
		CacheFiles.deleteCacheFile("Letters");
		String pdfName = "Letter";
		String outputDirectory = "Letters";
		if (attachment == null)
			return null;
		byte[] pdfBytes = attachment.getContent();
		if (pdfBytes == null || pdfBytes.length == 0)
			return null;
		try
		{
			// The returned cache path is what openPdfLetter receives. Only a NullPointerException is
			// caught, and it yields null.
			return CacheFiles.writePdfToCache(pdfName, outputDirectory, pdfBytes);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private void setupDownloadClick()
	{
		if (downloadButton != null)
		{
			downloadButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					GetLetterContentAction action = new GetLetterContentAction();

					// Execute Async Task
					action.execute(letterId);

					// Cancels the download if it is still running after the API timeout from the
					// preferences. The handler uses the click's thread, which is the UI thread.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if (action.getStatus() == AsyncTask.Status.RUNNING)
								action.cancel(true);
						}
					}, new AppPreferences(getContext()).getApiTimeout());
				}
			});
		}
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	private class GetLetterContentAction extends BaseAsyncTask<String, BaseAttachment, Void>
	{
		GetLetterContentAction()
		{
			// The hosting context must be a LifecycleOwner, or this cast throws.
			super((LifecycleOwner) getContext());
		}

		@Override
		protected Void doInBackgroundImpl(String... params)
		{
			ApiTask<BaseAttachment> getAction = new GetLetterContent(params[0]);
			BaseAttachment result = null;
			try
			{
				// Any exception from the API call is printed and leaves the result null, and
				// onProgressUpdate then reports it as a connection problem.
				result = getAction.call();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// The result is sent through publishProgress so that it is handled on the UI thread.
			// The task's own return value is always null.
			publishProgress(result);

			return null;
		}

		@Override
		protected void onProgressUpdate(BaseAttachment... attachments)
		{
			BaseAttachment contentTransferObject = attachments[0];
			if (contentTransferObject != null)
			{
				// An attachment with no format is ignored without any message, and formats other
				// than PDF and HTML are only logged.
				String contentType = contentTransferObject.getFormat();
				if (contentType != null)
				{
					switch (contentType)
					{
						case "application/pdf":
							openPdfLetter(contentTransferObject);
							break;
						case "text/html":
							showHtmlLetter(contentTransferObject);
							break;
						default:
							LogUtil.error(this, "not supported letter format: " + contentType);
							break;
					}
				}
			}
			else
			{
				((CorePortalBaseActivity) getContext())
						.showMessageDialog("Info", "Could not retrieve message contents. Please check your connection and try again.");
			}
		}
	}
}
