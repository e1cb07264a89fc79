/*
 * Declaration order matters: compareTo ranks Normal lowest and Immediate highest.
 */
package no.qualaza.foglight.data;

enum DownloadPriority {
    Normal,
    Urgent,
    Immediate
}
