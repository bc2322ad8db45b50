/*
 * Declares a public interface with no methods, so any class can implement it freely.
 */
package net.jalvovia.cache;

public
	interface CacheSource {}
