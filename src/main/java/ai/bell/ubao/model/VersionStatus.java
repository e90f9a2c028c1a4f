/*
 * Device app version message: an id preset to 1007, ka, and the version string.
 */
package ai.bell.ubao.model;

public class VersionStatus {
    /**
     * 1007
     */
    private int id = 1007;
    /**
     * ka
     */
    private int ka;
    /**
     * 设备app版本号
     */
    private String ver;

    /**
     * Returns 1007 until a setter replaces it.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getKa() {
        return ka;
    }

    public void setKa(int ka) {
        this.ka = ka;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
