/*
 * Stores a path and an ordered list of raw parameters. Only getQuery turns them into text, and it
 * fills in the user at that point. For example, new
 * CommandBuilder("/a").addUser().addZoneId(3).getQuery("x y") has the path "a" and the query
 * "user=x+y&zoneId=3".
 */
package com.galterel.heating.data.helper;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the path and the parameters of one server command. Every add method returns the
 * builder itself, so calls can be chained. The connection renders the query with getQuery once it
 * knows the user.
 */
public class CommandBuilder {

    private final String path;
    /**
     * Name and value pairs in the order added. A null value stands for the user parameter, which
     * is filled in by getQuery.
     */
    private final List<String[]> parameters = new ArrayList<String[]>();

    /**
     * A leading "/" is dropped, so the path joins the base URL with exactly one "/".
     */
    public CommandBuilder(String path) {
        // Only one slash is removed, so "//a" becomes "/a".
        this.path = path.startsWith("/") ? path.substring(1) : path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Adds "user", URL-encoded from the user given to getQuery.
     */
    public CommandBuilder addUser() {
        parameters.add(new String[]{"user", null});
        return this;
    }

    /**
     * Adds "apartmentId" with an empty value.
     */
    public CommandBuilder addEmptyApartment() {
        parameters.add(new String[]{"apartmentId", ""});
        return this;
    }

    public CommandBuilder addZoneId(int zoneId) {
        parameters.add(new String[]{"zoneId", String.valueOf(zoneId)});
        return this;
    }

    /**
     * The value is sent as it is, without encoding.
     */
    public CommandBuilder addParameter(String name, String value) {
        parameters.add(new String[]{name, value});
        return this;
    }

    /**
     * The value is sent as String.valueOf(value), without encoding.
     */
    public CommandBuilder addParameter(String name, Object value) {
        // A null value is sent as the text "null".
        parameters.add(new String[]{name, String.valueOf(value)});
        return this;
    }

    /**
     * The value is URL-encoded (UTF-8).
     */
    public CommandBuilder addParameterEncoded(String name, String value) {
        // The value is encoded when it is added; getQuery does not encode it again.
        parameters.add(new String[]{name, EncodingHelper.getEncodedString(value)});
        return this;
    }

    /**
     * Renders the parameters as "name=value" pairs joined by "&", in the order added. A null user
     * is sent as an empty value.
     */
    public String getQuery(String user) {
        StringBuilder query = new StringBuilder();
        for (String[] parameter : parameters) {
            // A '&' goes before every pair except the first, so the query never starts or ends
            // with '&'. With no parameters, the query is "".
            if (query.length() > 0) {
                query.append('&');
            }
            // The user is encoded on every render, so one builder can be rendered for different
            // users.
            String value = parameter[1] != null ? parameter[1]
                    : EncodingHelper.getEncodedString(Strings.nullToEmpty(user));
            query.append(parameter[0]).append('=').append(value);
        }
        return query.toString();
    }
}
