/*
 * Carries registration component data on top of ComponentData and adds one deprecated JSON
 * property, ThirdPartyServiceURLToGetPatientRecordCode, with a plain getter and setter.
 */
package com.belbemex.core.models.components;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.models.base.ComponentData;

public class PatientPortalRegistrationComponentV2Model extends ComponentData
{
	@JsonProperty("ThirdPartyServiceURLToGetPatientRecordCode")	@Deprecated	private String thirdPartyServiceURLToGetPatientRecordCode;

	/**
	 * Simple constructor based on {@link ComponentData#ComponentData()}
	 */
	public PatientPortalRegistrationComponentV2Model(){
		super();
	}

	@Deprecated
	public String getThirdPartyServiceURLToGetPatientRecordCode() {
		return thirdPartyServiceURLToGetPatientRecordCode;
	}

	@Override
	protected void init() {
		// This only calls the parent's init, so the class sets no defaults of its own.
		super.init();
	}
	@Deprecated
	public void setThirdPartyServiceURLToGetPatientRecordCode(String thirdPartyServiceURLToGetPatientRecordCode) {
		this.thirdPartyServiceURLToGetPatientRecordCode = thirdPartyServiceURLToGetPatientRecordCode;
	}

	protected PatientPortalRegistrationComponentV2Model(ComponentData model){
		super(model);
	}
}
