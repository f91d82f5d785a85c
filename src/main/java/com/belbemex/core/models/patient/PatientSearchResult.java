/*
 * Holds one patient row from a search, bound from JSON through the capitalised property names and
 * stored by ORMLite in the PatientSearchResult table, with id as the primary key. Only fields
 * marked DatabaseField become columns; email, the restriction flags, provider name, external id,
 * restriction message and patient contexts travel only through JSON. Several getters turn missing
 * values into "Not Spec." for display. getId builds a composite key from provider or context
 * identifiers when they are present. setPatientContexts overwrites the stored id, so the order in
 * which setters run decides which id is kept.
 */
package com.belbemex.core.models.patient;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belbemex.core.models.base.BaseQueryable;
import com.belbemex.core.models.base.Gp;

import java.util.Date;

/**
 * fullName is produced by getFullName, so Jackson leaves it out when writing JSON and ignores it
 * when reading.
 */
@JsonIgnoreProperties("fullName")
@DatabaseTable(tableName = "PatientSearchResult")
public class PatientSearchResult extends BaseQueryable implements BasePatientRecord
{
	/**
	 * Primary key column; getId may return a composite value instead of this field, so the stored
	 * key and the returned id can differ.
	 */
	@JsonProperty("Id")
	@DatabaseField(id = true)
	private String id;

	@JsonProperty("Address")
	@DatabaseField
	private String address;
	@JsonProperty("DateOfBirth")
	@DatabaseField
	private String dateOfBirth;
	@JsonProperty("ContactNumber")
	@DatabaseField
	private String contactNumber;
	@JsonProperty("Email")
	private String email;
	@JsonProperty("DateOfDeath")
	@DatabaseField
	private String dateOfDeath;
	@JsonProperty("HasLinkedPatients")
	@DatabaseField
	private boolean hasLinkedPatients;
	/**
	 * No JSON name annotation and no column, so this flag is not stored in the table.
	 */
	private boolean localRecord;
	@JsonProperty("SourceSiteCode")
	@DatabaseField
	private String sourceSiteCode;
	@JsonProperty("SourceSiteDescription")
	private String sourceSiteDescription;
	@JsonProperty("RestrictedDemographics")
	private boolean restrictedDemographics;
	@JsonProperty("RestrictedRecord")
	private boolean restrictedRecord;
	@JsonProperty("IsMinorPatient")
	@DatabaseField
	private Boolean isMinorPatient;
	/**
	 * As a foreign field, ORMLite stores the master row's id in this column rather than its other
	 * fields.
	 */
	@JsonProperty("LinkedMaster")
	@DatabaseField(foreign = true)
	private PatientSearchResult linkedMaster;

	@JsonProperty("ExternalId")
	private String externalId;
	@JsonProperty("LocalId")
	@DatabaseField
	private String localId;
	@JsonProperty("NationalId")
	@DatabaseField
	private String nationalId;
	@JsonProperty("LocalIdType")
	@DatabaseField
	private String localIdType;
	@JsonProperty("NationalIdType")
	@DatabaseField
	private String nationalIdType;
	@JsonProperty("ProviderName")
	private String providerName;

	@JsonProperty("Forename")
	@DatabaseField
	private String forename;
	@JsonProperty("Surname")
	@DatabaseField
	private String surname;
	@JsonProperty("Gender")
	@DatabaseField
	private String gender;
	@JsonProperty("Title")
	@DatabaseField
	private String title;
	@JsonProperty("Postcode")
	@DatabaseField
	private String postcode;

	/**
	 * Ignored by Jackson and not a column, so this date lives only on the in-memory object.
	 */
	@JsonIgnore
	private Date lastViewedDate;

	@JsonProperty("RegisteredGp")
	@DatabaseField
	private Gp registeredGp;
	@JsonProperty("RestrictionMessage")
	private String restrictionMessage;
	@JsonProperty("PatientContexts")
	private PatientContexts patientContexts;
	/**
	 * Ignored by Jackson and not persisted; set only through setInitialPatientSearchResult.
	 */
	@JsonIgnore
	private PatientSearchResult initialPatientSearchResult;


	public String getAddress()
	{
		return address;
	}


	public String getContactNumber()
	{
		return contactNumber;
	}


	public String getEmail()
	{
		return email;
	}


	/**
	 * A null date of birth reads as "Not Spec." while the field itself stays null.
	 */
	public String getDateOfBirth()
	{
		return dateOfBirth == null ? "Not Spec." : dateOfBirth;
	}


	public String getDateOfDeath()
	{
		return dateOfDeath;
	}

	public String getExternalId()
	{
		return externalId;
	}

	public String getForename()
	{
		return forename;
	}


	/**
	 * Forename comes first, joined to the surname by a comma: "Ann" and "Lee" give "Ann, Lee",
	 * forename alone gives "Ann", surname alone gives "Lee", and neither gives "Not Spec.".
	 */
	public String getFullName()
	{
		String returnval;
		if (forename != null)
		{
			returnval = forename;
			if (surname != null)
			{
				returnval += ", " + surname;
			}
		}
		else
		{
			returnval = surname != null ? surname : "Not Spec.";
		}

		return returnval;

	}

	/**
	 * Writes the expanded value back into the field, so "m" becomes "Male" for later calls and for
	 * anything that persists the object. null becomes "Not Spec.", and any other code is returned
	 * unchanged.
	 */
	public String getGender()
	{
		if ("M".equalsIgnoreCase(gender))
		{
			gender = "Male";
		}
		else if ("F".equalsIgnoreCase(gender))
		{
			gender = "Female";
		}
		else if (gender == null)
		{
			gender = "Not Spec.";
		}

		return gender;
	}

