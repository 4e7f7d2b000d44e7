package com.dralerio.androidwallpaper.core;

import java.io.IOException;

/**
 * A download fault that a retry cannot mend, such as an HTTP 404.
 */
@SuppressWarnings("serial")
public class NonRetryableException extends IOException {

    /**
     * An IOException, so callers that catch IOException catch this too.
     */
    public NonRetryableException(String message) {
        super(message);
    }
}
