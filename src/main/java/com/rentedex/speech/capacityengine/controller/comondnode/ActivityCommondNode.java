/*
 * A step node that greets with a contact already chosen earlier in the scene and succeeds on any
 * reply.
 */
package com.rentedex.speech.capacityengine.controller.comondnode;

import com.rentedex.cmp.plugins.offlinecontacts.entity.CMPOfflineContactMember;
import com.rentedex.speech.capacityengine.model.bean.Synergy;
import com.rentedex.speech.model.bean.ReciveFormController;

import java.util.Map;

public class ActivityCommondNode extends CommondNode {

    public ActivityCommondNode(Synergy curScene, Synergy.StepsBean curStep, Map<String, Object> params) {
        super(curScene, curStep, params);
        TAG = "ActivityCommondNode";
    }


    @Override
    protected ReciveFormController hello() {

        ReciveFormController cmd = super.hello();
        // Precondition: params must hold a CMPOfflineContactMember under "SELECTUSER"; a missing
        // entry makes getName throw a NullPointerException, and another type makes the cast fail.
        CMPOfflineContactMember user = (CMPOfflineContactMember) params.get("SELECTUSER");
        // Writes the name into the shared map, so later nodes of the same scene can read
        // "$username".
        params.put("$username", user.getName());
        cmd.setData(user);
        return cmd;
    }

    @Override
    protected ReciveFormController excute(ReciveFormController input) {
        // Any reply counts as success, so getNextStep follows the success index; returning null
        // gives no further instruction for this turn.
        isSuccesss = true;
        return null;
    }

}