	/**
	 * With providerName "P", externalId "E", nationalId "N" and localId "L" this returns "PENL". A
	 * null part is concatenated as the text "null". With no provider or external id, the context's
	 * rapport id is used in place of them. Only when both routes are unavailable is the stored id
	 * returned.
	 */
	public String getId()
	{
		if (providerName != null && externalId != null)
		{
			return providerName + externalId + nationalId + localId;
		}
		else if (patientContexts != null)
		{
			return patientContexts.getRapportId()+nationalId+localId;
		}
		else
		{
			return id;
		}
	}

	public PatientSearchResult getInitialPatientSearchResult()
	{
		return initialPatientSearchResult;
	}

	public Date getLastViewedDate()
	{
		return lastViewedDate;
	}

	public PatientSearchResult getLinkedMaster()
	{
		return linkedMaster;
	}

	public String getLocalId()
	{
		return localId;
	}

	public String getLocalIdType()
	{
		return localIdType;
	}

	public String getNationalId()
	{
		return nationalId;
	}

	public String getNationalIdType()
	{
		return nationalIdType;
	}

	public PatientContexts getPatientContexts()
	{
		return patientContexts;
	}

	public String getPostcode()
	{
		return postcode;
	}

	public String getProviderName()
	{
		return providerName;
	}

	public Gp getRegisteredGp()
	{
		return registeredGp;
	}

	@Override
	public String getRestrictionMessage()
	{
		return restrictionMessage;
	}

	public String getSourceSiteCode()
	{
		return sourceSiteCode;
	}

	public String getSourceSiteDescription()
	{
		return sourceSiteDescription;
	}

	public String getSurname()
	{
		return surname;
	}

	public String getTitle()
	{
		return title;
	}

	public boolean isHasLinkedPatients()
	{
		return hasLinkedPatients;
	}

	public boolean isLocalRecord()
	{
		return localRecord;
	}

	/**
	 * Boxed value; it is null when IsMinorPatient was never supplied.
	 */
	public Boolean isMinorPatient()
	{
		return isMinorPatient;
	}

	@Override
	public boolean isRestrictedDemographics()
	{
		return restrictedDemographics;
	}

	@Override
	public boolean isRestrictedRecord()
	{
		return restrictedRecord;
	}

	public void setAddress(final String address)
	{
		this.address = address;
	}


	public void setContactNumber(final String contactNumber)
	{
		this.contactNumber = contactNumber;
	}

	public void setDateOfBirth(final String dateOfBirth)
	{
		this.dateOfBirth = dateOfBirth;
	}

	public void setDateOfDeath(final String dateOfDeath)
	{
		this.dateOfDeath = dateOfDeath;
	}

	public void setExternalId(String externalId)
	{
		this.externalId = externalId;
	}

	public void setForename(final String forename)
	{
		this.forename = forename;
	}

	public void setGender(final String gender)
	{
		this.gender = gender;
	}

	/**
	 * The Boolean is unboxed into a primitive field, so passing null throws NullPointerException;
	 * the same holds for both restriction setters.
	 */
	public void setHasLinkedPatients(final Boolean hasLinkedPatients)
	{
		this.hasLinkedPatients = hasLinkedPatients;
	}

	public void setId(final String id)
	{
		this.id = id;
	}

	public void setInitialPatientSearchResult(final PatientSearchResult initialPatientSearchResult)
	{
		this.initialPatientSearchResult = initialPatientSearchResult;
	}

	public void setLastViewedDate(final Date lastViewedDate)
	{
		this.lastViewedDate = lastViewedDate;
	}

	public void setLinkedMaster(final PatientSearchResult linkedMaster)
	{
		this.linkedMaster = linkedMaster;
	}

	public void setLocalId(final String localId)
	{
		this.localId = localId;
	}

	public void setLocalIdType(final String localIdType)
	{
		this.localIdType = localIdType;
	}

	public void setLocalRecord(final boolean localRecord)
	{
		this.localRecord = localRecord;
	}

	public void setMinorPatient(final Boolean minorPatient)
	{
		isMinorPatient = minorPatient;
	}

	public void setNationalId(final String nationalId)
	{
		this.nationalId = nationalId;
	}

	public void setNationalIdType(final String nationalIdType)
	{
		this.nationalIdType = nationalIdType;
	}

	/**
	 * Copies the context's rapport id into the primary key. A later setId replaces it, and passing
	 * null leaves the current id untouched.
	 */
	public void setPatientContexts(final PatientContexts patientContexts)
	{
		this.patientContexts = patientContexts;
		if (patientContexts != null)
		{
			this.id = patientContexts.getRapportId();
		}
	}

	public void setPostcode(final String postcode)
	{
		this.postcode = postcode;
	}

	public void setProviderName(final String providerName)
	{
		this.providerName = providerName;
	}

	public void setRegisteredGp(final Gp registeredGp)
	{
		this.registeredGp = registeredGp;
	}

	public void setRestrictedDemographics(final Boolean restrictedDemographics)
	{
		this.restrictedDemographics = restrictedDemographics;
	}

	public void setRestrictedRecord(final Boolean restrictedRecord)
	{
		this.restrictedRecord = restrictedRecord;
	}

	public void setRestrictionMessage(final String restrictionMessage)
	{
		this.restrictionMessage = restrictionMessage;
	}

	public void setSourceSiteCode(final String sourceSiteCode)
	{
		this.sourceSiteCode = sourceSiteCode;
	}

	public void setSourceSiteDescription(final String sourceSiteDescription)
	{
		this.sourceSiteDescription = sourceSiteDescription;
	}

	public void setSurname(final String surname)
	{
		this.surname = surname;
	}

	public void setTitle(final String title)
	{
		this.title = title;
	}
}
