/*
 * Queueing modes for commands; its single value is NO_QUEUE.
 */
package com.telvelix.phone.apilib.scs.ccs;

public  enum QueueStyle {
	NO_QUEUE
	;
}
