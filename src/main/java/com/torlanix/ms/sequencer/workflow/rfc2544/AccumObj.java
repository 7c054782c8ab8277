package com.torlanix.ms.sequencer.workflow.rfc2544;

/**
 * Keeps track of accumulated value, its average, and latest
 * value.
 */
class AccumObj {
	private float accum;
	private int samps;
	private float current;
	private String name;

	AccumObj(String name) {
		this.name = name;
		reset();
	}

	/** reset the internal data to initial state **/
	void reset() {
		accum = 0f;
		samps = 0;
		current = 0f;
	}

	/** calculate and return the average **/
	float getAvg() {
		if (samps == 0)
			return 0;
		return accum / samps;
	}

	/** get latest value **/
	float getCurrent() {
		return current;
	}

	/** update the object with the latest value. Update the accumulated value and
	 * the sample count
	 *
	 * @param value
	 */
	void update(float value) {
		accum += value;
		samps++;
		current = value;
	}
}
