/*
 * Pairs a document id with a UUID etag, read from and written to JSON under Etag and Id; Jackson
 * converts the UUID from its standard string form.
 */
package com.belbemex.core.models.shared;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

public class TrackedDocument
{

    @JsonProperty( "Etag" )
    private UUID etag;

    @JsonProperty( "Id" )
    private String id;

    public TrackedDocument()
    {
        // Empty constructor
    }

    public UUID getEtag()
    {
        return etag;
    }

    public String getId()
    {
        return id;
    }

    public void setEtag( UUID etag )
    {
        this.etag = etag;
    }

    public void setId( String id )
    {
        this.id = id;
    }
}
