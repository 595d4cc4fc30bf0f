package com.adwhirl;

/**
 * Stand-in for AdWhirl's layout (ads; not served by any registry here): only the callback
 * interface that MainActivity implements.
 */
public class AdWhirlLayout {
	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}
}
