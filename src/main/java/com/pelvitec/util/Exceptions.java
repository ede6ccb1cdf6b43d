/*
 * Holds EngineNotReady, a checked exception carrying only a message.
 */
package com.pelvitec.util;

public abstract class Exceptions {

	public final static class EngineNotReady extends Exception {

		public EngineNotReady(String message) {
			super(message);
		}

	}

}
