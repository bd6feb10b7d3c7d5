package com.rentedex.speech.capacityengine.controller.comondnode;

import com.rentedex.speech.capacityengine.controller.EngineToDo;
import com.rentedex.speech.capacityengine.controller.SmartEngine;
import com.rentedex.speech.capacityengine.model.bean.Synergy;
import com.rentedex.speech.model.bean.ReciveFormController;
import com.rentedex.speech.model.bean.Schedule;
import com.rentedex.speech.speechengine.utils.CommonUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 今日安排节点 上一个节点传递是否有安排到这个节点
 * 展示今日安排
 */

public class ScheduleViewCommondNode extends CommondNode {

    List<Schedule> tasks =null;
    private List<Schedule> colAndEdocs =null;
    Map<String, List<Schedule>> all = null;
    /**
     * Set once the full announcement has been produced, by hello or by genCmd, so later excute
     * calls return null instead of parsing another answer.
     */
    private boolean nextstep = false;
    /**
     * True when hello read everything directly; false on the over-10 path, where excute must
     * handle the user's yes or no.
     */
    private boolean alreadyRead = false;

    public ScheduleViewCommondNode(Synergy curScene, Synergy.StepsBean curStep, Map<String,Object> params){
        super(curScene,curStep,params);
        repartCount = 0;
    }

    /**
     * 生成今日安排的播报指令
     *
     * @return 下一条指令
     */
    @Override
    protected ReciveFormController hello() {
        ReciveFormController nextInstruct = super.hello();
        String wordByKey = nextInstruct.getContent();
        //上个查看指令成功后, 数据存在那里
        if(wordByKey.startsWith("$")){
            // Stripping "$" rebuilds the key the lookup node used. For example, content "$today"
            // reads params "today_DATA".
            all = (Map<String, List<Schedule>>)params.get(wordByKey.replace("$", "") + "_DATA");
            if(all == null){
                isSuccesss =false;
                nextInstruct = null;
            }else {
                tasks = all.get("tasks");
                if (tasks == null) {
                    // Missing tasks become an empty list so the size checks below work.
                    // colAndEdocs can stay null and is null-checked at each use.
                    tasks = Collections.emptyList();
                }
                colAndEdocs = all.get("colAndEdocs");
                //安排超过10项时先询问是否播报
                if(tasks.size()<=10) {
                    String readWord = "";
                    String todoReadword = "";
                    String taskReadWord = "";
                    boolean needSeq = false;
                    // Numbering is added only for two or more tasks: two tasks give "1、…;2、…;",
                    // while a single task gets no prefix.
                    if (tasks.size() > 1) {
                        needSeq = true;
                    }
                    int count = 1;
                    // Called before the loop, which reads SmartEngine.sIs24Hour for each time
                    // range.
                    SmartEngine.is24HourFormat();
                    for (Schedule one : tasks) {
                        // Each task becomes its time-range read string, type name and title,
                        // separated by "。" and ended by ";".
                        taskReadWord +=(needSeq?(count+++"、"):"")+ CommonUtils.twoTime(one.getBeginDate(), one.getEndDate(), SmartEngine.sIs24Hour).getReadStr() + "。" + one.getTypeName() + "。" + one.getTitle()+";";
                    }
                    //今日安排主题念完,请示用户是否念协同
                    if (colAndEdocs != null && colAndEdocs.size() > 0) {
                        todoReadword += colAndEdocs.size() + "条超期待办未处理。好了就这些。需要我读出超期待办标题吗？";
                        params.put(EngineToDo.TODOVIEW,colAndEdocs);
                        isSuccesss =true;
                    }
                        // tasks is non-null here, so only its size decides between the two
                        // openings.
                        if (tasks != null&&tasks.size()>0) {
                            readWord = "好的，您今天的安排有：";
                            readWord += taskReadWord;
                            if (colAndEdocs != null && colAndEdocs.size() > 0) {
                                readWord += "。另外，您还有：";
                                readWord += todoReadword;
                                isSuccesss = true;
                            } else {
                                readWord += "好了就这些。";
                                // Tasks alone end the dialogue part with isSuccesss false; only
                                // pending colAndEdocs leave it true.
                                isSuccesss = false;
                            }
                        } else {
                            // No tasks and no colAndEdocs means nothing to announce: return null
                            // and mark failure.
                            if (colAndEdocs == null || colAndEdocs.size() <= 0) {
                                isSuccesss = false;
                                return null;
                            }
                            readWord += "好的，您今天有：";
                            readWord += todoReadword;
                            isSuccesss = true;
                        }
                    wordByKey = wordByKey.replace("$", "");
                    // The displayed content carries the answer markers, while the spoken text
                    // stays plain.
                    nextInstruct.setContent(readWord + "##需要##或##不需要##");
                    nextInstruct.setNeedContent(readWord);
                    nextInstruct.setData(all);
                    // Removes the stored data so it is consumed only once.
                    params.remove(wordByKey + "_DATA");
                    alreadyRead = true;
                    nextstep = true;
                }else{
                    alreadyRead=false;
                    // Over 10 tasks: ask first under the OPTION grammar. nextstep stays false so
                    // excute parses the reply.
                    nextInstruct.setContent("您的今日安排较多，共" +tasks.size()+"项，需要为您播报吗？##需要##或##不需要##");
                    nextInstruct.setNeedContent("您的今日安排较多，共" +tasks.size()+"项，需要为您播报吗？");
                    setCurrentSpeechGrammer(EngineToDo.OPTION);
                    nextInstruct.setIntype(EngineToDo.OPTION);
                    nextInstruct.setNeedRender(true);
                    nextInstruct.setNeedRead(true);
                }
            }
        }else{
            // Content without "$" is passed through unchanged.
            nextInstruct.setContent(wordByKey);
        }
        return nextInstruct;
    }

