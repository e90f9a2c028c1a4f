/*
 * Mutable pair of dial code and region name, both plain strings with getters and setters and no
 * validation.
 */
package ai.bell.ubao.model;

/**
 * 手机号的国家或地区区号
 */
public class ZoneDescriptionModel {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
