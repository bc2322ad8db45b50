/*
 * Declares a public, memberless interface that a class can implement without writing any method.
 */
package net.jalvovia.cache;

public
	interface CacheToken {}
