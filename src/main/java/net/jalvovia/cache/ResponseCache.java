/*
 * Declares an interface with no methods whose only member is a mutable holder for a body, status
 * code, URL, headers and several long values.
 */
package net.jalvovia.cache;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import net.jalvovia.client.core.header.Header;

public 
	interface ResponseCache {
	/**
	 * As an interface member this class is implicitly public and static, so no ResponseCache
	 * instance is needed to create one.
	 */
	class CachedResponse {
        public byte[] body;
        public int statusCode;

        public String url;
        public List<Header> headers;

        public long contentLength;
        public long createdAt;
        public long timestamp;
        public long expiresAt;

        /**
         * Starts as the immutable empty map, so a caller must assign a mutable map before putting
         * any entry.
         */
        public Map<String,String> extras=Collections.emptyMap();
	}
}
