/*
 * Base for one step of a scripted voice dialog: a node holds its scene, its step definition and a
 * parameter map, and answers each turn with a ReciveFormController. excuteNode sends a null input
 * to hello, which builds the step's opening prompt, and any other input to the subclass's excute,
 * which sets isSuccesss. getNextStep then picks the success or fail step from the step definition.
 * Helpers count misunderstood replies, let the user pick one of several newline-separated results
 * over two turns, and turn spoken Chinese ordinals into numbers.
 */
package com.rentedex.speech.capacityengine.controller.comondnode;

import android.content.Context;
import android.util.Log;

import com.rentedex.speech.capacityengine.controller.ConstantWord;
import com.rentedex.speech.capacityengine.controller.EngineToDo;
import com.rentedex.speech.capacityengine.model.bean.Synergy;
import com.rentedex.speech.model.bean.ReciveFormController;

import java.util.Map;
import java.util.regex.Pattern;

public abstract class CommondNode {

    protected Synergy curScene;
    protected Synergy.StepsBean curStep;
    protected Map<String, Object> params;

    protected Context mContext;
    /**
     * Counts how many times iDontKnowAndEnd has asked the user to repeat; it is never reset in
     * this class.
     */
    protected int repartCount = 0;
    protected boolean isSuccesss = false;

    /**
     * Set to the step type in hello; checkMultCmdWord later stamps it as the intype of the chosen
     * result.
     */
    private String currentSpeechGrammer = "";


    /**
     * State kept between two calls of checkMultCmdWord: the listed candidates and whether a
     * numbered choice is still awaited.
     */
    private boolean hasMultReadResult = false;
    private String[] multReadResult = null;
    protected String TAG = "CommonNode";


    public CommondNode(Synergy curScene, Synergy.StepsBean curStep, Map<String, Object> params) {
        this.curScene = curScene;
        this.curStep = curStep;
        this.params = params;
    }

    public void reset() {
    }

    protected ReciveFormController hello() {
        // Must run before checkMultCmdWord is used, or the chosen result gets the empty-string
        // intype.
        setCurrentSpeechGrammer(curStep.getType());
        ReciveFormController nextInstruct = new ReciveFormController(false, curStep.getType(), curStep.getWord() == null ? "" : curStep.getWord(), true);
        // parseBoolean gives false for null or any text other than "true" in any case, so a
        // missing flag means "do not read".
        nextInstruct.setNeedRead(Boolean.parseBoolean(curStep.getIsReadWord()));
        if (curStep.getWord() != null) {
            // needContent is the word up to its first space: a word "A B" gives "A", and a word
            // without spaces is used whole.
            String needcontent = curStep.getWord().split(" ")[0];
            nextInstruct.setNeedContent(needcontent);
        }
        // getEndSession is checked for null first, since unboxing a null Boolean would throw.
        if (curStep.getEndSession() != null && curStep.getEndSession()) {
            nextInstruct.setNeedResponse(false); //打完招呼就结束
        }
        return nextInstruct;
    }

    /***
     * 添加错误次数，如果第二次仍然不知道，就结束整场
     *
     * @param speechType 重复询问时使用的语音类型
     * @param needQuit 是否需要退出
     */
    protected ReciveFormController iDontKnowAndEnd(String speechType, Boolean needQuit) {
        ReciveFormController moreStep;
        // First call (count 0) asks to repeat and raises the count to 1; a later call with
        // needQuit true ends the scene with the capability list. With needQuit false it always
        // asks again and keeps counting.
        if (needQuit && repartCount >= 1) {
            String word = ConstantWord.SORRY_NOW_I_CAN + ConstantWord.I_CAN_DO;
            moreStep = new ReciveFormController(false, "", word, true);
            moreStep.setNeedContent(ConstantWord.SORRY_NOW_I_CAN_READ);
            moreStep.setIntype("");
            moreStep.setSecenEnd(true);
        } else {
            repartCount++;
            String word = ConstantWord.I_DON_KNOW_REPEAT;
            if (curScene != null) {
                curScene.getCommondType();
            }
            moreStep = new ReciveFormController(false, speechType, word, true);
            moreStep.setDontKnow(true);
        }
        return moreStep;
    }

    protected abstract ReciveFormController excute(ReciveFormController input);

    public ReciveFormController excuteNode(ReciveFormController input) {
        // A null input marks the node's first turn, so it greets instead of executing.
        return input == null ? hello() : excute(input);
    }

    public Synergy.StepsBean getNextStep() {
        // Step indices are stored as strings; a non-numeric one makes Integer.valueOf throw. An
        // index of -1 ends the scene, and any other index is looked up in the steps map by its
        // string form.
        int index = Integer.valueOf(curStep.getSuccessStepIndex());
        if (!isSuccesss) {
            index = Integer.valueOf(curStep.getFailStepIndex());
        }
        return index == -1 ? null : curScene.getStepsMap().get("" + index);
    }


