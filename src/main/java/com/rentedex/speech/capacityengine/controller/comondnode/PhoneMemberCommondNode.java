/*
 * Resolves whom a call or message step targets by matching a spoken name against offline contacts,
 * and stores the chosen CMPOfflineContactMember under SELECTUSER in params. hello handles the
 * first utterance: it pulls a name out of SCENEWORD around the step word and passes it to
 * queryMember. excute handles later replies, which are either a spoken ordinal into memberListTemp
 * or a new name. For steps whose type is not FINDUSER, judgePhone rejects contacts without a
 * mobile number before a selection is accepted. lastSayUserName (mirrored into params as
 * LAST_SAY_USER_NAME) and uniform remember the last failed input, so a second identical miss
 * yields a help message instead of another retry.
 */
package com.rentedex.speech.capacityengine.controller.comondnode;

import android.support.annotation.Nullable;
import android.util.Log;

import com.rentedex.cmp.plugins.offlinecontacts.entity.CMPOfflineContactMember;
import com.rentedex.cmp.utiles.localdata.LocalDataUtile;
import com.rentedex.speech.capacityengine.controller.EngineToDo;
import com.rentedex.speech.capacityengine.model.bean.Synergy;
import com.rentedex.speech.controller.ContorllerInterface;
import com.rentedex.speech.model.bean.ReciveFormController;

import java.util.Map;

/**
 * 打电话选人
 */

public class PhoneMemberCommondNode extends MemberCommondNode {
    /**
     * Holds the last reply that was neither a valid ordinal nor a match while candidates are
     * pending. excute compares each such reply against it, so the same unrecognized reply twice in
     * a row produces the help menu. It starts with a preset value rather than empty.
     */
    private String uniform = "bu";
    /**
     * Last name that found no contact or no mobile number. It is seeded from params
     * LAST_SAY_USER_NAME, so a repeat is also detected across node instances created for the same
     * scene.
     */
    private String lastSayUserName = "";

    /**
     * Set by queryMember when several contacts match. excute passes it to judgePhone, so a missing
     * number on an ordinal pick follows the scene-ending branch.
     */
    private boolean spcialSelect = false;//是否在首次查询命中的多个人员中选人

    public PhoneMemberCommondNode(Synergy curScene, Synergy.StepsBean curStep, Map<String, Object> params, ContorllerInterface contorllerInterface) {
        super(curScene, curStep, params, contorllerInterface);
        TAG = "PhoneMemberCommondNode";
        // The cast assumes that any value stored under this key is a String.
        if (params.get("LAST_SAY_USER_NAME") != null) lastSayUserName = (String) params.get("LAST_SAY_USER_NAME");
    }

    /**
     * 首次进入，让用户选择人员
     */
    @Override
    protected ReciveFormController hello() {
        // sceneWord can be null. It is then treated as an empty utterance.
        String sceneWord = (String) params.get("SCENEWORD");
        sceneWord = sceneWord == null ? "" : sceneWord.trim();
        ReciveFormController r = null;
        // A name saved under phone_message_username is consumed once. It is cleared before use, so
        // it affects at most one hello call, and it is only queried if the utterance contains it.
        String name = LocalDataUtile.getDataForKey("phone_message_username", true);
        if (name != null && !name.equals("")) {
            /** 上次保存有人员信息，判断这次语言有没有人员信息**/
            LocalDataUtile.saveDataForKey("phone_message_username", "", true);
            if (sceneWord != null && sceneWord.contains(name)) {
                return queryMember(name);
            }
        }
        // Appending 给 lets an utterance that puts the person before the step word match as well.
        // For example, with step word 打电话给, the utterance 张三打电话 becomes 张三打电话给, which ends with
        // the step word; removing the step word and every 给 leaves 张三. An utterance of just 打电话
        // leaves an empty name.
        if ((sceneWord + "给").endsWith(curStep.getWord())) {
            String userName = (sceneWord + "给").replace(curStep.getWord(), "").replace("给", "");
            String tuserName = userName;
            if (tuserName.equals("")) {
                // The prompt asks 和谁通话 when the utterance mentions 打电话, and otherwise the step
                // word plus 谁. needContent carries the same question without the example name.
                String word = "好的，请问您希望" + (sceneWord.contains("打电话") ? "和谁通话" : (curStep.getWord() + "谁")) + "?比如“##张三##”。";
                setCurrentSpeechGrammer(EngineToDo.MENBER);
                r = new ReciveFormController(false, EngineToDo.MENBER, word, true);
                r.setNeedContent("好的，请问您希望" + (sceneWord.contains("打电话") ? "和谁通话" : (curStep.getWord() + "谁")) + "?");
            } else {
               r =  queryMember(userName);
            }
        } else {
            // The name is taken from sceneWord itself, and the emptiness test on the next line
            // uses that same name. So an utterance that is only the step word asks for a name.
            String userName = sceneWord.replace(curStep.getWord(), "").trim();
            String tuserName = userName;
            if (tuserName.equals("")) {
                String word = "好的，请问您希望" + (sceneWord.contains("打电话") ? "和谁通话" : (curStep.getWord() + "谁")) + "?比如“##张三##”。";
                setCurrentSpeechGrammer(EngineToDo.MENBER);
                r = new ReciveFormController(false, EngineToDo.MENBER, word, true);
                r.setNeedContent("好的，请问您希望" + (sceneWord.contains("打电话") ? "和谁通话" : (curStep.getWord() + "谁")) + "?");
            } else {
                r =   queryMember(userName);
            }
        }
        return r;
    }

