/*
 * Holds the fields of a token request as a Serializable bean. Jackson writes those fields as
 * Grant_Type, Username, Password and Scope, and the grant type starts as "password".
 */
package com.belbemex.core.communication;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Token implements Serializable {
	/**
	 * tokenUri is marked JsonIgnore on the field, getter and setter, so it is never written to or
	 * read from the JSON body.
	 */
	@JsonIgnore
	private String tokenUri;
	@JsonProperty("Grant_Type")
	private String grant_Type = "password";
	@JsonProperty("Username")
	private String username;
	@JsonProperty("Password")
	private String password;
	@JsonProperty("Scope")
	private String scope;

	public Token() {
		super();
	}

	public String getGrant_Type() {
		return grant_Type;
	}

	public String getPassword() {
		return password;
	}

	public String getScope() {
		return scope;
	}

	@JsonIgnore
	public String getTokenUri() {
		return tokenUri;
	}

	public String getUsername() {
		return username;
	}

	public void setGrant_Type(String grant_Type) {
		this.grant_Type = grant_Type;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	@JsonIgnore
	public void setTokenUri(String tokenUri) {
		this.tokenUri = tokenUri;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
