/*
 * Stand-in for the push library's listener, which is not served.
 */
package com.unisound.lib.push.intf;

import com.unisound.unikar.karlibrary.iot.IotMessageEnum;

public interface IpushListener {
    void onChannelConnected();

    void onChannelDisConnected(String reason);

    void onReceivedMsg(IotMessageEnum iotMessageEnum, Object obj, String msg);
}
