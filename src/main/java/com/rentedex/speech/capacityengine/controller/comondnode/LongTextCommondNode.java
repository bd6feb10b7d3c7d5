/*
 * Captures free spoken text for one scene step. A reply is stored in params under the step's key
 * and marks the step successful, while a timeout ends the step through iDontKnowAndEnd.
 */
package com.rentedex.speech.capacityengine.controller.comondnode;

import com.rentedex.speech.capacityengine.controller.EngineToDo;
import com.rentedex.speech.capacityengine.model.bean.Synergy;
import com.rentedex.speech.model.bean.ReciveFormController;

import java.util.Map;

/**
 * 长文本指令节点
 * */
public class LongTextCommondNode extends CommondNode{

    public LongTextCommondNode(Synergy curScene, Synergy.StepsBean curStep, Map<String, Object> params) {
        super(curScene, curStep, params);
    }

    @Override
    protected ReciveFormController excute(ReciveFormController say) {
        ReciveFormController contorller = null;
        // Null content means the recognizer timed out. On success the returned controller stays
        // null.
        if(say.getContent()==null){
            //长文本命令超时
            contorller = iDontKnowAndEnd(EngineToDo.LONGTEXT,false);
        }else{
            //长文本命令成功
            isSuccesss = true;
            params.put(curStep.getKey(),say.getContent());
        }
        return contorller;
    }

}
