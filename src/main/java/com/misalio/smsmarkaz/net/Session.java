/*
 * Holds one Journey statically so every caller shares it; it is null until setJourney is called.
 */
package com.misalio.smsmarkaz.net;

public final class Session {
	private static Journey fJourney = null;
	
	public static Journey getJourney() {
		return fJourney;
	}
	
	public static void setJourney(Journey journey) {
		fJourney = journey;
	}
}
