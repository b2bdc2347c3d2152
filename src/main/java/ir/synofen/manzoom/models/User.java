/*
 * Holds the three account fields as public values; the constructor stores them without checks, so
 * any of them may be null.
 */
package ir.synofen.manzoom.models;

/**
 * The logged-in user as SessionManager stores it.
 */
public class User {
    public String username;
    public String email;
    public String firstName;

    public User(String username, String email, String firstName) {
        this.username = username;
        this.email = email;
        this.firstName = firstName;
    }
}
