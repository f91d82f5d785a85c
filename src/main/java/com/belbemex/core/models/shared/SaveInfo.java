/*
 * Holds the outcome of a save as read from JSON with capitalized keys: a success flag, a status
 * text and code, the id of a document that failed, the tracked documents with their etags, and
 * per-property validation errors. Jackson fills it through the no-argument constructor and the
 * annotated fields, and the class itself does no checks or derivation.
 */
package com.belbemex.core.models.shared;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.belbemex.core.helpers.editableform.SaveResult;

import java.util.List;

public class SaveInfo {

    @JsonProperty( "FailedDocumentId" )
    private String failedDocumentId;

    @JsonProperty( "Status" )
    private String status;

    @JsonProperty( "StatusCode" )
    private SaveResult statusCode;

    /**
     * Primitive, so a response without Successful reads as false rather than null.
     */
    @JsonProperty( "Successful" )
    private boolean successful;

    /**
     * Both lists stay null when their key is missing from the JSON, so callers must check before
     * iterating.
     */
    @JsonProperty( "TrackedDocuments" )
    private List< TrackedDocument > trackedDocuments;

    @JsonProperty( "ValidationErrors" )
    private List< ValidationError > validationErrors;

    public SaveInfo()
    {
        // Empty constructor
    }

    public String getFailedDocumentId()
    {
        return failedDocumentId;
    }

    public String getStatus()
    {
        return status;
    }

    public SaveResult getStatusCode()
    {
        return statusCode;
    }

    public boolean getSuccessful()
    {
        return successful;
    }

    public List< TrackedDocument > getTrackedDocuments()
    {
        return trackedDocuments;
    }

    public List< ValidationError > getValidationErrors()
    {
        return validationErrors;
    }

    public void setFailedDocumentId( String failedDocumentId )
    {
        this.failedDocumentId = failedDocumentId;
    }

    public void setStatus( String status )
    {
        this.status = status;
    }

    public void setStatusCode( SaveResult statusCode )
    {
        this.statusCode = statusCode;
    }

    public void setSuccessful( boolean successful )
    {
        this.successful = successful;
    }

    public void setTrackedDocuments( List< TrackedDocument > trackedDocuments )
    {
        this.trackedDocuments = trackedDocuments;
    }

    public void setValidationErrors( List< ValidationError > validationErrors )
    {
        this.validationErrors = validationErrors;
    }
}
