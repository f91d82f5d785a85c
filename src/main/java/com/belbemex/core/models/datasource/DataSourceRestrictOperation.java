/*
 * Describes one restriction operation as a display name, an internal operation code and help text,
 * each bound to the PascalCase JSON key on its field; DataSourceBehaviour keeps a list of these.
 */
package com.belbemex.core.models.datasource;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DataSourceRestrictOperation {
    @JsonProperty("HelpText")
    private String helpText;

    @JsonProperty("InternalOpCode")
    private String internalOpCode;

    @JsonProperty("Name")
    private String name;

    public String getHelpText(){return this.helpText;}
    public String getInternalOpCode(){return this.internalOpCode;}
    public String getName(){return this.name;}

    public void setHelpText(String helpText){this.helpText = helpText;}
    public void setInternalOpCode(String internalOpCode){this.internalOpCode = internalOpCode;}
    public void setName(String name){this.name = name;}
}
