/*
 * Immutable pair of the username and password given at login; both are final and set only by the
 * constructor, without checks.
 */
package com.allalin.twixlreader.shared.model;

/**
 * The credentials a reviewer logs in with.
 */
public class TWXUser {

    private final String username;
    private final String password;

    public TWXUser(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

}
