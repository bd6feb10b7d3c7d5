/*
 * Emits the step's prompt text with each String-valued entry of params substituted wherever its
 * key appears, and does nothing with later input.
 */
package com.rentedex.speech.capacityengine.controller.comondnode;

import com.rentedex.speech.capacityengine.model.bean.Synergy;
import com.rentedex.speech.model.bean.ReciveFormController;

import java.util.Map;
import java.util.Set;

/**
 * 提示语步骤
 */

public class PromptCommondNode extends CommondNode{


    public PromptCommondNode(Synergy curScene, Synergy.StepsBean curStep, Map<String, Object> params) {
        super(curScene, curStep, params);
        TAG="PromptCommondNode";
    }

    /**
     * 输出提示语，并用参数值替换其中的参数名
     */
    @Override
    protected ReciveFormController hello(){
        ReciveFormController r= super.hello();
        // Without content or params there is nothing to substitute, so the inherited response is
        // returned unchanged.
        if(r.getContent()==null||params==null) {
            return r;
        }else {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                if (params.get(key) instanceof String) {
                    // Both the displayed text and the spoken text are rewritten. For example, the
                    // key SCENEWORD in a prompt becomes the utterance stored under it. Non-String
                    // values are skipped.
                    r.setContent(r.getContent().replace(key, (String) params.get(key)));
                    r.setNeedContent(r.getNeedContent().replace(key, (String) params.get(key)));
                }
            }
            return r;
        }
    }

    @Override
    protected ReciveFormController excute(ReciveFormController input) {
        return null;
    }

}
