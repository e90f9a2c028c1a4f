/*
 * Stand-in for the maker's tag-type enum (com.unisound.unikar.karlibrary.model.AlbumTagEnum), which
 * is not served. The names are the tag types the cloud stand-in keeps in its catalogue
 * (stubs/server/cloud/story-data.json) and that getTagList is asked for.
 */
package com.unisound.unikar.karlibrary.model;

public enum AlbumTagEnum {
    BANNER("banner"),
    CATEGORY("category"),
    SUBCATEGORY("subcategory");

    private final String name;

    AlbumTagEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
