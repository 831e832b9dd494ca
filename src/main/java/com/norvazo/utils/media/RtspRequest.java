/*
 * Holds one parsed RTSP request. The caller passes the request line to parseCommand and each
 * header to addHeader, then reads back the command, the CSeq number and the Transport client ports
 * from the stored header map. Header names are looked up with exact case, so a header sent as
 * "cseq" is not found.
 */
package com.norvazo.utils.media;

import com.norvazo.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class RtspRequest {
	
	static final String CSEQ_HEADER = "CSeq";
	static final String TRANSPORT_HEADER = "Transport";
	
	private RtspCommand command = RtspCommand.UNKNOWN;
	private Map<String, String> headers;
	
	public RtspRequest() {
		headers = new HashMap<String, String>();
	}
	
	public void parseCommand(String requestLine) {
		if (requestLine == null) {
			requestLine = "";
		}
		
		if (requestLine != null && !"".equals(requestLine)) {
			
		}
		
		// Only the first whitespace-separated token, the method, is used; a null or blank line
		// leaves the command as it was, which is UNKNOWN unless it was set earlier.
		StringTokenizer tokens = new StringTokenizer(requestLine);
	    
	    if (tokens.hasMoreTokens()) {
	        String requestType = tokens.nextToken();
	        command = RtspCommand.parseCommand(requestType);
	    }
	}
	
	public void addHeader(String name, String value) {
		if (name != null && !StringUtils.isEmpty(name)) {
			String s = (value == null) ? "" : value;
		    // Both name and value are trimmed, and a repeated name replaces the earlier value.
		    headers.put(name.trim(), s.trim());
		}
	}
	
	public int getSequenceNumber() {
		int result = 0;
        if (headers.containsKey(CSEQ_HEADER)) {
            // Throws NumberFormatException if the stored value is not a plain integer; with no
            // CSeq header the result is 0.
            result = Integer.parseInt(headers.get(CSEQ_HEADER));
        }
        return result;
	}
	
	public PortsRange getClientPortsRange() {		
		PortsRange result = null;
		if (headers.containsKey(TRANSPORT_HEADER)) {
            String transport = getTransportHeader();
            StringTokenizer tokenizer = new StringTokenizer(transport, ";");
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken().trim();
                
                if (token.startsWith("client_port")) {
                	// Takes the text after the first '=', e.g. "client_port=8000-8001" gives
                	// "8000-8001"; only the first client_port entry is used, and one without a
                	// value gives no ports.
                	String[] values = token.split("=");
                	if (values.length > 1) result = PortsRange.parsePortRange(values[1]);
                	break;
                }
            }
        }
		
		return result;
	}
	
	public String getTransportHeader() {
		return headers.get(TRANSPORT_HEADER);
	}
	
	public RtspCommand getCommand() {
		return command;
	}

}
