/*
 * Callback that is handed a shortened URL string once one is available.
 */
package com.fenmetix.supersdk.listener;

public interface ShortUrlListener {
    void setShortUrl(String shortUrl);
}
