/*
 * Builds an Address from a JSON string or, when that yields nothing, from separate data values
 * stored under the key as a dotted prefix. Each field is looked up by its capitalised name and
 * then again with a lower-case first letter. The collected fields are turned into an Address
 * through JsonUtils.fromMap.
 */
package com.belbemex.core.helpers;

import com.belbemex.core.models.base.Address;
import com.belbemex.core.models.base.DataValue;

import java.util.HashMap;

import unnamed.ApiDataSource;

public class AddressHelper {

    private static void putAddressField(ApiDataSource dataSource, String key, String paramName, HashMap<String, String> addressFields) {
        // Example: prefix "addr." with "Line1" tries "addr.Line1" first and then "addr.line1"; the
        // map key stays "Line1" either way.
        DataValue value = dataSource.getValue(key + paramName);
        if (value == null) {
            StringBuilder firstCharBuilder = new StringBuilder();
            char firstChar = paramName.charAt(0);
            firstCharBuilder.append(firstChar);
            StringBuilder smallFirstCharBuilder = new StringBuilder();
            char smallFirstChar = Character.toLowerCase(paramName.charAt(0));
            smallFirstCharBuilder.append(smallFirstChar);

            // retry with the first letter of the param name in lower case
            String firstCharStr = firstCharBuilder.toString();
            String secondCharStr = smallFirstCharBuilder.toString();
            // replaceFirst takes a regex, which acts literally here because every param name
            // passed in starts with a letter.
            String secondParamName = paramName.replaceFirst(firstCharStr, secondCharStr);
            value = dataSource.getValue(key + secondParamName);
        }
        if (value != null) {
            String strValue = value.getValue();
            // Values whose string is null are left out, so the map holds only fields that were
            // found.
            if (strValue != null) {
                addressFields.put(paramName, strValue);
            }
        }
    }

    public static Address parseAddress(String value, String key, ApiDataSource dataSource) {

        Address address = null;
        if (value != null) {
            address = JsonUtils.fromJson(value, Address.class);
        }

        if (address == null) {
            // invalid address string (or not the same format as expected)
            // look for the address details within the associated data values

            if (key == null || dataSource == null) {
                // Without a key or a data source there is no fallback, so null or unparsed JSON
                // gives null.
                return null;
            }

            String prefix = key + ".";

            HashMap<String, String> addressFields = new HashMap<>();

            putAddressField(dataSource, prefix, "Country", addressFields);
            putAddressField(dataSource, prefix, "Line1", addressFields);
            putAddressField(dataSource, prefix, "Line2", addressFields);
            putAddressField(dataSource, prefix, "Line3", addressFields);
            putAddressField(dataSource, prefix, "Line4", addressFields);
            putAddressField(dataSource, prefix, "Line5", addressFields);
            putAddressField(dataSource, prefix, "Postcode", addressFields);

            // When no field was found, null is returned rather than an empty Address.
            if (!addressFields.isEmpty()) {
                address = JsonUtils.fromMap(addressFields, Address.class);
            }
        }

        return address;
    }
}
