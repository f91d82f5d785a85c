/*
 * Holds a list of health services, each a name with a selected flag, under the JSON key "Health
 * Services", which contains a space. The list can be set from JSON text decoded through JsonUtils,
 * or from a ready-made list.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.models.base.ComponentData;

import java.util.List;

public class HealthServiceComponentModel extends ComponentData {

	@Deprecated
	public static class HealthService {

		@JsonProperty("IsSelected") private boolean isSelected;
		@JsonProperty("Service") private String service;

		/**
		 * Named getIsSelected rather than isSelected; the JSON key IsSelected comes from the field
		 * annotation.
		 */
		public boolean getIsSelected() {
			return isSelected;
		}

		public String getService() {
			return service;
		}

		public void setIsSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		public void setService(String service) {
			this.service = service;
		}
	}

	@JsonProperty("Health Services")
	@Deprecated
	private List<HealthService> healthServices;

	public HealthServiceComponentModel() {
	}

	public List<HealthService> getHealthServices() {
		return healthServices;
	}

	public void setHealthServices(String value) {
		this.healthServices = JsonUtils.fromJsonList(value, HealthService.class);
	}

	protected HealthServiceComponentModel(ComponentData dataObj) {
		super(dataObj);
	}

	public void setHealthServices(List<HealthService> healthServices) {
		this.healthServices = healthServices;
	}
}
