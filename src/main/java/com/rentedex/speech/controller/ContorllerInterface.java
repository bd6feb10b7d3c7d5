/*
 * Contract for a handler that acts on one received ReciveFormController command.
 */
package com.rentedex.speech.controller;

import com.rentedex.speech.model.bean.ReciveFormController;

public interface ContorllerInterface {
    /**
     * 处理接收到的指令
     */
    void needDo(ReciveFormController command);
}
