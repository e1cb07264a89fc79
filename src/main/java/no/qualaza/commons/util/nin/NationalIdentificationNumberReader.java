package no.qualaza.commons.util.nin;

/**
 * A reader for NIN.
 *
 * @param <T> the type of national identification number.
 */
public interface NationalIdentificationNumberReader<T extends NationalIdentificationNumber> {
  /**
   *
   * @return a two-letter country code.
   */
  String getNation();

  /**
   *
   * @param number the NIN string.
   * @return The NIN instance.
   */
  T read(String number) throws ValidationException;

    /**
     * Exception thrown for invalid social security numbers.
     */
    class ValidationException extends RuntimeException {
        /**
         * This exception is unchecked, so the throws clauses only document it and callers need not
         * catch it.
         */
        public ValidationException(String s) {
            super(s);
        }
        /**
         * Keeps the underlying parse failure as the cause.
         */
        public ValidationException(String s, RuntimeException e) {
            super(s, e);
        }
    }
}
