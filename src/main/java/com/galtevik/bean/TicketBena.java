/*
 * Holds a single ticket identifier with a plain getter and setter.
 */
package com.galtevik.bean;

public class TicketBena {
	private String TICKET_ID;

	public String getTICKET_ID() {
		return TICKET_ID;
	}

	public void setTICKET_ID(String TICKET_ID) {
		this.TICKET_ID = TICKET_ID;
	}
}
