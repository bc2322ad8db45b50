/*
 * Declares an empty public interface, so implementing it adds no methods to a class.
 */
package net.jalvovia.cache;

public
	interface CacheSink {}
