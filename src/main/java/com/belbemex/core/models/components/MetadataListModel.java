/*
 * Abstract base for components whose value is a list of ListValue entries, keeping a lookup map
 * from each entry's value string to the entry. The map is built only in the List setter, which the
 * String setter reaches after parsing JSON text; the map is left out of JSON.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.models.base.ComponentData;

import java.util.HashMap;
import java.util.List;

public abstract class MetadataListModel extends EditableComponentModel {
        @JsonProperty("ListValues")
        private List<ListValue> listValues;

        @JsonIgnore
        private HashMap<String, ListValue> ListValueIndex;

        @JsonIgnore
        public HashMap<String, ListValue> getListValueIndex() {
                return this.ListValueIndex;
        }

        public List<ListValue> getListValues() {
                return this.listValues;
        }

        @JsonSetter
        public void setListValues(String value) {
                this.setListValues(JsonUtils.fromJsonList(value, ListValue.class));
        }

        public MetadataListModel(){
                super();
        }

        protected MetadataListModel(ComponentData data){
                super(data);
        }

        public void setListValues(List<ListValue> listValues) {
                this.listValues = listValues;
                if (listValues == null) {
                        // A null list gives a null index, not an empty one.
                        this.ListValueIndex = null;
                } else {
                        this.ListValueIndex = new HashMap<String, ListValue>();
                        for (ListValue listValue : listValues)
                        {
                                // Duplicate values keep the last entry, so two entries with value
                                // "A" leave the second one indexed; a null element throws
                                // NullPointerException.
                                this.ListValueIndex.put(listValue.value, listValue);
                        }
                }
        }
}
