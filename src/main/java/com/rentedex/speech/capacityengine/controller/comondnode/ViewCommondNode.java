/*
 * Requests a view page from the step's submit URL with a GET NetAction carrying params, with empty
 * displayed content and no rendering. excute() sets isSuccesss to true only when the reply's
 * isnext() is true; otherwise it leaves the flag as it was.
 */
package com.rentedex.speech.capacityengine.controller.comondnode;

import com.rentedex.speech.capacityengine.model.bean.Synergy;
import com.rentedex.speech.model.bean.ReciveFormController;

import java.util.Map;

/**
 * 主要用于处理待办、已办这种纯view的节点提交
 */

public class ViewCommondNode extends CommondNode {

    public ViewCommondNode(Synergy curScene, Synergy.StepsBean curStep, Map<String, Object> params) {
        super(curScene, curStep, params);
    }

    @Override
    protected ReciveFormController hello() {
        // A null step word becomes an empty string before the instruction is built.
        ReciveFormController nextInstruct = new ReciveFormController(false, curStep.getType(), curStep.getWord() == null ? "" : curStep.getWord(), true);
        nextInstruct.setContent("");
        nextInstruct.setNeedRender(false);
        nextInstruct.setNetAction(new ReciveFormController.NetAction(curStep.getSubmitUrl(), "GET", params));
        return nextInstruct;
    }

    @Override
    protected ReciveFormController excute(ReciveFormController input) {
        // A reply whose isnext() is false does not clear an earlier success.
        if (input.isnext()) {
            isSuccesss = true;
        }
        return null;
    }
}
