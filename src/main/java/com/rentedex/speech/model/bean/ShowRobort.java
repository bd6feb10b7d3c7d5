/*
 * Lazily created single instance that holds one ShowRobortInterface callback. getShowRobort is
 * synchronized so concurrent first calls create only one object, and the private constructor keeps
 * other classes from calling new.
 */
package com.rentedex.speech.model.bean;

import com.rentedex.speech.model.myinterface.ShowRobortInterface;

public class ShowRobort {

    public static ShowRobort showRobort;
    ShowRobortInterface showRobortInterface;

    public ShowRobortInterface getShowRobortInterface() {
        return showRobortInterface;
    }

    public void setShowRobortInterface(ShowRobortInterface showRobortInterface) {
        this.showRobortInterface = showRobortInterface;
    }

    public static synchronized ShowRobort getShowRobort() {

        if (showRobort == null) {
            showRobort = new ShowRobort();
        }

        return showRobort;
    }

    private ShowRobort() {

    }


}
