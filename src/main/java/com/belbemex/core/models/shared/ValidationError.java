/*
 * Carries one validation message and the name of the property it refers to, mapped from the JSON
 * keys Message and Property; both are plain strings and may be null when absent.
 */
package com.belbemex.core.models.shared;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ValidationError
{

    @JsonProperty( "Message" )
    private String message;

    @JsonProperty( "Property" )
    private String property;

    public ValidationError()
    {
        // Empty constructor
    }

    public String getMessage()
    {
        return message;
    }

    public String getProperty()
    {
        return property;
    }

    public void setMessage( String message )
    {
        this.message = message;
    }

    public void setProperty( String property )
    {
        this.property = property;
    }
}