    @Override
    protected ReciveFormController excute(ReciveFormController peopleSay) {
        ReciveFormController r = null;
        // Null content is treated as a timeout. The grammar reverts to OPTION while candidates
        // await an ordinal, or to MENBER while a name is awaited. An empty, unrendered response is
        // returned with repartCount reset.
        if (peopleSay.getContent() == null) {
            if (memberListTemp != null && memberListTemp.size() > 0) {
                Log.i(TAG, "选人 命令超时");
                setCurrentSpeechGrammer(EngineToDo.OPTION);
                r = new ReciveFormController(false, EngineToDo.MENBER, "", true);
                r.setNeedRender(false);
                repartCount = 0;
                return r;
            } else if (memberListTemp == null || memberListTemp.size() == 0) {
                Log.i(TAG, "选人 人名超时");
                setCurrentSpeechGrammer(EngineToDo.MENBER);
                r = new ReciveFormController(false, EngineToDo.MENBER, "", true);
                r.setNeedRender(false);
                repartCount = 0;
                return r;
            }
        }
        if (memberListTemp != null && memberListTemp.size() > 0) {
            // strNum2Num maps the reply to a 1-based position, and any result outside 1..size
            // falls to the retry branch. For example, with three candidates a reply of 2 selects
            // memberListTemp.get(1).
            int selindex = strNum2Num(peopleSay.getContent());
            if (selindex > 0 && selindex <= memberListTemp.size()) {//语音选人
                if (!curStep.getType().equals(EngineToDo.FINDUSER)) {//表示不是请问命令，是打电话、发短信的命令
                    CMPOfflineContactMember user = memberListTemp.get(selindex - 1);
                    // A non-null result means the contact has no mobile number and is returned as
                    // the next prompt. Null means a number exists and the selection proceeds.
                    ReciveFormController nextCmd = judgePhone(user,spcialSelect);
                    if (nextCmd != null)
                        return nextCmd;
                }

                // Success is signalled by storing the contact, clearing the candidate list and
                // returning null with isSuccesss set.
                params.put("SELECTUSER", memberListTemp.get(selindex - 1));
                memberListTemp.clear();
                isSuccesss = true;
                return null;
            } else {//语音没有选人
                // The reply is compared with the previous unrecognized reply. A second identical
                // one gives up with the help menu and ends the scene; any other reply is
                // remembered and a repeat is requested under the OPTION grammar.
                if (uniform != "" && uniform.equals(peopleSay.getContent())) {
                    r = new ReciveFormController(false, EngineToDo.MENBER, "", true);
                    r.setContent("不好意思，我还是没能找到。我可以为您做以下事情：\n<br/><b><font size=6>&nbsp;&nbsp;&nbsp;发起协同<br/>&nbsp;&nbsp;&nbsp;查看今日安排<br/>&nbsp;&nbsp;&nbsp;查找 “张三”<br/>&nbsp;&nbsp;&nbsp;打电话给 “张三”<br/>&nbsp;&nbsp;&nbsp;发短信给 “张三”<br/>&nbsp;&nbsp;&nbsp;查文档 | 查公告 | 查协同</font></b>");
                    r.setNeedContent("不好意思，我还是没能找到。");
                    r.setSecenEnd(true);
                    r.setIntype("");
                    r.setNeedRender(true);
                    r.setNeedRead(true);
                } else {
                    uniform = peopleSay.getContent();
                    setCurrentSpeechGrammer(EngineToDo.OPTION);
                    r = new ReciveFormController(false, EngineToDo.OPTION, "很抱歉，我没听明白，您能再重复一下吗？", true);
                }
            }
        } else {//speechsay来提供
            // With no candidates pending, the reply is taken as a new name.
            if ("".equals(peopleSay.getContent())) {
                r = notFound("请重新说要" + curStep.getWord() + "谁?");
            } else {
                String word = "";
                notFoundCount = 0;
                // Only the first line is used as the name for comparisons and prompts, while
                // findMember below receives the whole content.
                String userName = peopleSay.getContent().split("\n")[0];
                // Saying a name again after it already failed yields the help menu. Unlike the
                // uniform branch, this does not end the scene.
                if (!lastSayUserName.equals("") && lastSayUserName.equals(userName)) {
                    renderUi(userName, false);
                    r = new ReciveFormController(false, EngineToDo.MENBER, word, true);

                    r.setContent("不好意思，我还是没能找到。我可以为您做以下事情：\n<br/><b><font size=6>&nbsp;&nbsp;&nbsp;发起协同<br/>&nbsp;&nbsp;&nbsp;查看今日安排<br/>&nbsp;&nbsp;&nbsp;查找 “张三”<br/>&nbsp;&nbsp;&nbsp;打电话给 “张三”<br/>&nbsp;&nbsp;&nbsp;发短信给 “张三”<br/>&nbsp;&nbsp;&nbsp;查文档 | 查公告 | 查协同</font></b>");
                    r.setNeedContent("不好意思，我还是没能找到。");
                    r.setSecenEnd(false);
                    r.setIntype("");
                    r.setNeedRender(true);
                    r.setNeedRead(true);
                } else {
                    memberListTemp = findMember(peopleSay.getContent());
                    if (memberListTemp.size() > 1) {
                        renderUi(userName, false);
                        // Each candidate becomes a numbered line of department and name, starting
                        // at 1, which matches the ordinal excute expects on the next reply.
                        word = "##第几位##" + userName + "？我为您找到" + memberListTemp.size() + "位相关联系人。\n\r";
                        int i = 1;
                        for (CMPOfflineContactMember mem : memberListTemp) {
                            word += (i++) + "." + mem.getDeptName() + "  " + mem.getName() + "\n\r";
                        }
                        setCurrentSpeechGrammer(EngineToDo.OPTION);
                        r = new ReciveFormController(false, EngineToDo.OPTION, word, true, false);
                        r.setNeedContent("第几位" + userName + "？");
                    } else if (memberListTemp.size() == 0) {
                        renderUi(userName, false);
                        // repartCount counts failed attempts. lastSayUserName is updated here but
                        // not written to params, so only this instance sees the change.
                        repartCount++;
                        lastSayUserName = userName;
                        word = "很抱歉，我没有找到" + userName + "，请重新说要" + curStep.getWord() + "谁。";
                        r = new ReciveFormController(false, EngineToDo.MENBER, word, true);
                        setCurrentSpeechGrammer(EngineToDo.MENBER);
                        r.setNeedContent("很抱歉，我没有找到" + userName);
                    } else {
                        // A single hit renders the found contact's name rather than the spoken
                        // one. It is checked with spcialSelect false, so a missing number only
                        // asks for a name again.
                        renderUi(memberListTemp.get(0).getName(), false);
                        if (!curStep.getType().equals(EngineToDo.FINDUSER)) {//表示是打电话、发短信的命令
                            CMPOfflineContactMember user = memberListTemp.get(0);
                            ReciveFormController nextCmd = judgePhone(user,false);
                            if (nextCmd != null)
                                return nextCmd;
                        }

                        params.put("SELECTUSER", memberListTemp.get(0));
                        memberListTemp.clear();
                        isSuccesss = true;
                        return null;
                    }
                }
            }
        }
        return r;
    }

