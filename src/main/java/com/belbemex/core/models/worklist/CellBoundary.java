/*
 * Splits a horizontal span at its integer midpoint to tell whether an x coordinate falls in the
 * left or the right half; each setter recomputes the midpoint once both ends are known.
 */
package com.belbemex.core.models.worklist;

public class CellBoundary {
	
	private Integer start;
	private Integer end;
	private Integer middle;
	
	private void setMiddle() {
		if ( start == null || end == null ) {
			return;
		}
		// Integer division: start 10 and end 15 give 12, so 10 to 12 counts as the first half and
		// values above 12 and below 15 as the second.
		middle = ( start + end ) / 2;
	}

	public boolean isFirstHalf(float x) {
		if ( start == null || middle == null ) {
			return false;
		}
		return x >= start.intValue() && x <= middle.intValue();
	}
	
	public boolean isSecondHalf(float x) {
		if ( middle == null || end == null ) {
			return false;
		}
		return x > middle.intValue() && x < end.intValue();
	}
	
	public void setEnd(Integer end) {
		this.end = end;
		setMiddle();
	}
	
	public void setStart(Integer start) {
		this.start = start;
		setMiddle();
	}

}
