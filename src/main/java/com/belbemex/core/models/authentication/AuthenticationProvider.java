/*
 * Describes one sign-in provider as read from JSON: identifiers, type, name, default domain, a
 * display order, a map of client parameters and the claims the provider requires. Getters hand
 * back the stored map and list themselves, so changes made through them change this object.
 */
package com.belbemex.core.models.authentication;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

public class AuthenticationProvider
{
    /**
     * Free-form string pairs kept exactly as sent; no keys are required or checked here.
     */
    @JsonProperty("ClientParameters")
    private Map<String, String> clientParameters;

    @JsonProperty("DefaultDomain")
    private String defaultDomain;

    @JsonProperty("Id")
    private String id;

    /**
     * Primitive boolean, so a missing IsUserOption key reads as false; the getter and setter keep
     * the Is prefix in their names.
     */
    @JsonProperty("IsUserOption")
    private boolean isUserOption;

    @JsonProperty("Name")
    private String name;

    @JsonProperty("NetworkId")
    private String networkId;

    /**
     * Primitive int, so a missing Order key reads as 0; nothing here sorts providers by it.
     */
    @JsonProperty("Order")
    private int order;

    /**
     * Each entry pairs a claim name with its display name; the list stays null if the key is
     * missing.
     */
    @JsonProperty("RequiredClaims")
    private List<SecurityProviderRequiredClaim> requiredClaims;

    @JsonProperty("Type")
    private String type;

    public Map<String, String> getClientParameters()
    {
        return this.clientParameters;
    }

    public String getDefaultDomain()
    {
        return this.defaultDomain;
    }

    public String getId()
    {
        return this.id;
    }

    public boolean getIsUserOption()
    {
        return this.isUserOption;
    }

    public String getName()
    {
        return this.name;
    }

    public String getNetworkId()
    {
        return this.networkId;
    }

    public int getOrder()
    {
        return this.order;
    }

    public List<SecurityProviderRequiredClaim> getRequiredClaims()
    {
        return this.requiredClaims;
    }

    public String getType()
    {
        return this.type;
    }

    public void setClientParameters(Map<String, String> clientParameters)
    {
        this.clientParameters = clientParameters;
    }

    public void setDefaultDomain(String defaultDomain)
    {
        this.defaultDomain = defaultDomain;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setIsUserOption(boolean isUserOption)
    {
        this.isUserOption = isUserOption;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setNetworkId(String networkId)
    {
        this.networkId = networkId;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public void setRequiredClaims(List<SecurityProviderRequiredClaim> requiredClaims)
    {
        this.requiredClaims = requiredClaims;
    }

    public void setType(String type)
    {
        this.type = type;
    }

}
