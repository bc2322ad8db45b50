/*
 * Declares an empty public interface in the store package, requiring no methods from implementers.
 */
package net.jalvovia.store;

public 
	interface CacheKey {}
