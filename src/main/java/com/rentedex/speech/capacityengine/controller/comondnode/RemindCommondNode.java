/*
 * Shows the step's inherited prompt and marks the step done on any input, without acting on it.
 */
package com.rentedex.speech.capacityengine.controller.comondnode;

import com.rentedex.speech.capacityengine.model.bean.Synergy;
import com.rentedex.speech.model.bean.ReciveFormController;

import java.util.Map;

/**
 * 提示步骤，只需要输出提示语，不需要完成动作
 */

public class RemindCommondNode extends CommondNode{
    public RemindCommondNode(Synergy curScene, Synergy.StepsBean curStep, Map<String, Object> params) {
        super(curScene, curStep, params);
    }

    @Override
    protected ReciveFormController excute(ReciveFormController input) {
        // Success is set without reading the input.
        isSuccesss = true;
        return null;
    }

}
