/*
 * Declares a public interface with no members, so implementing it imposes no obligations.
 */
package net.jalvovia.cache;

public 
	interface CacheTag {}
