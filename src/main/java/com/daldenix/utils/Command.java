/*
 * Single-method callback that callers hand over to run a deferred action.
 */
package com.daldenix.utils;

public interface Command {
	void perform();
}
