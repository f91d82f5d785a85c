/*
 * Pairs a claim's name with the label to show for it, mapped from the ClaimName and DisplayName
 * JSON keys.
 */
package com.belbemex.core.models.authentication;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SecurityProviderRequiredClaim
{
    /**
     * The blank line below does not detach the annotation; it still applies to claimName.
     */
    @JsonProperty("ClaimName")

    private String claimName;

    @JsonProperty("DisplayName")
    private String displayName;

    public String getClaimName()
    {
        return this.claimName;
    }

    public String getDisplayName()
    {
        return this.displayName;
    }

    public void setClaimName(String claimName)
    {
        this.claimName = claimName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }
}
