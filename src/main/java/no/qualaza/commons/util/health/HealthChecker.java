package no.qualaza.commons.util.health;

import java.util.List;

/**
 * Runs a health check and reports the issues it found.
 */
public interface HealthChecker {
  
  List<HealthIssue> test();

}
