/*
 * Serializes a LoginRequest into a Gson JSON object, which GsonWrapper.writeAsString turns into
 * text. The client and credential sections are chosen by the runtime type of the request's client
 * and credential, and each carries a type field. The application and registration sections are
 * added only when the request has them.
 */
package no.qualaza.wall.client.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import no.qualaza.wall.client.model.login.Application;
import no.qualaza.wall.client.model.login.BasicCredential;
import no.qualaza.wall.client.model.login.BrowserClient;
import no.qualaza.wall.client.model.login.Credential;
import no.qualaza.wall.client.model.login.DeviceClient;
import no.qualaza.wall.client.model.login.KeyCredential;
import no.qualaza.wall.client.model.login.LoginRequest;
import no.qualaza.wall.client.model.login.TokenCredential;
import no.qualaza.wall.client.model.login.UserClient;
import no.qualaza.wall.client.model.login.UserDetails;
import no.qualaza.wall.client.security.RequestBuilder;

public class GSonRequestBuilder implements RequestBuilder {

    @Override
    public String build(LoginRequest loginRequest) {
        final JsonObject root = new JsonObject();

        // The application block is written only when getApp yields a value; otherwise the key is
        // absent from the output.
        loginRequest.getApp().ifPresent((Application app) -> {
            final JsonObject appJson = new JsonObject();
            appJson.add("name", new JsonPrimitive(app.getName()));
            appJson.add("version", new JsonPrimitive(app.getVersion()));
            appJson.add("build", new JsonPrimitive(app.getBuild()));
            root.add("application", appJson);
        });

        // A DeviceClient gives type device plus OS name and version, manufacturer, model and guid;
        // a BrowserClient gives type browser and user_agent.
        UserClient client = loginRequest.getClient();
        final JsonObject clientJson = new JsonObject();
        if (client instanceof DeviceClient) {
            clientJson.add("type", new JsonPrimitive("device"));
            DeviceClient deviceClient = (DeviceClient) client;
            clientJson.add("os_name", new JsonPrimitive(deviceClient.getPlatform().getPrettyName()));
            clientJson.add("os_version", new JsonPrimitive(deviceClient.getOperatingSystemVersion()));
            clientJson.add("manufacturer", new JsonPrimitive(deviceClient.getManufacturer()));
            clientJson.add("model", new JsonPrimitive(deviceClient.getModel()));
            clientJson.add("guid", new JsonPrimitive(deviceClient.getGuid()));
        } else if (client instanceof BrowserClient) {
            clientJson.add("type", new JsonPrimitive("browser"));
            BrowserClient browserClient = (BrowserClient) client;
            clientJson.add("user_agent", new JsonPrimitive(browserClient.getUserAgent()));
        }
        // The client key is always written: a client of any other type, or null, since instanceof
        // is false for null, yields an empty object.
        root.add("client", clientJson);


        Credential credential = loginRequest.getCredential();
        final JsonObject credentials = new JsonObject();
        // For example a BasicCredential gives an object with type basic, username and password,
        // while a key or token credential gives type key or token plus that single value.
        if (credential instanceof KeyCredential) {
            credentials.add("type", new JsonPrimitive("key"));
            credentials.add("key", new JsonPrimitive(((KeyCredential) credential).getKey()));
        } else if (credential instanceof BasicCredential) {
            credentials.add("type", new JsonPrimitive("basic"));
            BasicCredential basicCredential = (BasicCredential) credential;
            credentials.add("username", new JsonPrimitive(basicCredential.getUsername()));
            credentials.add("password", new JsonPrimitive(basicCredential.getPassword()));
        } else if (credential instanceof TokenCredential) {
            credentials.add("type", new JsonPrimitive("token"));
            credentials.add("token", new JsonPrimitive(((TokenCredential) credential).getToken()));
        }
        // As with client, an unmatched or null credential still adds an empty credentials object.
        root.add("credentials", credentials);


        UserDetails userDetails = loginRequest.getUserDetails();
        // Registration details are optional and appear under reg_details only when non-null.
        if (userDetails != null) {
            final JsonObject userJson = new JsonObject();
            userJson.add("name", new JsonPrimitive(userDetails.getName()));
            userJson.add("email", new JsonPrimitive(userDetails.getEmailAddress()));
            userJson.add("company", new JsonPrimitive(userDetails.getCompany()));
            userJson.add("phone", new JsonPrimitive(userDetails.getPhoneNumber()));
            root.add("reg_details", userJson);
        }

        return GsonWrapper.writeAsString(root);
    }
}
