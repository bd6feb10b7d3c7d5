/*
 * Checks the result of a schedule lookup and, when it holds any entries, keeps it for a later
 * node. The whole map is stored in the shared params under the step key plus "_DATA", and
 * isSuccesss records whether anything was found.
 */
package com.rentedex.speech.capacityengine.controller.comondnode;

import com.rentedex.speech.capacityengine.model.bean.Synergy;
import com.rentedex.speech.model.bean.ReciveFormController;
import com.rentedex.speech.model.bean.Schedule;

import java.util.List;
import java.util.Map;

/**
 * 今日安排节点
 * 将数据获取到变量中,供后续节点播报
 */

public class ScheduleCommondNode extends CommondNode {

    public ScheduleCommondNode(Synergy curScene, Synergy.StepsBean curStep, Map<String,Object> params){
        super(curScene,curStep,params);
        TAG = "ScheduleCommondNode";
    }

    @Override
    protected ReciveFormController hello() {
        ReciveFormController nextInstruct = super.hello();
        // The lookup step shows nothing, so rendering is turned off for its instruction.
        nextInstruct.setNeedRender(false);
        return nextInstruct;
    }

    /**
     * 检查是否有数据
     *
     * @param input 用户的输入
     * @return ReciveFormController
     */
    @Override
    protected ReciveFormController excute(ReciveFormController input) {
        // A false istrue result marks failure without reading the data.
        if(!input.istrue()){
            isSuccesss=false;
        }else{
            // The data is cast to a map of lists keyed "tasks" and "colAndEdocs".
            Map<String, List<Schedule>> all = (Map<String, List<Schedule>>)input.getData();
            if (all == null) {
                isSuccesss = false;
                return null;
            }
            List<Schedule> tasks = all.get("tasks");
            List<Schedule> colAndEdocs = all.get("colAndEdocs");
            // Either list being non-empty counts as success. For example, tasks empty and
            // colAndEdocs with 2 items succeeds, while both null or empty fails.
            if((tasks!=null&&tasks.size()!=0)||(colAndEdocs!=null&&colAndEdocs.size()!=0)){
                isSuccesss = true;
                //把接口返回数据保存
                params.put(curStep.getKey() + "_DATA", input.getData());
            }else{
                isSuccesss=false;
                return null;
            }
        }
        // Every branch returns null, so the outcome is carried only by isSuccesss and params.
        return null;
    }
}
