package com.ixlerel.dev1035109.app1346282;

/**
 * The audio cache as a bound screen sees it; AudioCacheService is the one implementation.
 */
public interface AudioCacheManager {
}
