/*
 * Takes the user's spoken text for a form step and stores it in params under the step's key. For
 * the "subject" key it first checks for empty input and limits the title to maxLength characters,
 * asking again when the limit is exceeded.
 */
package com.rentedex.speech.capacityengine.controller.comondnode;

import com.rentedex.speech.capacityengine.controller.EngineToDo;
import com.rentedex.speech.capacityengine.model.bean.Synergy;
import com.rentedex.speech.model.bean.ReciveFormController;

import java.util.Map;

/**
 * 描述：用于处理接到协同/公告标题的语音
 */

public class ShortTextCommondNode extends CommondNode {

    //进行标题字数判断
    private int maxLength = 85;

    public ShortTextCommondNode(Synergy curSence, Synergy.StepsBean curStep, Map<String, Object> params) {
        super(curSence, curStep, params);
    }

    @Override
    protected ReciveFormController excute(ReciveFormController peopleSay) {
        // Only the "subject" key is length-checked; any other key goes straight to storing the
        // text.
        if ("subject".equals(curStep.getKey())) {   //进行标题字数判断
            if (peopleSay == null || peopleSay.getContent() == null) {
                return iDontKnowAndEnd(EngineToDo.SHORTTEXT, true);
            }

            //标题超过最大字数，继续循环录入
            if (peopleSay.getContent().length() > maxLength) {
                String word = "对不起，您录入的标题已超出" + maxLength + "字，请重新录入。";
                ReciveFormController controller = new ReciveFormController(false, EngineToDo.SHORTTEXT, word, true);
                // Before the re-prompt, the grammar is set back to SHORTTEXT and repartCount is
                // reset to 0, and the reply is marked to be read aloud.
                setCurrentSpeechGrammer(EngineToDo.SHORTTEXT);
                repartCount = 0;
                controller.setNeedRead(true);
                return controller;
            }
        }
        isSuccesss = true;
        // Storing under the step key, for example "subject", puts the text in the shared params
        // map that later nodes read.
        params.put(curStep.getKey(), peopleSay.getContent());
        return null;
    }
}
