/*
 * Holds a chosen story's fID, album and subfolder.
 */
package ai.bell.ubao.model;

public class SelectStoryData {
    private long fID;
    private String album;
    private String subfolder;

    /**
     * The accessors keep the field's casing, giving getfID and setfID; fID defaults to 0.
     */
    public long getfID() {
        return fID;
    }

    public void setfID(long fID) {
        this.fID = fID;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getSubfolder() {
        return subfolder;
    }

    public void setSubfolder(String subfolder) {
        this.subfolder = subfolder;
    }
}
