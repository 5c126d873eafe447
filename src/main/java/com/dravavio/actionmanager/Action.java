/*
 * Base class for actions that ActionManager discovers, initialises on first use and sends commands
 * to through onEvent.
 */
package com.dravavio.actionmanager;

public abstract class Action {


    public Action() {

    }


    public abstract String[] getAbility();
    public abstract void init();

    public abstract String getName();


    public abstract Object  onEvent(String eventName, Object content, String requestId);


}
