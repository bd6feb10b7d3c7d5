/*
 * Parses a spoken query such as "查找<name>发给我的待办协同" into a user name and a pending/done flag in
 * params. hello appends an example to the inherited greeting and keeps the plain greeting as the
 * text to speak.
 */
package com.rentedex.speech.capacityengine.controller.comondnode;

import com.rentedex.speech.capacityengine.model.bean.Synergy;
import com.rentedex.speech.model.bean.ReciveFormController;

import java.util.Map;

public class MultQueryCommondNode extends CommondNode {


    public MultQueryCommondNode(Synergy curScene, Synergy.StepsBean curStep, Map<String, Object> params) {
        super(curScene, curStep, params);
        TAG = "MultQueryCommondNode";
    }

    @Override
    protected ReciveFormController hello() {
        ReciveFormController next = super.hello();
        next.setNeedContent(next.getContent());
        next.setContent(next.getContent() + "例如：“##查找李四发给我的待办协同##”。");
        return next;
    }

    @Override
    protected ReciveFormController excute(ReciveFormController input) {

        ReciveFormController peopleSay = null;
        String queryCmd = input.getContent();
        if (queryCmd != null && !"".equals(queryCmd)) {
            // Only the first recognition alternative is parsed.
            if (queryCmd.split("\n").length > 1) {
                queryCmd = queryCmd.split("\n")[0];
            }
            queryCmd = queryCmd.trim().replace("查找", "");
            String colType = "";
            // The type must be the suffix. Otherwise colType stays empty and the query is
            // rejected.
            if (queryCmd.endsWith("待办协同")) {
                colType = "待办协同";
            } else if (queryCmd.endsWith("已办协同")) {
                colType = "已办协同";
            }

            // Example: "查找李四发给我的待办协同" leaves "李四" with colType 待办协同.
            String userName = queryCmd.replace(colType, "").replace("发给我的", "").trim();
            if (colType.equals("") || userName.equals("")) {
                peopleSay = iDontKnowAndEnd(curStep.getType(), true);
            } else {
                isSuccesss = true;
                params.put("USER_NAME", userName);
                // True means 待办协同 and false means 已办协同. On success the method returns null.
                params.put("QUERY_COL_TYPE", colType.equals("待办协同"));
            }
        } else {
            peopleSay = iDontKnowAndEnd(curStep.getType(), true);
        }
        return peopleSay;
    }
}
