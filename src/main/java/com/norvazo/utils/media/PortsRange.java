/*
 * Parses and holds a minimum and maximum port, written as two numbers joined by a dash.
 */
package com.norvazo.utils.media;

import java.util.StringTokenizer;

public class PortsRange {
	private int min;
	private int max;

	/**
	 * A single number gives equal min and max, and text after a second dash is ignored.
	 * Non-numeric parts throw NumberFormatException, and empty input throws
	 * NoSuchElementException.
	 */
	public static PortsRange parsePortRange(String portsList) {
		StringTokenizer tokenizer = new StringTokenizer(portsList, "-");
		int min = Integer.parseInt(tokenizer.nextToken());
		int max = min;
		if (tokenizer.hasMoreTokens()) {
			max = Integer.parseInt(tokenizer.nextToken());
		}
		return new PortsRange(min, max);
	}

	public PortsRange(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public String toString() {
		return String.format("%d-%d", min, max);
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}
}
