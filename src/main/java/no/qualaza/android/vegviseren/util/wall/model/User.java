/*
 * Immutable contact details of a license holder. It is built either directly or from the user
 * claims in a JWT, and it can be converted into the login client's UserDetails model.
 */
package no.qualaza.android.vegviseren.util.wall.model;

import no.qualaza.commons.security.jwt.Jwt;
import no.qualaza.wall.client.model.login.UserDetails;

public class User {

    private final String name;
    private final String company;
    private final String emailAddress;
    private final String phoneNumber;

    public User(String name, String company, String emailAddress, String phoneNumber) {
        this.name = name;
        this.company = company;
        this.emailAddress = emailAddress;
        this.phoneNumber = phoneNumber;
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

    /**
     * Reads four string claims, and any claim the token lacks becomes an empty string, so a User
     * built here never holds null fields. The locals are read in name, email, company, phone order
     * but passed in the constructor's name, company, email, phone order.
     */
    public static User from(Jwt jwt) {
        final String name = jwt.getStringClaim("tiam_user_name").orElse("");
        final String email = jwt.getStringClaim("tiam_user_email").orElse("");
        final String company = jwt.getStringClaim("tiam_user_company").orElse("");
        final String phone = jwt.getStringClaim("tiam_user_phone").orElse("");
        return new User(name, company, email, phone);
    }

    /**
     * Passes the fields in the same order this class's constructor takes them.
     */
    public UserDetails asDetails() {
        return new UserDetails(name, company, emailAddress, phoneNumber);
    }

    @Override
    public String toString() {
        return "User{" +
                "name='" + name + '\'' +
                ", company='" + company + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                '}';
    }
}
