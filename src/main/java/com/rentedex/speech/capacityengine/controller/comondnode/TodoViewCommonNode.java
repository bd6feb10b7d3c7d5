package com.rentedex.speech.capacityengine.controller.comondnode;

import com.rentedex.speech.capacityengine.controller.EngineToDo;
import com.rentedex.speech.capacityengine.model.bean.Synergy;
import com.rentedex.speech.model.bean.ReciveFormController;
import com.rentedex.speech.model.bean.Schedule;

import java.util.List;
import java.util.Map;

/**
 * 描述：关于“待办任务”模块的view步骤处理
 */

public class TodoViewCommonNode extends CommondNode {

    public TodoViewCommonNode(Synergy curScene, Synergy.StepsBean curStep, Map<String, Object> params) {
        super(curScene, curStep, params);
        TAG = "TodoViewCommonNode";
    }

    @Override
    protected ReciveFormController hello() {
        ReciveFormController nextInstruct = super.hello();
        String wordByKey = nextInstruct.getContent();
        List<Schedule> colAndEdocs = ((List<Schedule>) params.get(EngineToDo.TODOVIEW));
        // The entry is removed once it has been read, so a second hello() on the same params would
        // find no list.
        params.remove(EngineToDo.TODOVIEW);
        String readWord = "";
        int i = 1;
        boolean needSeq = false;
        // Numbering is added only for two or more items: titles A and B read "1、A;\n2、B;\n", while
        // a single title A reads "A;\n".
        if (colAndEdocs.size() > 1) {
            needSeq = true;
        }
        for (Schedule colAndEdoc : colAndEdocs) {
            readWord += (needSeq ? (i++) + "、" : "") + colAndEdoc.getTitle() + ";\n";
        }
        nextInstruct.setData(colAndEdocs);
        // The displayed content keeps only the base prompt; the titles go into the spoken text
        // only.
        nextInstruct.setContent(wordByKey);
        // The spoken text is the base prompt, then the title list, then a closing phrase meaning
        // "that's all".
        nextInstruct.setNeedContent(wordByKey + readWord + ",好了就这些。");
        return nextInstruct;
    }

    @Override
    protected ReciveFormController excute(ReciveFormController input) {
        return null;
    }
}
