/*
 * Submits the collected form values and records the outcome. hello() builds an instruction with
 * empty displayed content and no rendering, carrying a POST NetAction to the step's submit URL
 * with params as its data. excute() then sets isSuccesss from the reply's istrue().
 */
package com.rentedex.speech.capacityengine.controller.comondnode;

import com.rentedex.speech.capacityengine.model.bean.Synergy;
import com.rentedex.speech.model.bean.ReciveFormController;

import java.util.Map;

/**
 * 描述：表单提交的处理
 */

public class SubmitCommondNode extends CommondNode {

    public SubmitCommondNode(Synergy curScene, Synergy.StepsBean curStep, Map<String, Object> params) {
        super(curScene, curStep, params);
    }

    @Override
    protected ReciveFormController hello() {
        // A null step word is replaced by an empty string, so the instruction always gets a
        // non-null text.
        ReciveFormController nextInstruct = new ReciveFormController(false, curStep.getType(), curStep.getWord() == null ? "" : curStep.getWord(), true);
        nextInstruct.setContent("");
        nextInstruct.setNeedRender(false);
        nextInstruct.setNetAction(new ReciveFormController.NetAction(curStep.getSubmitUrl(), "POST", params));
        return nextInstruct;
    }

    @Override
    protected ReciveFormController excute(ReciveFormController input) {
        // Both branches assign isSuccesss, so a false reply resets an earlier true back to false.
        if (input.istrue()) {
            isSuccesss = true;
        } else {
            isSuccesss = false;
        }
        return null;
    }
}
