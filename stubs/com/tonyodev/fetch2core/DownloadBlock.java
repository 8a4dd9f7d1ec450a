// Stand-in for the outside download library (not served from Maven Central): only what the
// JavaScript bindings name.
package com.tonyodev.fetch2core;

/**
 * No members in this stub, unlike Fetch's DownloadBlock, which gives its byte range.
 */
public interface DownloadBlock {
}