    /**
     * 判断选中用户有无手机号
     */
    private ReciveFormController judgePhone(CMPOfflineContactMember user, boolean spcialSelect) {
        // Returns null when the contact has a mobile number; otherwise it builds the response for
        // the missing number.
        ReciveFormController r = null;
        if (user.getMobilePhone() == null || user.getMobilePhone().equals("")) {
            if (spcialSelect) {
                // When the name already failed in this scene, the help menu is shown without
                // ending the scene. Otherwise the name is recorded in params and the scene ends
                // after speaking. The cast unboxes samescene, so params must hold a Boolean there
                // whenever this test is reached.
                if (!lastSayUserName.equals("") && lastSayUserName.equals(user.getName())
                        && (boolean) params.get("samescene")) {
                    params.put("LAST_SAY_USER_NAME", lastSayUserName);
                    r = new ReciveFormController(false, EngineToDo.MENBER, "", true);

                    r.setContent("不好意思，我还是没能找到。我可以为您做以下事情：\n<br/><b><font size=6>&nbsp;&nbsp;&nbsp;发起协同<br/>&nbsp;&nbsp;&nbsp;查看今日安排<br/>&nbsp;&nbsp;&nbsp;查找 “张三”<br/>&nbsp;&nbsp;&nbsp;打电话给 “张三”<br/>&nbsp;&nbsp;&nbsp;发短信给 “张三”<br/>&nbsp;&nbsp;&nbsp;查文档 | 查公告 | 查协同</font></b>");
                    r.setNeedContent("不好意思，我还是没能找到。");
                    r.setSecenEnd(false);
                    r.setIntype("");
                    r.setNeedRender(true);
                    r.setNeedRead(true);
                } else {
                    lastSayUserName = user.getName();
                    params.put("LAST_SAY_USER_NAME", lastSayUserName);
                    String word = "很抱歉，我没有找到" + user.getName() + "的手机号，请重新说要" + curStep.getWord() + "谁。";
                    setCurrentSpeechGrammer("");
                    r = new ReciveFormController(false, "", word, true);
                    r.setNeedContent("很抱歉，我没有找到" + user.getName() + "的手机号");
                    memberListTemp.clear();
                    r.setSceneEndAndSpeech(true);
                }
            } else {
                // Outside the special case the node stays on this step. It counts the attempt,
                // clears the candidates and asks for a name again under the MENBER grammar.
                repartCount++;
                lastSayUserName = user.getName();
                String word = "很抱歉，我没有找到" + user.getName() + "的手机号，请重新说要" + curStep.getWord() + "谁。";
                setCurrentSpeechGrammer(EngineToDo.MENBER);
                r = new ReciveFormController(false, EngineToDo.MENBER, word, true);
                r.setNeedContent("很抱歉，我没有找到" + user.getName() + "的手机号");
                memberListTemp.clear();
            }
        }
        return r;
    }

