/*
 * Passes the connect outcome from SocketManager to its ConnectStep's complete: true when the
 * socket opened, false otherwise.
 */
package com.dravavio.uvoiceasraction;

public class ConnectCallback implements SocketManager.Callback<Boolean> {

    //属性
    public final ConnectStep connectStep;

    public ConnectCallback(ConnectStep connectStep) {
        this.connectStep = connectStep;
    }

    //回调执行方法
    @Override
    public void accept(Boolean connected) {
        connectStep.complete(connected);
    }
}
