/*
 * Quarters of a MapBox; Invalid marks positions outside the box.
 */
package no.qualaza.foglight.domain;

public enum Quadrant
{
  Invalid, TopLeft, TopRight, BottomLeft, BottomRight
}
