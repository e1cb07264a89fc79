/*
 * Declares the single yes-or-no test that decides whether a curve is kept.
 */
package no.qualaza.foglight.filtering;

import no.qualaza.foglight.domain.Curve;

public interface Filter {
    boolean isIncluded(Curve curve);
}
