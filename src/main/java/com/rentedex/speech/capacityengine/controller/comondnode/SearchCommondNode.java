/*
 * Runs a search step for documents or bulletins (SEARCHDOC, SEARCHBUL) or for SEARCHCOL. hello
 * builds a NetAction from values in the shared params, and excute checks the returned list. An
 * empty result prompts the user for a new query and sets isRequery. The next excute then parses
 * that reply and reissues the request, or ends the scene with a help message if the user repeats
 * lastSay. A non-empty result is stored under "SEARCHEVIEW_DATA".
 */
package com.rentedex.speech.capacityengine.controller.comondnode;

import com.rentedex.speech.capacityengine.controller.EngineToDo;
import com.rentedex.speech.capacityengine.model.bean.Synergy;
import com.rentedex.speech.model.bean.ColPendingAndDone;
import com.rentedex.speech.model.bean.ReciveFormController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchCommondNode extends CommondNode{
    /**
     * Incremented on each empty search result.
     */
    private Integer noDataCount = 0;
    /**
     * True after an empty result, switching excute from checking results to parsing the user's new
     * query.
     */
    private boolean isRequery = false;
    /**
     * Text of the latest query, compared against new input to detect a repeated query.
     */
    private String lastSay = "";

    public SearchCommondNode(Synergy curScene, Synergy.StepsBean curStep, Map<String,Object> params){
        super(curScene,curStep,params);
    }

    /**
     * 生成查询的网络请求指令
     *
     * @return 下一条指令
     */
    @Override
    protected ReciveFormController hello() {
        ReciveFormController nextInstruct = super.hello();
        nextInstruct.setNeedRender(false);

        Map<String, Object> queryParams = new HashMap();
        ReciveFormController.NetAction netAction;
        if (curStep.getType().equals(EngineToDo.SEARCHDOC)||curStep.getType().equals(EngineToDo.SEARCHBUL)) {
            // For documents and bulletins, the query text is read from params under the step key
            // and sent as "key".
            queryParams.put("key", (String) params.get(curStep.getKey()));
            lastSay = (String) params.get(curStep.getKey());
        } else if (curStep.getType().equals(EngineToDo.SEARCHCOL)) {
            // For SEARCHCOL, lastSay joins the user name and the QUERY_COL_TYPE value. After a
            // requery that value is a Boolean, so name "X" for pending gives "Xtrue".
            lastSay = "" + params.get("USER_NAME") + params.get("QUERY_COL_TYPE");
            queryParams.put("username", params.get("USER_NAME"));
            queryParams.put("coltype", params.get("QUERY_COL_TYPE"));
        }
        // Only the query map carries data; both strings are empty.
        netAction = new ReciveFormController.NetAction("", "", queryParams);
        nextInstruct.setNetAction(netAction);
        return nextInstruct;
    }

    /**
     * 检查查询结果, 无结果时让用户重新查询
     *
     * @param input 查询结果或用户的输入
     * @return 下一条指令, 查询成功时为null
     */
    @Override
    protected ReciveFormController excute(ReciveFormController input) {
        ReciveFormController nextInstruct;

        if (isRequery) {
            // Input equal to the non-empty lastSay counts as a repeat and goes to the closing help
            // message below.
            if (lastSay.equals("") || !lastSay.equals(input.getContent())) {
                if (curStep.getType().equals(EngineToDo.SEARCHCOL)) {
                    String queryCmd = input.getContent();
                    if (queryCmd != null && !"".equals(queryCmd)) {
                        //输入可能包含多行, 只取第一行
                        if (queryCmd.split("\n").length > 1) {
                            queryCmd = queryCmd.split("\n")[0];
                        }
                        //获得协同类型
                        queryCmd = queryCmd.trim().replace("查找","");
                        String colType;
                        colType = queryCmd.endsWith("待办协同") ? "待办协同" : (queryCmd.endsWith("已办协同") ? "已办协同" : "");
                        String userName = queryCmd.replace(colType, "").replace("发给我的","").trim();
                        // A missing type or name re-prompts under the MULTQUERY grammar.
                        if ("".equals(colType) || "".equals(userName)) {
                            setCurrentSpeechGrammer(EngineToDo.MULTQUERY);
                            nextInstruct = iDontKnowAndEnd(EngineToDo.MULTQUERY, true);
                        } else {
                            params.put("USER_NAME", userName);
                            // Stored as a Boolean: true for "待办协同", false for "已办协同".
                            params.put("QUERY_COL_TYPE", colType.equals("待办协同"));
                            String content = "" + userName + params.get("QUERY_COL_TYPE");
                            // content is built the same way as lastSay, so the same name and type
                            // means the user repeated a failed query.
                            if (lastSay.equals("") || !lastSay.equals(content)) {
                                lastSay = "" + userName + params.get("QUERY_COL_TYPE");
                                isRequery = false;
                                // Clearing isRequery before calling hello lets it rebuild the
                                // NetAction from the new params, and the next excute checks the
                                // result again.
                                nextInstruct = hello();
                            } else {
                                nextInstruct = super.hello();
                                nextInstruct.setContent("不好意思，我还是没能找到。我可以为您做以下事情：\n" +
                                        "<br/><b><font size=6>&nbsp;&nbsp;&nbsp;发起协同<br/>" +
                                        "&nbsp;&nbsp;&nbsp;查看今日安排<br/>" +
                                        "&nbsp;&nbsp;&nbsp;查找 “张三”<br/>" +
                                        "&nbsp;&nbsp;&nbsp;打电话给 “张三”<br/>" +
                                        "&nbsp;&nbsp;&nbsp;发短信给 “张三”<br/>" +
                                        "&nbsp;&nbsp;&nbsp;查文档 | 查公告 | 查协同</font></b>");
                                nextInstruct.setNeedContent("不好意思，我还是没能找到。");
                                // Ends the scene after a second failure, showing the list of
                                // supported commands.
                                nextInstruct.setSecenEnd(true);
                                nextInstruct.setIntype("");
                                nextInstruct.setNeedRender(true);
                                nextInstruct.setNeedRead(true);
                            }
                        }
                    } else {
                        setCurrentSpeechGrammer(EngineToDo.MULTQUERY);
                        nextInstruct = iDontKnowAndEnd(EngineToDo.MULTQUERY, true);
                    }
                } else {
                    // For documents and bulletins, the raw reply becomes the new "key", and
                    // lastSay is updated for the next comparison.
                    nextInstruct = super.hello();
                    nextInstruct.setNeedRender(false);
                    Map<String, Object> queryParams = new HashMap();
                    String queryCmd = input.getContent();
                    if (queryCmd != null && !"".equals(queryCmd)) {
                        queryParams.put("key", queryCmd);
                        lastSay = queryCmd;
                        ReciveFormController.NetAction netAction = new ReciveFormController.NetAction("", "", queryParams);
                        nextInstruct.setNetAction(netAction);
                        isRequery = false;
                    } else {
                        // An empty reply re-prompts under the SHORTTEXT grammar.
                        setCurrentSpeechGrammer(EngineToDo.SHORTTEXT);
                        nextInstruct = iDontKnowAndEnd(EngineToDo.SHORTTEXT, true);
                    }
                }
            } else {
                // The reply matched lastSay, so the search is not retried; the scene ends with the
                // help text.
                nextInstruct = super.hello();
                nextInstruct.setContent("不好意思，我还是没能找到" + lastSay + "。我可以为您做以下事情：\n" +
                        "<br/><b><font size=6>&nbsp;&nbsp;&nbsp;发起协同<br/>" +
                        "&nbsp;&nbsp;&nbsp;查看今日安排<br/>" +
                        "&nbsp;&nbsp;&nbsp;查找 “张三”<br/>" +
                        "&nbsp;&nbsp;&nbsp;打电话给 “张三”<br/>" +
                        "&nbsp;&nbsp;&nbsp;发短信给 “张三”<br/>" +
                        "&nbsp;&nbsp;&nbsp;查文档 | 查公告 | 查协同</font></b>");
                nextInstruct.setNeedContent("不好意思，我还是没能找到" + lastSay + "。");
                nextInstruct.setSecenEnd(true);
                nextInstruct.setIntype("");
                nextInstruct.setNeedRender(true);
                nextInstruct.setNeedRead(true);
            }
        } else {
            // A false istrue skips all handling and returns null, leaving isSuccesss unchanged.
            if (input.istrue()) {
                isSuccesss =true;
                if (curStep.getType().equals(EngineToDo.SEARCHCOL)) {
                    nextInstruct = super.hello();
                    List<ColPendingAndDone> colList = (List<ColPendingAndDone>) input.getData();
                    // An empty or null list gives an example prompt under MULTQUERY, sets
                    // isRequery and returns early, so the next input is parsed as a new query.
                    if (colList == null || colList.size() == 0) {
                        setCurrentSpeechGrammer(EngineToDo.MULTQUERY);
                        nextInstruct.setContent("不好意思，我没能找到，请重新查询，例如“##查找王小明发给我的已办协同##”。");
                        nextInstruct.setNeedContent("不好意思，我没能找到。");
                        nextInstruct.setNeedRead(true);
                        nextInstruct.setNeedRender(true);
                        nextInstruct.setIntype(EngineToDo.MULTQUERY);
                        this.noDataCount++;
                        isRequery = true;
                        return nextInstruct;
                    } else {
                        isSuccesss =true;
                        this.params.put("SEARCHEVIEW_DATA", colList);
                    }
                } else if (curStep.getType().equals(EngineToDo.SEARCHBUL)||curStep.getType().equals(EngineToDo.SEARCHDOC)) {
                    nextInstruct = super.hello();
                    List colList = (List) input.getData();
                    if (colList == null || colList.size() == 0) {
                        setCurrentSpeechGrammer(EngineToDo.SHORTTEXT);
                        // The prompt names what to repeat: a bulletin title for SEARCHBUL,
                        // otherwise a document title.
                        nextInstruct.setContent("不好意思，我没能找到" + lastSay + "。请重新说出要查的" + (curStep.getType().equals(EngineToDo.SEARCHBUL)?"公告标题。":"文档标题。"));
                        nextInstruct.setNeedContent("不好意思，我没能找到" + lastSay + "。");
                        nextInstruct.setNeedRead(true);
                        nextInstruct.setNeedRender(true);
                        nextInstruct.setIntype(EngineToDo.SHORTTEXT);
                        this.noDataCount++;
                        isRequery = true;
                        return nextInstruct;
                    } else {
                        isSuccesss =true;
                        this.params.put("SEARCHEVIEW_DATA", input.getData());
                    }
                } else {
                    // Other step types store the data without checking it; isSuccesss was already
                    // set true above.
                    this.params.put("SEARCHEVIEW_DATA", input.getData());
                }
            }
            // Every result that reaches here returns null, ending this node's interaction.
            nextInstruct = null;
        }

        return nextInstruct;
    }
}
