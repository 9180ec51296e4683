// Stand-in for the MoPub ads SDK's MoPubErrorCode: the reason an ad failed to load.
package com.mopub.mobileads;

/**
 * Only NO_FILL.
 */
public enum MoPubErrorCode {
    NO_FILL
}
