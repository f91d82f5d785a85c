/*
 * Maps failure-reason identifier strings to enum constants; each constant holds one identifier
 * string, and fromValue finds the constant whose string matches.
 */
package com.belbemex.core.communication;

import com.belbemex.core.helpers.LogUtil;

public enum AuthFailureReason {
	VERIFYCODE("423656DB-574A-4216-94F0-040022A64736"),
	REASON("D360C04F-F8D5-45AA-B31D-17BB863082AD"),
	UNKNOWN("B293C41B-7B69-4829-854A-4641B64BB93F"),
	LOCKED("CCD1E268-7811-48DB-86BA-84CF2EB938DE"),
	CONSENTFAIL("0F1AC598-C1CD-493B-8D8C-BE365590962E");

	private String value;

	AuthFailureReason(String value){
		this.value = value;
	}

	/**
	 * Compares the input with each constant's value using equalsIgnoreCase, so letter case does
	 * not matter; a null input or a string that matches no constant returns null.
	 */
	public static AuthFailureReason fromValue(String value) {
		if (value != null) {
			try {
				for (AuthFailureReason reason : AuthFailureReason.values()) {
					if (value.equalsIgnoreCase(reason.value)) {
						return reason;
					}
				}
			} catch (IllegalArgumentException e) {
				LogUtil.debug(AuthFailureReason.class, "No reason with value " + value + " found");
				e.printStackTrace();
			}
		}
		return null;
	}
}
