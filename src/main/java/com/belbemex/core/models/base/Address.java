package com.belbemex.core.models.base;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A postal address of up to five lines, a postcode and a country, as the server sends it.
 */
public class Address {

    @JsonProperty("Line1")
    private String line1;

    @JsonProperty("Line2")
    private String line2;

    @JsonProperty("Line3")
    private String line3;

    @JsonProperty("Line4")
    private String line4;

    @JsonProperty("Line5")
    private String line5;

    @JsonProperty("Postcode")
    private String postcode;

    @JsonProperty("Country")
    private String country;

    public Address() {
    }

    public String getLine1() { return line1; }

    public String getLine2() { return line2; }

    public String getLine3() { return line3; }

    public String getLine4() { return line4; }

    public String getLine5() { return line5; }

    public String getPostcode() { return postcode; }

    public String getCountry() { return country; }

    public void setLine1(String line1) { this.line1 = line1; }

    public void setLine2(String line2) { this.line2 = line2; }

    public void setLine3(String line3) { this.line3 = line3; }

    public void setLine4(String line4) { this.line4 = line4; }

    public void setLine5(String line5) { this.line5 = line5; }

    public void setPostcode(String postcode) { this.postcode = postcode; }

    public void setCountry(String country) { this.country = country; }

    /**
     * The non-empty parts in order, joined with ", ". All parts missing gives "".
     */
    @JsonIgnore
    public String getStringAddress() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{line1, line2, line3, line4, line5, postcode, country}) {
            if (part != null && !part.trim().isEmpty()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(part.trim());
            }
        }
        return sb.toString();
    }
}
