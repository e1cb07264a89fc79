package no.qualaza.wall.client.model.login;

import no.qualaza.commons.util.Require;

/**
 * Registration details of the user, sent along with a login when registering.
 */
public class UserDetails {

    /**
     * @param name N/A - must not be null
     * @param company N/A - must not be null
     * @param emailAddress N/A - must not be null
     * @param phoneNumber N/A - must not be null
     */
    public UserDetails(String name, String company, String emailAddress, String phoneNumber) {
        this.name = Require.notNull(name, "Missing name argument!");
        this.company = Require.notNull(company, "Missing company argument!");
        this.emailAddress = Require.notNull(emailAddress, "Missing email address argument!");
        this.phoneNumber = Require.notNull(phoneNumber, "Missing phone number argument!");
    }

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    private final String name;
    private final String company;
    private final String emailAddress;
    private final String phoneNumber;
}