    /**
     * 处理用户是否需要播报的回答
     *
     * @param input 用户的输入
     * @return 下一条指令, 无需继续交互时为null
     */
    @Override
    protected ReciveFormController excute(ReciveFormController input) {
        ReciveFormController nextInstruct = null;
        // Everything was already spoken, so excute only republishes colAndEdocs and returns null.
        if (alreadyRead) {
            //上个步骤已直接读出了总数
            if (colAndEdocs != null && colAndEdocs.size() > 0) {
                isSuccesss = true;
                params.put(EngineToDo.TODOVIEW, colAndEdocs);
            }
        } else {
            if(!nextstep) {
                String option = input.getContent();
                if (option != null && !"".equals(option)) {
                    // Matching is by substring against the comma-separated strings. For example,
                    // "不用" matches the negative list, and "要" matches the positive one because it
                    // occurs inside "需要".
                    if ("不需要".equals(option.trim())||"不用,不要了,不用了谢谢".contains(option.trim())) {
                        //不需要播报具体安排
                        nextInstruct = genCmd(false);
                    } else if("需要,要的,可以".contains(option)){
                        //播报具体安排
                        nextInstruct = genCmd(true);
                    }else{
                        // Any other reply falls back to iDontKnowAndEnd with the OPTION grammar.
                        nextInstruct = iDontKnowAndEnd(EngineToDo.OPTION, true);
                    }
                } else {
                    //不知道达人的意图啊
                    nextInstruct = iDontKnowAndEnd(EngineToDo.OPTION, true);
                }
            }
        }
        return nextInstruct;
    }

    /**
     * Lists tasks without numbering. The read flag only chooses the spoken text: true speaks the
     * full list, while false speaks just the colAndEdocs sentence, or nothing when there are none.
     */
    private ReciveFormController genCmd(boolean read) {
        ReciveFormController nextInstruct = super.hello();
        String readWord = "好的，您今天的安排有：";
        SmartEngine.is24HourFormat();
        for (Schedule one : tasks) {
            readWord +=CommonUtils.twoTime(one.getBeginDate(),one.getEndDate(), SmartEngine.sIs24Hour).getReadStr() + "。" + one.getTypeName()+ "。"+ one.getTitle()+";";
        }
        //今日安排主题念完,请示用户是否念协同
        if (colAndEdocs != null && colAndEdocs.size() > 0) {
            if(tasks!=null&&tasks.size()>0){
                readWord +=  "。另外，您还有";
            }else{
                // With no tasks, this opening replaces the header built above.
                readWord = "好的，您今天有：";
            }
            readWord += colAndEdocs.size() + "条超期待办未处理。好了就这些。需要我读出超期待办标题吗？";
            nextInstruct.setContent(readWord+ "##需要##或##不需要##");
            nextInstruct.setNeedContent(read?readWord:"另外，您还有" + colAndEdocs.size() + "条超期待办未处理。好了就这些。需要我读出超期待办标题吗？");
            isSuccesss =true;
            params.put(EngineToDo.TODOVIEW, colAndEdocs);
        }else{
            readWord += "。好了就这些。";
            nextInstruct.setContent(readWord+ "##需要##或##不需要##");
            nextInstruct.setNeedContent(read?readWord:"");
            isSuccesss = false;
        }
        nextInstruct.setData(all);
        // Marks the dialogue done so the next excute call returns null.
        nextstep =true;
        return nextInstruct;

    }
}
