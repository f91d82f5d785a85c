package com.belbemex.core.models.letters;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A letter's content as Letter/GetLetterContent returns it: the bytes (base64 in the JSON) and
 * their MIME type, e.g. "application/pdf" or "text/html".
 */
public class BaseAttachment
{
	@JsonProperty("Content")
	private byte[] content;
	@JsonProperty("Format")
	private String format;

	public byte[] getContent()
	{
		return content;
	}

	public String getFormat()
	{
		return format;
	}

	public void setContent(byte[] content)
	{
		this.content = content;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}
}
