/*
 * Callback for submit results; the shown Journeys pass exception text on failure.
 */
package com.misalio.smsmarkaz.net;

public interface SubmitListener {
	void submitDone(String result);
}
