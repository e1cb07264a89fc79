package no.qualaza.commons.util.health;

/**
 * Declared from most to least severe, so compareTo() orders CRITICAL before WARNING, and WARNING
 * before INFO.
 */
public enum Severity {

  /** Immediate cause for concern. Severe decrease in stability and/or functionality. */
  CRITICAL,

  /** Degraded operational capability. Should be cleared ASAP to avoid future severe problems. */
  WARNING,

  /** Information only. The health check mechanism found detectable differences, validate if this should be investigated. */
  INFO
  
}
