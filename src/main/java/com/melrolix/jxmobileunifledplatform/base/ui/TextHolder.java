/*
 * Holds one String fixed at construction and returned by getValue, with no setter.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

public class TextHolder {
    private String value;

    public TextHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
