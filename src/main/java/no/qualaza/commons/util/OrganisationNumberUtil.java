package no.qualaza.commons.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** See {@link #validate(String)} (java.lang.String)}. */
public final class OrganisationNumberUtil {

  private static final Logger LOG = LoggerFactory.getLogger(OrganisationNumberUtil.class);

  /**
   * Applied in order to the first eight digits; the ninth digit is the check digit.
   */
  private static final int[] WEIGHTS = {3, 2, 7, 6, 5, 4, 3, 2};
  private static final int CHECKSUM_DIGIT_IDX = 8;
  private static final int NUMBER_LENGTH = 9;

  private OrganisationNumberUtil() {

  }

  /**
   * Norsk algoritme for validering av organisasjonsnummer.
   *
   * @param orgNumber the organisation number to validate
   * @return {@code true} if the organisation number is valid
   */
  @SuppressWarnings({"squid:MethodCyclomaticComplexity", "squid:S3776"})
  // MisplacedNullCheck: orgnr != null is checked in conditional statement before using it!
  public static boolean validate(final String orgNumber) {

    LOG.debug("Validating organisation number '{}'.", orgNumber);
    boolean isValid = false;

    // null or any trimmed length other than 9 gives false. Surrounding whitespace is ignored.
    if (orgNumber != null && orgNumber.trim().length() == NUMBER_LENGTH) {

      final String orgnr = orgNumber.trim();

      // Uses the default locale through NumberUtil.isNumber.
      if (!NumberUtil.isNumber(orgnr)) {
        return false;
      }

      int weighedSum = 0;
      // Example: "12345678" gives 3+4+21+24+25+24+21+16 = 138.
      for (int i = 0; i < CHECKSUM_DIGIT_IDX; i++) {
        weighedSum += WEIGHTS[i] * Character.getNumericValue(orgnr.charAt(i));
      }

      int checksum = weighedSum % 11;
      // 138 % 11 = 6, so the check digit is 11 - 6 = 5 and "123456785" is valid. A remainder of 1
      // asks for 10, which no single digit matches, so such numbers always fail.
      checksum = (checksum == 0)
          ? 0
          : 11 - checksum;

      isValid = Character.getNumericValue(orgnr.charAt(CHECKSUM_DIGIT_IDX)) == checksum;

      if (isValid) {
        LOG.debug("Number '{}' is valid.", orgnr);
      }
    }

    return isValid;
  }

}
