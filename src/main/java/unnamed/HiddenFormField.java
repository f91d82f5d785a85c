/*
 * Holds a hidden form field's value as a plain string in memory: setDisplayValue stores it and
 * getRawValue returns it. The error, warning and clear hooks do nothing because nothing is shown.
 * Model values come from getValue, and lists of values are joined by the shared resolver.
 */
package unnamed;

import android.os.Bundle;

import com.belbemex.core.helpers.editableform.DefaultValueResolver;
import com.belbemex.core.models.components.HiddenModel;
import com.belbemex.core.views.components.UIHidden;

import java.util.List;

public class HiddenFormField
  extends EditableFormComponent<HiddenModel, UIHidden>
{
  /**
   * Holds whatever setDisplayValue last received and stays null until that is called.
   */
  private String value;

  @Override
  protected void clearDisplayedError() {}

  @Override
  public String extractValue(List<Object> values)
  {
    return DefaultValueResolver.INSTANCE.joinValues(values);
  }

  @Override
  protected String getModelValue(HiddenModel model)
  {
    return model.getValue();
  }

  @Override
  public Object getRawValue()
  {
    return value;
  }

  @Override
  public Class<?> getValueType()
  {
    return String.class;
  }

  @Override
  protected void onRender(Bundle savedState, boolean restored)
  {
    super.onRender(savedState, restored);
  }

  @Override
  public void setDisplayValue(String value)
  {
    this.value = value;
  }

  @Override
  protected void displayError(String message, boolean highlight) {}

  @Override
  protected void displayWarning(String message) {}
}