    /**
     * queryMember：查询人员
     */
    @Nullable
    private ReciveFormController queryMember(String userName) {
        ReciveFormController r = null;
        String word;
        // The spelling-based lookup is tried first. findMember is the fallback only when that
        // lookup returns an empty list, not when it returns null.
        memberListTemp = findMemberBySpell(userName);
        if (memberListTemp != null && memberListTemp.isEmpty()) {
            memberListTemp = findMember(userName);
        }
        // s, the first line of userName, is used in prompts and in the repeat check.
        String s = userName.split("\n")[0];
        if (memberListTemp != null) {
            if (memberListTemp.size() == 1) {
                if (!curStep.getType().equals(EngineToDo.FINDUSER)) {//表示是打电话、发短信的命令
                    CMPOfflineContactMember user = memberListTemp.get(0);

                    // judgePhone is called with true here, so a missing number on a lone
                    // first-query hit takes the scene-ending branch.
                    ReciveFormController nextCmd = judgePhone(user,true);
                    if (nextCmd != null) {
                        r = nextCmd;
                        return r;
                    }
                }
                /*
                 *语音命中唯一一个人，将数据填充到步骤
                 */
                isSuccesss = true;
                // A null return together with isSuccesss set tells the caller the step is
                // complete.
                params.put("SELECTUSER", memberListTemp.get(0));
                memberListTemp.clear();
            } else if (memberListTemp.size() > 1) {//语音命中多个人
                word = "##第几位##" + s + "？我为你找到了" + memberListTemp.size() + "位相关联系人：\n\r";
                int i = 1;
                for (CMPOfflineContactMember mem : memberListTemp) {
                    word += (i++) + "." + mem.getDeptName() + "  " + mem.getName() + "\n\r";
                }
                setCurrentSpeechGrammer(EngineToDo.OPTION);
                r = new ReciveFormController(false, EngineToDo.OPTION, word, true, false);
                r.setNeedContent("第几位" + s + "？");
                //用于语音再次选择人员的判断
                spcialSelect = true;
            } else {
                // A no-match on a name that already failed in this scene ends the scene with the
                // help menu. Otherwise the name is stored in params and the scene ends after the
                // apology is spoken. samescene must be a Boolean here, because the cast unboxes
                // it.
                if (lastSayUserName.equals(s) && (boolean) params.get("samescene")) {
                    lastSayUserName = s;
                    params.put("LAST_SAY_USER_NAME", lastSayUserName);
                    r = new ReciveFormController(false, EngineToDo.MENBER, "", true);

                    r.setContent("不好意思，我还是没能找到。我可以为您做以下事情：\n<br/><b><font size=6>&nbsp;&nbsp;&nbsp;发起协同<br/>&nbsp;&nbsp;&nbsp;查看今日安排<br/>&nbsp;&nbsp;&nbsp;查找 “张三”<br/>&nbsp;&nbsp;&nbsp;打电话给 “张三”<br/>&nbsp;&nbsp;&nbsp;发短信给 “张三”<br/>&nbsp;&nbsp;&nbsp;查文档 | 查公告 | 查协同</font></b>");
                    r.setNeedContent("不好意思，我还是没能找到。");
                    r.setSecenEnd(true);
                    r.setIntype("");
                    r.setNeedRender(true);
                    r.setNeedRead(true);
                } else {
                    //没有匹配到人，提示用户改变人名
                    lastSayUserName = s;
                    params.put("LAST_SAY_USER_NAME", lastSayUserName);
                    word = "很抱歉，我没有找到" + s + "，请重新说要" + curStep.getWord() + "谁。";
                    setCurrentSpeechGrammer("");
                    r = new ReciveFormController(false, "", word, true);
                    r.setNeedContent("很抱歉，我没有找到" + s);
                    r.setSceneEndAndSpeech(true);
                }
            }
        } else {
            // A null lookup result is handled the same way as an empty one.
            if (lastSayUserName.equals(s) && (boolean) params.get("samescene")) {
                lastSayUserName = s;
                params.put("LAST_SAY_USER_NAME", lastSayUserName);
                r = new ReciveFormController(false, EngineToDo.MENBER, "", true);

                r.setContent("不好意思，我还是没能找到。我可以为您做以下事情：\n<br/><b><font size=6>&nbsp;&nbsp;&nbsp;发起协同<br/>&nbsp;&nbsp;&nbsp;查看今日安排<br/>&nbsp;&nbsp;&nbsp;查找 “张三”<br/>&nbsp;&nbsp;&nbsp;打电话给 “张三”<br/>&nbsp;&nbsp;&nbsp;发短信给 “张三”<br/>&nbsp;&nbsp;&nbsp;查文档 | 查公告 | 查协同</font></b>");
                r.setNeedContent("不好意思，我还是没能找到。");
                r.setSecenEnd(true);
                r.setIntype("");
                r.setNeedRender(true);
                r.setNeedRead(true);
            } else {
                //没有匹配到人，提示用户改变人名
                lastSayUserName = s;
                params.put("LAST_SAY_USER_NAME", lastSayUserName);
                word = "很抱歉，我没有找到" + s + "，请重新说要" + curStep.getWord() + "谁。";
                setCurrentSpeechGrammer("");
                r = new ReciveFormController(false, "", word, true);
                r.setNeedContent("很抱歉，我没有找到" + s);
                r.setSceneEndAndSpeech(true);
            }
        }
        return r;
    }
}
