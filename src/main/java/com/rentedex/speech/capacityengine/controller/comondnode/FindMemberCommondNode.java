/*
 * Resolves a spoken person name to one offline contact for a scene step and stores the pick under
 * SELECTUSER in the shared params map. hello handles the first utterance: it strips the scene
 * prefix, tries findMemberBySpell and then findMember, and then selects a single match, offers a
 * numbered list, or asks again. excute handles each later reply, either picking by number from
 * memberListTemp or looking up a new name. lastSayUserName is written back to params under
 * LAST_SAY_USER_NAME, so repeating a name that already failed ends the scene with a help text
 * instead of another retry.
 */
package com.rentedex.speech.capacityengine.controller.comondnode;

import android.util.Log;

import com.rentedex.cmp.plugins.offlinecontacts.entity.CMPOfflineContactMember;
import com.rentedex.speech.capacityengine.controller.EngineToDo;
import com.rentedex.speech.capacityengine.model.bean.Synergy;
import com.rentedex.speech.controller.ContorllerInterface;
import com.rentedex.speech.model.bean.ReciveFormController;

import java.util.Map;

/**
 * 查找人员指令节点
 * */
public class FindMemberCommondNode extends MemberCommondNode{

    public FindMemberCommondNode(Synergy curScene, Synergy.StepsBean curStep, Map<String, Object> params, ContorllerInterface contorllerInterface) {
        super(curScene, curStep, params,contorllerInterface);
        TAG = "FindMemberCommondNode";
        // Seeds lastSayUserName from params, where the failure branches write it back, so the
        // repeat check also works for a node built later from the same map.
        lastSayUserName = params.get("LAST_SAY_USER_NAME") == null ? "" : (String) params.get("LAST_SAY_USER_NAME");
    }

    @Override
    protected ReciveFormController hello() {
        String SCENEWORD = (String) params.get("SCENEWORD");//检索原词
        String FINDUSER_PRE = (String) params.get("FINDUSER_PRE");//场景中检索人员的前缀
        if(FINDUSER_PRE==null){
            // Without a scene-specific prefix, the step's own word is stripped instead.
            FINDUSER_PRE = curStep.getWord();
        }
        ReciveFormController controller = null;
        // Example: SCENEWORD "find Li" with prefix "find" gives "Li". If nothing is left, the node
        // only prompts for a name and switches the grammar to MENBER.
        String _userName = SCENEWORD.replace(FINDUSER_PRE,"").trim();//检索的人名
        //初始化请求
        if (SCENEWORD.replace(FINDUSER_PRE,"").trim().equals("")) {
            String userName = "请问您要"+curStep.getWord()+"谁?比如“##张三##”。";
            setCurrentSpeechGrammer(EngineToDo.MENBER);
            controller = new ReciveFormController(false, EngineToDo.MENBER, userName,true);//控制句柄
            controller.setNeedContent("请问您要"+curStep.getWord()+"谁?");
        }else{
            //请求查询
            memberListTemp = findMemberBySpell(_userName);//判断是不是缩写
            // The name lookup runs only when the spelling match returned an empty list. A null
            // result skips it and reaches the null branch further down.
            if(memberListTemp!=null&&memberListTemp.isEmpty()){
                memberListTemp = findMember(_userName);//再进行人名查询
            }
            //只取第一行
            String[] _temp = _userName.split("\n");
            _userName = _temp[0];
            if(memberListTemp!=null){
                if(memberListTemp.size()==1){
                    // A unique match is chosen at once: the controller stays null and isSuccesss
                    // is set.
                    isSuccesss = true;
                    params.put("SELECTUSER",memberListTemp.get(0));
                    controller = null;
                }else if(memberListTemp.size()>1){
                    String userName = "##第几位##" + _userName + "？我为您找到" + memberListTemp.size() + "位相关联系人。\n\r";
                    int i = 1;
                    for (CMPOfflineContactMember entry : memberListTemp) {
                        userName += (i++) + "." + entry.getDeptName() + "  " + entry.getName() + "\n\r";
                    }
                    setCurrentSpeechGrammer(EngineToDo.OPTION);
                    controller = new ReciveFormController(false, EngineToDo.OPTION, userName,true,false);//控制句柄
                    controller.setNeedContent("第几位" + _userName + "？");
                }else{
                    // Ends the scene only when this name already failed before and params marks
                    // the turn as the same scene. The cast expects a Boolean stored under
                    // samescene.
                    if(lastSayUserName.equals(_userName)&&(Boolean)params.get("samescene")){
                        //如果还和当前词汇一致，那么视为结束场景
                        String userName = "";
                        lastSayUserName = _userName;
                        setCurrentSpeechGrammer("");
                        params.put("LAST_SAY_USER_NAME",lastSayUserName);
                        controller = new ReciveFormController(false, EngineToDo.MENBER, userName,true);//控制句柄
                        controller.setContent("不好意思，我还是没能找到。我可以为您做以下事情：\n<br/><b><font size=6>&nbsp;&nbsp;&nbsp;发起协同<br/>&nbsp;&nbsp;&nbsp;查看今日安排<br/>&nbsp;&nbsp;&nbsp;查找 “张三”<br/>&nbsp;&nbsp;&nbsp;打电话给 “张三”<br/>&nbsp;&nbsp;&nbsp;发短信给 “张三”<br/>&nbsp;&nbsp;&nbsp;查文档 | 查公告 | 查协同</font></b>");
                        controller.setNeedContent("不好意思，我还是没能找到。");
                        controller.setSecenEnd(true);
                        controller.setIntype("");
                        controller.setNeedRender(true);
                        controller.setNeedRead(true);
                    }else{
                        // First failure for this name: it is remembered so that saying it again
                        // ends the scene. This controller is flagged with setSceneEndAndSpeech
                        // while still speaking the retry question.
                        lastSayUserName = _userName;
                        params.put("LAST_SAY_USER_NAME",lastSayUserName);
                        String userName = "很抱歉，我没有找到"+_userName+"，请重新说要查找谁？";
                        setCurrentSpeechGrammer("");
                        controller = new ReciveFormController(false, "", userName,true);//控制句柄
                        controller.setNeedContent("很抱歉，我没有找到"+_userName);
                        controller.setSceneEndAndSpeech(true);
                    }
                }
            }else{
                // Same handling as the empty-list case above, reached when the spelling lookup
                // returned null.
                if(lastSayUserName.equals(_userName)&&(Boolean)params.get("samescene")){
                    //如果还和当前词汇一致，那么视为结束场景
                    lastSayUserName = _userName;
                    params.put("LAST_SAY_USER_NAME",lastSayUserName);
                    String userName = "";
                    controller = new ReciveFormController(false, EngineToDo.MENBER, userName,true);//控制句柄
                    controller.setContent("不好意思，我还是没能找到。我可以为您做以下事情：\n<br/><b><font size=6>&nbsp;&nbsp;&nbsp;发起协同<br/>&nbsp;&nbsp;&nbsp;查看今日安排<br/>&nbsp;&nbsp;&nbsp;查找 “张三”<br/>&nbsp;&nbsp;&nbsp;打电话给 “张三”<br/>&nbsp;&nbsp;&nbsp;发短信给 “张三”<br/>&nbsp;&nbsp;&nbsp;查文档 | 查公告 | 查协同</font></b>");
                    controller.setNeedContent("不好意思，我还是没能找到。");
                    controller.setSecenEnd(true);
                    controller.setIntype("");
                    controller.setNeedRender(true);
                    controller.setNeedRead(true);
                }else{
                    lastSayUserName = _userName;
                    params.put("LAST_SAY_USER_NAME",lastSayUserName);
                    String userName = "很抱歉，我没有找到"+_userName+"，，请重新说要查找谁？";
                    setCurrentSpeechGrammer("");
                    controller = new ReciveFormController(false, "", userName,true);//控制句柄
                    controller.setNeedContent("很抱歉，我没有找到"+_userName);
                    controller.setSceneEndAndSpeech(true);
                }
            }
        }
        return  controller;
    }