    /**
     * 对多条结果进行处理：先列出多条结果供选择，再根据选定的序号将对应的单条结果写回传入对象。
     *
     * @param reciveFormController 通道结果；
     */
    protected ReciveFormController checkMultCmdWord(ReciveFormController reciveFormController) {

        ReciveFormController controller = null;

        //初始从上次回传的对象中将结果进行取出；
        if (!hasMultReadResult && reciveFormController.getContent() != null && !reciveFormController.getContent().equals("")) {

            multReadResult = reciveFormController.getContent().split("\n");

            //当结果是多条时
            if (multReadResult.length > 1) {
                hasMultReadResult = true;

                // For three lines the prompt reads the count, then "1 a", "2 b", "3 c" on separate
                // lines, then the question asking which one.
                String word = "我为你找到了" + multReadResult.length + "个：\n\r";
                int j = 1;
                for (String s : multReadResult) {
                    word += j++ + " " + s + "\n\r";
                }
                word += "您要选择第几个？";
                controller = new ReciveFormController(false, EngineToDo.OPTION, word, false);
                return controller;

            } else {//结果不是多余一条结果
                hasMultReadResult = false;
                multReadResult = null;
            }

        }

        //后续结果处理(从多条结果中取出指定的一条)
        if (hasMultReadResult) {

            // Second turn: empty or multi-line replies are rejected with a repeat request and the
            // candidates are kept, so the user can answer again.
            if (reciveFormController.getContent() == null || reciveFormController.getContent().equals("")) {
                controller = new ReciveFormController(false, EngineToDo.OPTION, ConstantWord.I_DON_KNOW_REPEAT, false);
                return controller;
            }

            String[] results = reciveFormController.getContent().split("\n");
            if (results.length > 1) {
                controller = new ReciveFormController(false, EngineToDo.OPTION, ConstantWord.I_DON_KNOW_REPEAT, false);
                return controller;
            }


            int selindex = strNum2Num(reciveFormController.getContent());

            //当存在多数结果数量内正常选定
            if (selindex > 0 && selindex <= multReadResult.length) {
                hasMultReadResult = false;

                // The chosen line is written back into the caller's object, and the method then
                // returns null, so callers tell "use the modified input" from "send this prompt"
                // by the null result.
                reciveFormController.setIntype(getCurrentSpeechGrammer());
                reciveFormController.setContent(multReadResult[selindex - 1]);
                reciveFormController.setIsperson(true); //当为多对象时，一定是人员；
                reciveFormController.setNeedRead(false);

                //结果索引超范围；
            } else {
                controller = new ReciveFormController(false, EngineToDo.OPTION, ConstantWord.I_DON_KNOW_REPEAT, false);
                return controller;
            }

        }

        return controller;
    }

    protected int strNum2Num(String strNum) {

        if (strNum == null) return -1;
        int selindex = -1;

        String str = strNum;
        // Strips the ordinal words, then maps Chinese digits to ASCII; 十 becomes 0 and 百 becomes
        // 00, fixed up below.
        str = str.replace("第", "").replace("个", "").replace("位", "");
        str = str.replace("九", "9").replace("八", "8").replace("七", "7").replace("六", "6").
                replace("五", "5").replace("四", "4").replace("三", "3").replace("二", "2").replace("一", "1").
                replace("十", "0").replaceAll("百", "00");

        // A lone 十 ("0") becomes "10"; a leading 十 before a digit, as in 十二 → "02", has its 0
        // turned into 1, giving "12".
        str = str.replaceFirst("^0(?![0-9])", "10");
        if (str.startsWith("0")) {
            str = str.replaceFirst("0", "1");
        }

        try {
            String regEx = "[^0-9]";
            Pattern p = Pattern.compile(regEx);

            // Drops every non-digit; if nothing is left, parseInt of "" throws, the catch logs it
            // and -1 is returned.
            selindex = Integer.parseInt(p.matcher(str).replaceAll("").trim());

            // Undoes the 十 marker inside longer numbers: 二十三 → "203" → 203, which is over 100, so
            // the zeros are removed to give 23. 二十 → 20 and 一百 → 100 stay as they are.
            if (selindex > 100) {
                selindex = Integer.parseInt(String.valueOf(selindex).replaceAll("0", "").trim());
            }
        } catch (Exception ex) {
            Log.e("linx", "strNum2Num: ", ex);
        }

        return selindex;
    }

    public String getCurrentSpeechGrammer() {
        return currentSpeechGrammer;
    }

    protected void setCurrentSpeechGrammer(String currentSpeechGrammer) {
        this.currentSpeechGrammer = currentSpeechGrammer;
    }
}
