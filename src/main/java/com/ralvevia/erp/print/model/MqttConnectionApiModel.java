/*
 * Mutable bean grouping a client id, a server and a user name/password pair. Every field starts
 * null until its setter runs, and nothing checks or reformats the values.
 */
package com.ralvevia.erp.print.model;

public class MqttConnectionApiModel {

    private String clientId;

    private String server;

    private String userName;

    /**
     * Kept as a plain String and returned unchanged by getPassword.
     */
    private String password;

    public String getClientId() {
        return clientId;
    }

    public String getServer() {
        return server;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void setClientId(final String clientId) {
        this.clientId = clientId;
    }

    public void setServer(final String server) {
        this.server = server;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public void setPassword(final String password) {
        this.password = password;
    }
}
