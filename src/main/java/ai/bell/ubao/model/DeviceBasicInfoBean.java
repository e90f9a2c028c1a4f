/*
 * Response carrying a device-info list, an error code and a message; the error code starts at 0,
 * not -1.
 */
package ai.bell.ubao.model;

import java.util.List;

/**
 * 返回设备基本信息
 *
 */
public class DeviceBasicInfoBean {
    /**
     * 返回设备基本信息 err
     */
    private int errorCode;
    /**
     * 返回设备基本信息 list
     */
    private List<DeviceBasicInfo> result;

    private String message;

    /**
     * The accessor names err and list differ from the fields errorCode and result, which
     * field-based mapping would read.
     */
    public int getErr() {
        return errorCode;
    }

    public void setErr(int err) {
        this.errorCode = err;
    }

    public List<DeviceBasicInfo> getList() {
        return result;
    }

    public void setList(List<DeviceBasicInfo> list) {
        this.result = list;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
