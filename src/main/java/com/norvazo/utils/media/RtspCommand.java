/*
 * Names the RTSP request methods handled here; parseCommand matches exact upper-case names and
 * maps any other text to UNKNOWN.
 */
package com.norvazo.utils.media;

public enum RtspCommand {
	
	SETUP, PLAY, PAUSE, TEARDOWN, OPTIONS, DESCRIBE, UNKNOWN;
	
	public static RtspCommand parseCommand(String command) {
		RtspCommand result;
		try {
			result = RtspCommand.valueOf(command);
		} catch (IllegalArgumentException e) {
			// unsupported request types map to UNKNOWN
			result = UNKNOWN;
		}
		return result;
	}

}
