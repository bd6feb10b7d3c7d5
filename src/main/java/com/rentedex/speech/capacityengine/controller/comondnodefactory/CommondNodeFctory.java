/*
 * Chooses the CommondNode subclass that handles a step, from the step's type string. Each node
 * gets the scene, the step and the params map the caller passes; the member, signlemember and
 * findmember nodes also get the ContorllerInterface. Several type strings share one class, and
 * that class branches on the type itself, as SearchViewCommondNode does. An unrecognized type
 * produces null.
 */
package com.rentedex.speech.capacityengine.controller.comondnodefactory;

import com.rentedex.speech.capacityengine.controller.comondnode.ActivityCommondNode;
import com.rentedex.speech.capacityengine.controller.comondnode.CommondNode;
import com.rentedex.speech.capacityengine.controller.comondnode.FindMemberCommondNode;
import com.rentedex.speech.capacityengine.controller.comondnode.LongTextCommondNode;
import com.rentedex.speech.capacityengine.controller.comondnode.MemberCommondNode;
import com.rentedex.speech.capacityengine.controller.comondnode.MultQueryCommondNode;
import com.rentedex.speech.capacityengine.controller.comondnode.OptionCommondNode;
import com.rentedex.speech.capacityengine.controller.comondnode.PhoneMemberCommondNode;
import com.rentedex.speech.capacityengine.controller.comondnode.PromptCommondNode;
import com.rentedex.speech.capacityengine.controller.comondnode.RemindCommondNode;
import com.rentedex.speech.capacityengine.controller.comondnode.ScheduleCommondNode;
import com.rentedex.speech.capacityengine.controller.comondnode.ScheduleViewCommondNode;
import com.rentedex.speech.capacityengine.controller.comondnode.SearchCommondNode;
import com.rentedex.speech.capacityengine.controller.comondnode.SearchViewCommondNode;
import com.rentedex.speech.capacityengine.controller.comondnode.ShortTextCommondNode;
import com.rentedex.speech.capacityengine.controller.comondnode.SubmitCommondNode;
import com.rentedex.speech.capacityengine.controller.comondnode.TodoViewCommonNode;
import com.rentedex.speech.capacityengine.controller.comondnode.ViewCommondNode;
import com.rentedex.speech.capacityengine.model.bean.Synergy;
import com.rentedex.speech.controller.ContorllerInterface;

import java.util.Map;

public class CommondNodeFctory {
    public static CommondNode createCmd(Synergy sence, Synergy.StepsBean step, Map<String, Object> params, ContorllerInterface contorllerInterface) {
        CommondNode node = null;
        // Matching is exact and case-sensitive. A null type throws NullPointerException, because a
        // Java switch on a String calls its hashCode.
        switch (step.getType()) {
            case "shorttext":
                node = new ShortTextCommondNode(sence, step, params);
                break;
            case "member":
                node = new MemberCommondNode(sence, step, params, contorllerInterface);
                break;
            case "longtext":
                node = new LongTextCommondNode(sence, step, params);
                break;
            case "option":
                node = new OptionCommondNode(sence, step, params);
                break;
            case "prompt":
                node = new PromptCommondNode(sence, step, params);
                break;
            case "submit":
                node = new SubmitCommondNode(sence, step, params);
                break;
            case "view":
                node = new ViewCommondNode(sence, step, params);
                break;
            case "remind":
                node = new RemindCommondNode(sence, step, params);
                break;
            case "schedule":
                node = new ScheduleCommondNode(sence, step, params);
                break;
            case "scheduleview":
                node = new ScheduleViewCommondNode(sence, step, params);
                break;
            case "todoview":
                node = new TodoViewCommonNode(sence, step, params);
                break;
            // The three search types share SearchCommondNode.
            case "searchdoc":
            case "searchcol":
            case "searchbul":
                node = new SearchCommondNode(sence, step, params);
                break;
            // The three result-view types share SearchViewCommondNode, which chooses its bean type
            // from the step type.
            case "docview":
            case "colview":
            case "bulview":
                node = new SearchViewCommondNode(sence, step, params);
                break;
            // Calling, sending and finding a user all use ActivityCommondNode.
            case "callphone":
            case "sendto":
            case "finduser":
                node = new ActivityCommondNode(sence, step, params);
                break;
            // The type string "signlemember" must match exactly as spelled here.
            case "signlemember":
                node = new PhoneMemberCommondNode(sence, step, params, contorllerInterface);
                break;
            case "findmember":
                node = new FindMemberCommondNode(sence, step, params, contorllerInterface);
                break;
            case "multquery":
                node = new MultQueryCommondNode(sence, step, params);
                break;

        }
        // There is no default case, so node is still null for a type that matches no case.
        return node;
    }
}