    /*
    * lastSayUserName 上一次说的人名
    * uniform 上一次无法识别的选项内容
    * */
    private String lastSayUserName = "";
    /**
     * Holds the last option reply that matched no list index. The same reply said a second time
     * ends the scene with the help text.
     */
    private String uniform = "bu";
    /**
     * Handles each later reply. Null content is a timeout, a non-empty memberListTemp means a
     * numbered choice is pending, and otherwise the reply is a new name to look up.
     */
    @Override
    protected ReciveFormController excute(ReciveFormController say) {
        ReciveFormController contorller = null;
        //超时处理
        if(say.getContent()==null){
            // On timeout the node re-arms the grammar that fits the pending question (option
            // numbers if candidates are listed, names otherwise) and resets repartCount. The two
            // conditions together cover every case, so a timeout always returns here.
            if(memberListTemp!=null&&memberListTemp.size()>0){
                Log.i(TAG,"选人 命令超时");
                setCurrentSpeechGrammer(EngineToDo.OPTION);
                contorller = new ReciveFormController(false, EngineToDo.MENBER, "",true);
                contorller.setNeedRender(false);
                repartCount = 0;//重试计数清零
                return contorller;
            }else if(memberListTemp==null||memberListTemp.size()==0){
                Log.i(TAG,"选人 人名超时");
                setCurrentSpeechGrammer(EngineToDo.MENBER);
                contorller = new ReciveFormController(false, EngineToDo.MENBER, "",true);
                contorller.setNeedRender(false);
                repartCount = 0;//重试计数清零
                return contorller;
            }
        }
        //人名同名处理
        if(memberListTemp!=null&&memberListTemp.size()>0){
            //如果已经有选择人则是选项选人处理
            int listIndex = strNum2Num(say.getContent());
            // The reply is converted by strNum2Num, and only values from 1 to the list size
            // select. For example, 2 with three candidates picks memberListTemp.get(1), while 0 or
            // 4 falls to the retry path below.
            if(listIndex > 0 && listIndex <= memberListTemp.size()){
                params.put("SELECTUSER",memberListTemp.get(listIndex-1));
                // Emptying the list sends any further reply to the name-lookup branch instead of
                // option picking.
                memberListTemp.clear();//选中后清空数组
                isSuccesss = true;
            }else{
                // A second identical unmatched reply ends the scene with the help text. The first
                // one is stored in uniform, and the user is asked to repeat under the OPTION
                // grammar.
                if(uniform!=""&&uniform.equals(say.getContent())){
                    ReciveFormController controller = new ReciveFormController(false, EngineToDo.MENBER, "",true);
                    controller.setContent("不好意思，我还是没能找到。我可以为您做以下事情：\n<br/><b><font size=6>&nbsp;&nbsp;&nbsp;发起协同<br/>&nbsp;&nbsp;&nbsp;查看今日安排<br/>&nbsp;&nbsp;&nbsp;查找 “张三”<br/>&nbsp;&nbsp;&nbsp;打电话给 “张三”<br/>&nbsp;&nbsp;&nbsp;发短信给 “张三”<br/>&nbsp;&nbsp;&nbsp;查文档 | 查公告 | 查协同</font></b>");
                    controller.setNeedContent("不好意思，我还是没能找到。");
                    controller.setSecenEnd(true);
                    controller.setIntype("");
                    controller.setNeedRender(true);
                    controller.setNeedRead(true);
                    contorller = controller;
                }else{
                    uniform = say.getContent();
                    setCurrentSpeechGrammer(EngineToDo.OPTION);
                    contorller = new ReciveFormController(false, EngineToDo.OPTION, "很抱歉，我没听明白，您能再重复一下吗？",true);//控制句柄
                }
            }
        }else if("".equals(say.getContent())){
            //说的内容为空
            contorller = notFound("请重新说要查找谁？");
        }else{
            //按人名查找
            notFoundCount = 0;
            String word = "";
            String userName = "";
            String[] _say = say.getContent().split("\n");
            userName = _say[0];
            // lastSayUserName is set in hello or after a zero-result lookup below, so saying the
            // same unfound name again ends the scene. An empty stored name never matches.
            if(!lastSayUserName.equals("")&&lastSayUserName.equals(say.getContent())){
                renderUi(userName,false);
                ReciveFormController controller = new ReciveFormController(false, "", word,true);//控制句柄
                controller.setContent("不好意思，我还是没能找到"+userName+"。我可以为您做以下事情：\n<br/><b><font size=6>&nbsp;&nbsp;&nbsp;发起协同<br/>&nbsp;&nbsp;&nbsp;查看今日安排<br/>&nbsp;&nbsp;&nbsp;查找 “张三”<br/>&nbsp;&nbsp;&nbsp;打电话给 “张三”<br/>&nbsp;&nbsp;&nbsp;发短信给 “张三”<br/>&nbsp;&nbsp;&nbsp;查文档 | 查公告 | 查协同</font></b>");
                controller.setNeedContent("不好意思，我还是没能找到"+userName+"。");
                controller.setSecenEnd(true);
                controller.setIntype("");
                controller.setNeedRender(true);
                controller.setNeedRead(true);
                contorller = controller;
            }else{
                boolean isTongming = appending;
                // The lookup uses the whole reply, while the prompts use only its first line.
                memberListTemp = findMember(say.getContent());
                if(memberListTemp.size()>1){
                    //如果找到多个人往下进行
                    renderUi(userName,false);
                    word = "##第几位##" + userName + "？我为你找到了" + memberListTemp.size() + "位相关联系人：\n\r";
                    int i = 1;
                    for (CMPOfflineContactMember entry : memberListTemp) {
                        word += (i++) + "." + entry.getDeptName() + "  " + entry.getName() + "\n\r";
                    }
                    setCurrentSpeechGrammer(EngineToDo.OPTION);
                    contorller = new ReciveFormController(false, EngineToDo.OPTION, word,true,false);//控制句柄
                    contorller.setNeedContent("第几位" + userName + "？");
                }else if(memberListTemp.size()==0){
                    // Counts failed name lookups, which timeouts reset to zero. The name is stored
                    // so that an identical next reply ends the scene.
                    repartCount++;
                    lastSayUserName = userName;
                    renderUi(userName,false);
                    word = "很抱歉，我没有找到"+userName+"，请重新说要"+curStep.getWord()+"谁。";
                    contorller = new ReciveFormController(false, EngineToDo.MENBER, word,true);
                    setCurrentSpeechGrammer(EngineToDo.MENBER);
                    contorller.setNeedContent("很抱歉，我没有找到"+userName);
                }else{
                    // Single match: its name is rendered, it is stored as SELECTUSER and the list
                    // is cleared, leaving the controller null.
                    renderUi(memberListTemp.get(0).getName(),false);
                    params.put("SELECTUSER",memberListTemp.get(0));
                    memberListTemp.clear();//选中后清空数组
                    isSuccesss = true;
                }
            }
        }
        return contorller;
    }

}
