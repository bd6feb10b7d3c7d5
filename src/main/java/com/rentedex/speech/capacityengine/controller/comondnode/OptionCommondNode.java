/*
 * Routes a step by matching the trimmed utterance exactly against the step's option keys. A match
 * records the option's target step index, which getNextStep then resolves from the scene's step
 * map. With no match, the user is re-prompted with the ##command## phrases found in the step's
 * prompt. If the prompt has none, the step ends through iDontKnowAndEnd, which keeps the scene
 * open when its command ID is 1.
 */
package com.rentedex.speech.capacityengine.controller.comondnode;

import android.util.Log;

import com.rentedex.speech.capacityengine.controller.EngineToDo;
import com.rentedex.speech.capacityengine.model.bean.Synergy;
import com.rentedex.speech.model.bean.ReciveFormController;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OptionCommondNode extends CommondNode {

    /**
     * The value -1 means no option has matched yet, and getNextStep then returns null.
     */
    private int nextStepIndex = -1;

    public OptionCommondNode(Synergy curScene, Synergy.StepsBean curStep, Map<String, Object> params) {
        super(curScene, curStep, params);
        TAG = "OptionCommondNode";
    }

    @Override
    protected ReciveFormController excute(ReciveFormController peopleSay) {
        try {
            List<Synergy.StepsBean.OptionStepsBean> options = curStep.getOptionSteps();
            boolean hasOption = false;
            for (Synergy.StepsBean.OptionStepsBean option : options) {
                if (peopleSay.getContent() != null && option.getOptionKey().equals(peopleSay.getContent().trim())) {
                    // The index is kept as an int and turned back into a string key in
                    // getNextStep. A non-numeric index is caught below.
                    nextStepIndex = Integer.parseInt(option.getStepIndex());
                    repartCount = 0;
                    hasOption = true;
                    break;
                }
            }
            if (!hasOption) {
                String cmd = curStep.getWord();
                if (cmd != null && !cmd.equals("")) {
                    // 提取提示语中所有 ##命令## 作为可选命令
                    String pattern = "##.*?##";

                    Pattern p = Pattern.compile(pattern);
                    Matcher m = p.matcher(cmd);
                    String word = "很抱歉，我没听明白，您可以命令";
                    // Example: a prompt "说##确认##或##取消##" builds "…命令##确认##、##取消##", and the last
                    // "、" then becomes "或". With a single command there is no "、" left, so the
                    // text is unchanged.
                    while (m.find()) {
                        String e = m.group(0);
                        word += e + "、";
                    }
                    if (word.endsWith("、")) {
                        word = word.substring(0, word.length() - 1);
                    }
                    int index = word.lastIndexOf("、");
                    if (index > 0) {
                        word = word.substring(0, index) + "或" + word.substring(index + 1, word.length());
                    }
                    peopleSay = new ReciveFormController(false, EngineToDo.OPTION, word + "。", true);
                    peopleSay.setNeedContent("很抱歉，我没听明白");
                    peopleSay.setDontKnow(true);
                    return peopleSay;
                } else {
                    boolean needQuit = true;
                    if (curScene.getCommondID() == 1) {
                        needQuit = false;
                    }
                    return iDontKnowAndEnd(EngineToDo.OPTION, needQuit);
                }

            }
        } catch (Exception e) {
            // Any exception, such as a null option list or a bad step index, ends the step the
            // same way as unmatched input with no command list.
            Log.e(TAG, "setmContent: ", e);
            boolean needQuit = true;
            if (curScene.getCommondID() == 1) {
                needQuit = false;
            }
            return iDontKnowAndEnd(EngineToDo.OPTION, needQuit);
        }

        // Reached only after a match, and the method returns null.
        isSuccesss = true;
        return null;
    }

    @Override
    public Synergy.StepsBean getNextStep() {
        return nextStepIndex == -1 ? null : curScene.getStepsMap().get(nextStepIndex + "");
    }
}
