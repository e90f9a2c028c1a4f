/*
 * Stand-in for the maker's voice row (com.unisound.unikar.karlibrary.model.PronListTestBean), which
 * is not served: the id and name of one voice as the voice list shows it.
 */
package com.unisound.unikar.karlibrary.model;

public class PronListTestBean {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
