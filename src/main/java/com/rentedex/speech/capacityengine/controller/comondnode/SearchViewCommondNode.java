/*
 * Builds the reply for a step that shows search results, reading the result list that params holds
 * under "SEARCHEVIEW_DATA" and choosing the bean type from the step type. hello() starts from the
 * base class's instruction and then replaces its spoken text, displayed content, render flag and
 * data. excute() marks the node as succeeded for whatever input it gets and returns null.
 */
package com.rentedex.speech.capacityengine.controller.comondnode;

import com.rentedex.speech.capacityengine.controller.EngineToDo;
import com.rentedex.speech.capacityengine.model.bean.Synergy;
import com.rentedex.speech.model.bean.BulData;
import com.rentedex.speech.model.bean.ColPendingAndDone;
import com.rentedex.speech.model.bean.DocResource;
import com.rentedex.speech.model.bean.ReciveFormController;

import java.util.List;
import java.util.Map;

public class SearchViewCommondNode extends CommondNode {

    public SearchViewCommondNode(Synergy curScene, Synergy.StepsBean curStep, Map<String, Object> params) {
        super(curScene, curStep, params);
    }

    @Override
    protected ReciveFormController hello() {
        ReciveFormController nextInstruct = super.hello();
        if (curStep.getType().equals(EngineToDo.SEARCHCOLVIEW)) {
            List<ColPendingAndDone> colList = (List<ColPendingAndDone>) params.get("SEARCHEVIEW_DATA");
            // A step word starting with "$" has every item's subject read aloud, each followed by
            // ";\n", so subjects A and B give "A;\nB;\n". The displayed content becomes the fixed
            // marker "####".
            if (curStep.getWord().startsWith("$")) {
                String readWord = "";
                for (ColPendingAndDone col : colList) {
                    readWord += col.getSubject() + ";\n";
                }
                nextInstruct.setNeedContent(readWord);
                nextInstruct.setContent("####");
                nextInstruct.setNeedRender(true);
                nextInstruct.setData(colList);
            } else if (colList != null && colList.size() > 0) {
                // The count read aloud is the first item's getTotal(), not colList.size(), so a
                // list of 10 items whose first item reports 37 yields "found 37".
                nextInstruct.setContent("好的，已为您找到" + colList.get(0).getTotal() + "个相关协同。");
                nextInstruct.setNeedContent("好的，已为您找到" + colList.get(0).getTotal() + "个相关协同。");
                nextInstruct.setNeedRender(true);
                nextInstruct.setData(colList);
            }
        } else if (curStep.getType().equals(EngineToDo.SEARCHDOCVIEW)) {
            List<DocResource> docList = (List<DocResource>) params.get("SEARCHEVIEW_DATA");
            if (curStep.getWord().startsWith("$")) {
                String readWord = "";
                // The document list is read aloud by each item's getFr_name(), in the same
                // "name;\n" form.
                for (DocResource doc : docList) {
                    readWord += doc.getFr_name() + ";\n";
                }
                nextInstruct.setNeedContent(readWord);
                nextInstruct.setContent("####");
                nextInstruct.setNeedRender(true);
                nextInstruct.setData(docList);
            } else if (docList != null && docList.size() > 0) {
                nextInstruct.setContent("好的，已为您找到" + docList.get(0).getTotal() + "个相关文档。");
                nextInstruct.setNeedContent("好的，已为您找到" + docList.get(0).getTotal() + "个相关文档。");
                nextInstruct.setNeedRender(true);
                nextInstruct.setData(docList);
            }
        } else if (curStep.getType().equals(EngineToDo.SEARCHBULVIEW)) {
            List<BulData> bulList = (List<BulData>) params.get("SEARCHEVIEW_DATA");
            if (curStep.getWord().startsWith("$")) {
                String readWord = "";
                for (BulData bul : bulList) {
                    readWord += bul.getTitle() + ";\n";
                }
                nextInstruct.setNeedContent(readWord);
                nextInstruct.setContent("####");
                nextInstruct.setNeedRender(true);
                nextInstruct.setData(bulList);
            } else if (bulList != null && bulList.size() > 0) {
                // For bulletins the count comes from the first item's getCount() rather than
                // getTotal().
                nextInstruct.setContent("好的，已为您找到" + bulList.get(0).getCount() + "个相关公告。");
                nextInstruct.setNeedContent("好的，已为您找到" + bulList.get(0).getCount() + "个相关公告。");
                nextInstruct.setNeedRender(true);
                nextInstruct.setData(bulList);
            }
        } else {
            // For any other step type only missing data changes the reply, to a "no data found"
            // message; present data keeps the base instruction.
            Object findDocList = params.get("SEARCHEVIEW_DATA");
            if (findDocList == null) {
                nextInstruct.setContent("没有找到数据！");
            }
        }
        return nextInstruct;
    }

    @Override
    protected ReciveFormController excute(ReciveFormController input) {
        isSuccesss = true;
        return null;
    }
}
