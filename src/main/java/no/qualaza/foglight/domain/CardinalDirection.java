/*
 * Eight compass points, declared clockwise starting at North.
 */
package no.qualaza.foglight.domain;

/**
 * The cardinal direction.
 */
public enum CardinalDirection {
    North,
    NorthEast,
    East,
    SouthEast,
    South,
    SouthWest,
    West,
    NorthWest
}
