package no.qualaza.commons.util.health;

/**
 * One problem found by a {@link HealthChecker}.
 */
public class HealthIssue {

  private final Severity severity;
  private final String description;

  public HealthIssue(final Severity severity, final String description) {
    this.severity = severity;
    this.description = description;
  }
}
