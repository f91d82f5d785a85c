/*
 * Component model whose only own data is a string read and written under the JSON key "Value"; it
 * reports that key as its value property and gives zero width and height.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.ComponentData;

import java.util.HashSet;
import java.util.Set;

public class HiddenModel extends EditableComponentModel {
     @JsonProperty("Value")
     private String value;

     public String getValue() { return value; }

     @Override
     public Set<String> getValuePropertyNames() {
          // Builds a fresh set on every call holding just "Value", so a caller may change it
          // without affecting later calls.
          Set<String> additionalPropertyNames = new HashSet<String>();

          additionalPropertyNames.add("Value");
          return additionalPropertyNames;
     }

     public void setValue(String value) {
          this.value = value;
     }

     public HiddenModel() {
          super();
     }

     protected HiddenModel(ComponentData data) {
          super(data);
     }

     @Override
     public float getHeight() {
          return 0;
     }

     @Override
     public float getWidth() {
          return 0;
     }
}
