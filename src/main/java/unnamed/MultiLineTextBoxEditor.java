/*
 * Edits multi-line text for a form component, mapping model settings for keypad type, input
 * restriction, fonts, alignment, border and URL detection onto the view in onRender. Non-nested
 * components attach a decorator; nested ones create an ExpandingTextOverlay that is shown when the
 * inline text view gains focus, then hidden, linkified and validated on focus exit, and closed by
 * BACK. Each text change notifies the form and re-validates. Stored values use a literal {LB}
 * marker for line breaks, which is turned into newlines on display and on reading.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;

import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.PatternStrippingFilter;
import com.belbemex.core.helpers.ValueParser;
import com.belbemex.core.helpers.editableform.DefaultValueResolver;
import com.belbemex.core.models.components.MultiLineTextBoxModel;
import com.belbemex.core.views.components.UIMultiLineTextBox;
import com.belbemex.core.views.text.ExpandingTextOverlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Pattern;

/**
 * Multiple lines comment text entry component as a EditableFormComponent
 */
public class MultiLineTextBoxEditor<M extends MultiLineTextBoxModel, V extends UIMultiLineTextBox> 
	extends EditableFormComponent <M, V>
	
	implements View.OnFocusChangeListener, TextWatcher, TextLinkifier.UrlClickListener
{
	/** Filter used for input restriction type 2. */
	private static final InputFilter digitsOnlyFilter = new PatternStrippingFilter(Pattern.compile("[^\\d]"));
	
	/** Filter used for input restriction type 3. */
	private static final InputFilter invalidCharFilter = new PatternStrippingFilter(Pattern.compile("[^\\d\\.\\-, \\n]"));
	
	/**
	 * Created only when the component is nested; null otherwise, and every use checks for that.
	 */
	protected ExpandingTextOverlay textLinker;
	/**
	 * Typed copies kept by setModel and setView; onRender and the value methods need both set
	 * first.
	 */
	private M typedModel;
	private V typedView;
	
	/**
	 * True only for keypad types "2", "3" and "4" when the restriction is not 3; onRender uses the
	 * result to make the view single-line.
	 */
	private boolean hasNumericKeypad()
	{
		String it = typedModel.getKeypadInputType(); 
		
		int restriction = typedModel.getInputRestrictionType();
		// Restriction type 3 never uses a numeric keypad
		if (restriction == 3)
		{
			return false;
		}
		
		if (it != null)
		{
			switch (it)
			{
			case "2":
			case "3":
			case "4":
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Runs only with URL detection on, non-empty text and an overlay present, then writes the
	 * linked text back into the overlay's edit text.
	 */
	private void linkifyText(final CharSequence text)
	{
		if (getModel().isDetectURLs() == false)
		{
			return;
		}

		if (text == null || text.length() == 0 || textLinker == null)
		{
			return;
		}

		TextLinkifier linker = TextLinkifier.getInstance();
		ArrayList<LinkSpan> spans = linker.findLinks(text);
		
		if (spans != null)
		{
			CharSequence textImpl = linker.applyLinks(spans, text, textLinker.getEditText(), this);
			textLinker.getEditText().setText(textImpl);
		}
	}

	@Override
	protected boolean handleAction(ComponentController source, ComponentController.NavigationAction action, Stack<Runnable> dispatchStack)
	{
		// While the overlay is showing, BACK only closes it and is consumed; other actions go to
		// the superclass.
		if (textLinker != null && textLinker.isShowing())
		{
			if (action == ComponentController.NavigationAction.BACK)
			{
				textLinker.hide();
				return true;
			}
		}
		
		return super.handleAction(source, action, dispatchStack);
	}	
	
	/**
	 * Example: keypad "2" with restriction 0 gives TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL |
	 * TYPE_TEXT_FLAG_MULTI_LINE; restriction 3 resets the class to plain text before the
	 * multi-line flag.
	 */
	protected int computeInputType()
	{
		String it = typedModel.getKeypadInputType(); 
		
		int t = InputType.TYPE_CLASS_TEXT;
		if (it != null)
		{
			switch (it)
			{
			case "2":
				t = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
				break;
			case "3":
				t = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
				break;
			case "4":
				t = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				break;
			}
		}
		
		int restrictedInputType = typedModel.getInputRestrictionType();
		if (restrictedInputType == 3)
		{
			t = InputType.TYPE_CLASS_TEXT;
		}
		
		// Always allow multi-line input
		t |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		
		return t;
	}
	
	@Override
	protected String getModelValue(M data)
	{
		return data.getTextValue();
	}

	@Override
	public void setModel(final M model) 
	{		
		super.setModel(model);
		typedModel = model;
	}

	@Override
	public void setView(V view)
	{
		super.setView(view);
		typedView = view;
	}
	
	@Override
	protected void onExitFocus()
	{
		super.onExitFocus();
		
		// The overlay text is linkified on leaving focus so links appear once editing ends.
		if (this.textLinker != null)
		{
			this.textLinker.hide();
			linkifyText(this.textLinker.getEditText().getText());
		}
		
		validateCurrent();
	}

	@Override
	protected void onRender(Bundle b, boolean restoreState)
	{
		super.onRender(b, restoreState);
		
		if (!isNested())
		{
			typedView.attachDecorator(true, getPopupBase());
		}
		else
		{
			this.textLinker = new ExpandingTextOverlay(getPopupBase(), typedView.getTextView(), true);
			typedView.setObserver(this.textLinker);
		}
		
		typedView.setPlaceholderTextFontSize(typedModel.getPlaceholderTextFontSize());
		typedView.setPlaceholderTextWeight(typedModel.getPlaceholderTextWeight());
		typedView.setPlaceholderTextColour(typedModel.getPlaceholderTextColour());
		typedView.setFontColour(typedModel.getTextColour());
		typedView.setFontWeight(typedModel.getFontWeightValue());
		typedView.setSizeOfFont(typedModel.getSizeOfFont());
		typedView.setPlaceholderText(typedModel.getPlaceholderText());
		typedView.setIsMonospace(typedModel.getUseMonospacedFont());
		typedView.setAlignment(typedModel.getAlignment());
		
		// A null vertical alignment defaults to "top".
		String p = typedModel.getVAlignment();
		if (p == null)
		{
			p = "top";
		}
		typedView.setVAlignment(p);
		typedView.setDoNotTruncate(typedModel.getDoNotTruncate());
		
		boolean singleline = hasNumericKeypad();
		typedView.setSingleLine(singleline);
		
		typedView.addTextWatcher(this);
		typedView.setOnFocusChangeListener(this);
		
		// Length limit, character filters and input type are applied only to nested components.
		if (isNested())
		{
			ArrayList<InputFilter> filters = new ArrayList<>();
			
			Integer length = typedModel.getTextLength();
			if (length != null)
			{
				filters.add(new InputFilter.LengthFilter(length));
			}
			
			int restriction = typedModel.getInputRestrictionType();
			// Type 2 strips all but digits; type 3 strips all but digits, '.', '-', ',', space and
			// newline.
			switch (restriction)
			{
				case 2:
					filters.add(digitsOnlyFilter);
					break;
				case 3:
					filters.add(invalidCharFilter);
					break;
			}
			
			// setFilters is skipped when no filter applies, leaving the view's filters unchanged.
			if (!filters.isEmpty())
			{
				InputFilter[] inputFilters = new InputFilter[filters.size()];
				filters.toArray(inputFilters);
	
				typedView.setFilters(inputFilters);
			}
	
			int inputType = computeInputType();
			typedView.setInputType(inputType);
			
			if (textLinker != null)
			{
				textLinker.setOnFocusChangeListener(this);
			}
		}
		
		typedView.setDoNotWrapContent(typedModel.getDoNotWrapContent());
		typedView.setBackgroundColor(typedModel.getBackgroundColor());
		
		// A border is drawn only with a non-zero weight and a non-blank colour that parses; an
		// unparseable colour draws nothing.
		if (typedModel.getBorderWeight() != null 
				&& typedModel.getBorderWeight() != 0
				&& typedModel.getBorderColor() != null 
				&& !typedModel.getBorderColor().trim().isEmpty())
		{
			Integer color = ValueParser.parseColorOrNull(typedModel.getBorderColor());
			if (color != null)
			{
				typedView.setPaddingAll(color, typedModel.getBorderWeight());
			}
		}
		
		typedView.setDetectURLs(typedModel.isDetectURLs());
		typedView.setOnUrlClickedListener(this);
	}
	
	@Override
	public void onUrlClicked(final String url)
	{
		// URL clicks are acted on only for non-nested components, by dispatching a URL action
		// whose runnable opens the link.
		if (!isNested())
		{
			dispatchEvent(ComponentController.NavigationAction.URL, new  Runnable()
			{
				@Override
				public void run()
				{
					CoreApplication.getInstance().getActivityNavigator().openUrl(getActivity(), url, false);
				}
			});
		}
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Together with onTextChanged, each edit both notifies the form and re-validates.
		validateCurrent();
	}

	@Override
	protected float getDefaultHeight() {
		return 0;
	}

	@Override
	protected float getDefaultWidth() {
		return 0;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public Object getRawValue()
	{
		String o = typedView.getTextValue();
		
		if (o != null)
		{
			// The literal marker {LB} becomes a newline, e.g. "a{LB}b" reads as "a\nb";
			// setDisplayValue does the same on the way in.
			o = o.replaceAll("\\{LB\\}", "\n");
		}
		
		return o;
	}

	@Override
	public Class<?> getValueType()
	{
		return String.class;
	}

	@Override
	public String extractValue(List<Object> values)
	{
		// Joining multiple values is delegated to the shared resolver.
		return DefaultValueResolver.INSTANCE.joinValues(values);
	}

	@Override
	public void getGlobalRect(Rect target)
	{
		// Use the overlay's bounds while it is showing
		if (textLinker != null && textLinker.isShowing())
		{
			textLinker.getVisibleBounds(target);
		}
		else
		{
			super.getGlobalRect(target);
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Handle switching showing text entry
		if (textLinker != null)
		{
			// Focus on the inline text view opens the overlay and claims form focus; the overlay's
			// edit text losing focus releases it.
			if (v == getView().getTextView() && hasFocus)
			{
				textLinker.show();
				requestFocus();
			}
			else if (v == textLinker.getEditText() && !hasFocus)
			{
				releaseFocus();
			}
		}
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Keep the form controller's state in sync with the edited text
		notifyValueChanged(); 
	}

	@Override
	protected void displayError(String error, boolean isTriStateError)
	{
		V view = getView();
		view.addError(error, isTriStateError);
	}

	@Override
	protected void displayWarning(String warning)
	{
		V view = getView();
		view.removeError (warning);
	}
	
	@Override
	protected void clearDisplayedError()
	{
		V view = getView();
		view.clearErrors();
	} 

	@Override
	public void setDisplayValue(String value)
	{
		if (value != null)
		{
			value = value.replaceAll("\\{LB\\}", "\n");
		}
		
		typedView.setTextValue(value);
	}
}
