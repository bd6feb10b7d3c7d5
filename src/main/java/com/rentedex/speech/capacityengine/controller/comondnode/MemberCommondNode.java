/*
 * Runs a voice dialogue step that collects one or more contacts by spoken name. Each call to
 * excute checks the utterance against the node's stored state. "下一步" finishes the step once
 * someone is chosen, and a number picks from the cached candidates. Any other text is searched in
 * the offline contact store. Chosen members build up in a map keyed by org ID, and on finish they
 * are written into params under the step's key. A single match adds the person at once and arms a
 * five-second timer that pushes a "keep going" prompt through the controller callback, unless the
 * next excute or reset cancels it first.
 */
package com.rentedex.speech.capacityengine.controller.comondnode;

import android.util.Log;

import com.rentedex.cmp.plugins.offlinecontacts.entity.CMPOfflineContactMember;
import com.rentedex.cmp.plugins.offlinecontacts.manager.CMPOfflineContactManager;
import com.rentedex.speech.capacityengine.controller.EngineToDo;
import com.rentedex.speech.capacityengine.model.bean.Synergy;
import com.rentedex.speech.controller.ContorllerInterface;
import com.rentedex.speech.model.bean.ReciveFormController;
import com.rentedex.uc.utils.CMPLog;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MemberCommondNode extends CommondNode {

    /**
     * 是否需要选人
     */
    protected boolean needSelect = false;
    /**
     * 是否继续服务
     */
    private boolean needContinueService = false;
    /**
     * 缓存选项
     */
    protected List<CMPOfflineContactMember> memberListTemp = null;
    /**
     * 是否追加
     */
    protected boolean appending = false;
    /**
     * 已选择的人员，按组织ID存放
     */
    private Map<String, CMPOfflineContactMember> selectedMember;
    /**
     * 回调controller
     */
    protected ContorllerInterface contorllerInterface;
    int continueService = 0;
    int notFoundCount = 0;
    Timer timer = new Timer();

    public MemberCommondNode(Synergy curScene, Synergy.StepsBean curStep, Map<String, Object> params, ContorllerInterface contorllerInterface) {
        super(curScene, curStep, params);
        TAG = "MemberCommondNode";
        selectedMember = new HashMap<>();
        this.contorllerInterface = contorllerInterface;
    }

    @Override
    protected ReciveFormController excute(ReciveFormController peopleSay) {
        // Cancel any prompt still pending from an earlier single match, because the user has
        // spoken again.
        timer.cancel();
        // Once the step has finished, any further input yields null.
        if (isSuccesss) {
            peopleSay = null;
        } else if (selectedMember.size() > 0 && peopleSay.getContent() != null && "下一步".equals(peopleSay.getContent().trim())) {
            // Finishing needs at least one selected member and the exact trimmed text 下一步. With
            // nobody selected, the command falls to the later branches instead.
            Log.i(TAG, "选人结束--- 下一步");
            isSuccesss = true;
            peopleSay = new ReciveFormController(false, EngineToDo.NOTE, "", false);
            Set<String> keys = selectedMember.keySet();
            String word = "";
            String selectedId = "";
            // Example: members A (org 11) and B (org 22) give word "A、B" and selectedId
            // "Member|11,Member|22". The order follows HashMap key iteration, not the order of
            // selection.
            for (String key : keys) {
                word += selectedMember.get(key).getName() + "、";
                selectedId += "Member|" + selectedMember.get(key).getOrgID() + ",";
            }
            // Strip the trailing separator that the loop always appends.
            if (word.endsWith("、"))
                word = word.substring(0, word.length() - 1);
            if (selectedId.endsWith(","))
                selectedId = selectedId.substring(0, selectedId.length() - 1);
            params.put(curStep.getKey(), selectedId);
            peopleSay.setContent("你已经选择" + word);
            peopleSay.setNeedRead(false);
        } else if (memberListTemp != null && memberListTemp.size() > 0) {
            appending = false;
            needSelect = true;

            // The utterance is read as a 1-based position in the candidate list. A value outside
            // 1..size asks the user to repeat and keeps the list for another try.
            int selindex = strNum2Num(peopleSay.getContent());
            if (selindex > 0 && selindex <= memberListTemp.size()) {
                selectedMember.put(memberListTemp.get(selindex - 1).getOrgID(), memberListTemp.get(selindex - 1));
                // Clearing the cache sends the next utterance back to name search instead of
                // number picking.
                memberListTemp.clear();
                this.params.put("needquitnote", true);
                String word = "已选择，请继续录入或命令“##下一步##”。";
                setCurrentSpeechGrammer(EngineToDo.MENBER);
                peopleSay = new ReciveFormController(false, EngineToDo.MENBER, word, true, false);
                repartCount = 0;
                peopleSay.setNeedContent("已选择");
            } else {
                setCurrentSpeechGrammer(EngineToDo.OPTION);
                peopleSay = new ReciveFormController(false, EngineToDo.OPTION, "很抱歉，我没听明白，您能再重复一下吗？", true);
                needContinueService = false;
            }
        } else if (selectedMember.size() == 0 && peopleSay.getContent() == null) {
            // With no selection and no content, open a silent MENBER turn with empty text and
            // rendering turned off.
            appending = false;
            needContinueService = false;
            setCurrentSpeechGrammer(EngineToDo.MENBER);
            peopleSay = new ReciveFormController(false, EngineToDo.MENBER, "", true);
            peopleSay.setNeedRender(false);
        } else if (peopleSay.getContent() == null || "".equals(peopleSay.getContent())) {
            // Reached with empty text, or with null text once members are selected. The wording
            // offers 下一步 only when someone has already been chosen.
            appending = false;
            needContinueService = false;
            String word = "对不起，我没有找到，请重新录入。";
            String readWord = word;
            if (selectedMember.size() > 0) {
                word = "对不起，我没有找到，请继续录入或者命令“##下一步##”。";
                readWord = "对不起，我没有找到";
            }
            setCurrentSpeechGrammer(EngineToDo.MENBER);
            peopleSay = new ReciveFormController(false, EngineToDo.MENBER, word, true, false);
            peopleSay.setNeedContent(readWord);
        } else {
            repartCount = 0;
            needContinueService = false;
            String userName = peopleSay.getContent();

            // 将大写中文数字替换为阿拉伯数字
            String[] numtoChinese = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
            // Each character is replaced by its index, so "贰叁" becomes "23".
            for (int j = 0; j < numtoChinese.length; j++) {
                userName = userName.replace(numtoChinese[j], String.valueOf(j));
            }

            // findMember splits on newlines, so each recognition alternative is searched and all
            // hits are concatenated, duplicates included.
            memberListTemp = findMember(userName);
            // With several hits, list them as numbered "dept  name" lines and switch to the OPTION
            // grammar so the next turn picks by number.
            if (memberListTemp.size() > 1) {
                needSelect = false;
                // Only the first recognition alternative is displayed and spoken back.
                renderUi(peopleSay.getContent().split("\n")[0], false);
                appending = false;
                String word = "##第几位##$username?我为您找到$nums位相关联系人。\n\r".replace("$username", peopleSay.getContent().split("\n")[0]).replace("$nums", memberListTemp.size() + "");
                int i = 1;

                for (CMPOfflineContactMember mem : memberListTemp) {
                    word += i++ + "." + mem.getDeptName() + "  " + mem.getName() + "\n\r";
                }
                setCurrentSpeechGrammer(EngineToDo.OPTION);
                String spokenName = peopleSay.getContent().split("\n")[0];
                peopleSay = new ReciveFormController(false, EngineToDo.OPTION, word, true, false);
                peopleSay.setNeedContent("第几位$username?".replace("$username", spokenName));
            } else if (memberListTemp.size() == 0) {
                renderUi(peopleSay.getContent().split("\n")[0], false);
                appending = false;
                String word = "";
                // The 下一步 option is offered only when params already holds a value under this
                // step's key.
                if (this.params.get(curStep.getKey()) != null) {
                    needSelect = true;
                    word = "对不起，我没有找到$content，请继续录入或者“##下一步##”。".replace("$content", peopleSay.getContent());
                } else {
                    needSelect = false;
                    word = "对不起，我没有找到$content，请重新录入。".replace("$content", peopleSay.getContent());
                }
                setCurrentSpeechGrammer(EngineToDo.MENBER);
                peopleSay = new ReciveFormController(false, EngineToDo.MENBER, word, true);
            } else {
                // With exactly one hit, show it at once, prefixed with "、" when it follows an
                // earlier single match. appending then becomes true so later names in the same run
                // are joined onto the display.
                renderUi(memberListTemp.get(0).getName(), appending);
                needSelect = false;
                appending = true;
                selectedMember.put(memberListTemp.get(0).getOrgID(), memberListTemp.get(0));
                memberListTemp.clear();
                this.params.put("needquitnote", true);
                needContinueService = true;
                setCurrentSpeechGrammer(EngineToDo.MENBER);
                peopleSay = new ReciveFormController(false, EngineToDo.MENBER, null, true);
                peopleSay.setNeedRender(false);
                peopleSay.setNeedRead(false);
                peopleSay.setAppending(appending);
                Log.i(TAG, "选人-继续------");
                CMPLog.i("wujie1", "选人继续");
                // 5秒内没有新的输入时提示继续录入
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        appending = false;
                        setCurrentSpeechGrammer(EngineToDo.MENBER);
                        ReciveFormController peopleSay = new ReciveFormController(false, EngineToDo.MENBER, "小致将持续为您服务，请继续录入或者命令“##下一步##”。", false);
                        peopleSay.setNeedContent("小致将持续为您服务");
                        peopleSay.setNeedRead(true);
                        contorllerInterface.needDo(peopleSay);
                        CMPLog.i("wujie1", "定时器结束");
                    }
                }, 5000);
            }

        }
        return peopleSay;
    }

    /**
     * 找人
     */
    protected List<CMPOfflineContactMember> findMember(String name) {
        String[] namess = name.split("\n");
        // A new manager is built from mContext on every call. Null lists from the lookup are
        // skipped, so no hits gives an empty list, not null.
        CMPOfflineContactManager cmpOfflineContactManager = new CMPOfflineContactManager(mContext);
        // The timestamps logged before and after the loop time the lookup.
        Log.d(TAG, "findMember: " + new Timestamp(new Date().getTime()));
        List<CMPOfflineContactMember> listss = new ArrayList<>();
        for (String n : namess) {
            List<CMPOfflineContactMember> list = cmpOfflineContactManager.memberListForName(n.trim());
            if (list != null) {
                listss.addAll(list);
            }
        }
        Log.d(TAG, "findMember: " + new Timestamp(new Date().getTime()));
        return listss;
    }

    /**
     * 输入拼音找人
     */
    protected List<CMPOfflineContactMember> findMemberBySpell(String name) {
        // Same flow as findMember, but each line is matched with memberListForSpell.
        String[] namess = name.split("\n");
        CMPOfflineContactManager cmpOfflineContactManager = new CMPOfflineContactManager(mContext);
        Log.d(TAG, "findMember: " + new Timestamp(new Date().getTime()));
        List<CMPOfflineContactMember> listss = new ArrayList<>();
        for (String n : namess) {
            List<CMPOfflineContactMember> list = cmpOfflineContactManager.memberListForSpell(n.trim());
            if (list != null) {
                listss.addAll(list);
            }
        }
        Log.d(TAG, "findMember: " + new Timestamp(new Date().getTime()));
        return listss;
    }

    @Override
    public void reset() {
        super.reset();
        // Cancel the pending prompt so it cannot fire after the node has been reset.
        timer.cancel();
        continueService = 0;
    }

    protected void renderUi(String userName, boolean appending) {
        // Sends a display-only PROMPT straight to the controller, with no speech and no response
        // expected. In appending mode the leading "、" extends the name list already on screen.
        String s = appending ? "、" + userName : userName;
        ReciveFormController peopleSay = new ReciveFormController(true, EngineToDo.PROMPT, s, false, appending);
        peopleSay.setNeedRead(false);
        peopleSay.setNeedResponse(false);
        contorllerInterface.needDo(peopleSay);
    }

    protected ReciveFormController notFound(String action) {
        ReciveFormController peopleSay;
        // The first call gives a retry prompt ending with action, under the MENBER grammar. The
        // second and later calls show the help menu and end the scene.
        notFoundCount++;
        if (notFoundCount > 1) {
            String word = "不好意思，我还是没能找到。我可以为您做以下事情：\n<br/><b><font size=6>&nbsp;&nbsp;&nbsp;发起协同<br/>&nbsp;&nbsp;&nbsp;查看今日安排<br/>&nbsp;&nbsp;&nbsp;查找 “张三”<br/>&nbsp;&nbsp;&nbsp;打电话给 “张三”<br/>&nbsp;&nbsp;&nbsp;发短信给 “张三”<br/>&nbsp;&nbsp;&nbsp;查文档 | 查公告 | 查协同</font></b>";
            setCurrentSpeechGrammer("");
            peopleSay = new ReciveFormController(false, "", word, true, false);
            peopleSay.setNeedContent("不好意思，我还是没能找到");
            peopleSay.setSecenEnd(true);
        } else {
            String word = "很抱歉，我没能找到，" + action;
            setCurrentSpeechGrammer(EngineToDo.MENBER);
            peopleSay = new ReciveFormController(false, EngineToDo.MENBER, word, true, false);
            peopleSay.setNeedContent("很抱歉，我没能找到");
        }


        return peopleSay;
    }
}
