/*
 * Three states a cache lookup can report.
 */
package no.qualaza.foglight.cache;

public enum CacheStatus {

    NotFound,
    OK,
    Unknown
}
