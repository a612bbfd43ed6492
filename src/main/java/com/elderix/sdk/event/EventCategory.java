/*
 * Categories an event belongs to; EventBuilder writes one into every event's header.
 */
package com.elderix.sdk.event;

public enum EventCategory {
	UNKNOWN, APP, AD, ADREQ, CUSTOM, NETWORK, MULTI
}
