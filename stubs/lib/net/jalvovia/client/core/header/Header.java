// Stand-in for net.jalvovia.client.core.header.Header (HTTP client library): named by ResponseCache, no member is used.
package net.jalvovia.client.core.header;

public class Header {
}
