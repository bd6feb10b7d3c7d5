/*
 * Declares one callback that receives a ReciveFormController command so it can set a type from it.
 */
package com.rentedex.speech.capacityengine.model.myinterface;

import com.rentedex.speech.model.bean.ReciveFormController;

public interface CommondNodeInterface {
    
    /**
     * 设置type
     */
    void setType(ReciveFormController command);
    
}
