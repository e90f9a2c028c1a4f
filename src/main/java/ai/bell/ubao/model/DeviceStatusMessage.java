package ai.bell.ubao.model;

/**
 * 1005/1006 设备状态推送消息，字段与 PlayerStatusBean.PlayerStatus 相同
 */
public class DeviceStatusMessage extends PlayerStatusBean.PlayerStatus {
}
