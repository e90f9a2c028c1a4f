/*
 * Callbacks signalling the end of four connection steps; only step two carries a value, an SSID.
 */
package ai.bell.ubao.interfaces;

public interface IConnectNetworkListener {

    public void stepOneEnd();

    public void stepTwoEnd(String ssid);

    public void stepThreeEnd();

    public void stepFourEnd();
}
