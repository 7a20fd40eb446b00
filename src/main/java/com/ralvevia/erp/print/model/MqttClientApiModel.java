/*
 * Mutable bean holding one id string, which stays null until set.
 */
package com.ralvevia.erp.print.model;

public class MqttClientApiModel {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }
}
