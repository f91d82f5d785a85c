package com.belbemex.core.models.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * <p> The UserContextData class stores the user context values.
 *
 */
public class UserContextData
{

    /**
     * Nothing in this class checks that the default site code is one of siteCodes.
     */
    @JsonProperty( "DefaultSiteCode" )
    private String defaultSiteCode;
    @JsonProperty( "DisplayName" )
    private String displayName;
    /**
     * Stays null when SiteCodes is absent from the JSON; no empty list is put in its place.
     */
    @JsonProperty( "SiteCodes" )
    private List< String > siteCodes;

    /**
     * @return The Default site code
     */
    public String getDefaultSiteCode()
    {
        return defaultSiteCode;
    }

    /**
     * @return the signed in user display name
     */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * @return the list of site codes that the signed in user has rights for
     */
    public List< String > getSiteCodes()
    {
        return siteCodes;
    }

    /**
     * @param defaultSiteCode the default site code
     */
    public void setDefaultSiteCode( String defaultSiteCode )
    {
        this.defaultSiteCode = defaultSiteCode;
    }

    public void setDisplayName( String displayName )
    {
        this.displayName = displayName;
    }

    public void setSiteCodes( List< String > siteCodes )
    {
        this.siteCodes = siteCodes;
    }
}
