/*
 * Callback contract with three methods: load from a ReciveFormController.NetAction, close on a
 * RobortMainLayout.CloseRobotEvent, and refresh from a BaseViewModel.
 */
package com.rentedex.speech.model.myinterface;

import com.rentedex.speech.model.bean.BaseViewModel;
import com.rentedex.speech.model.bean.ReciveFormController;
import com.rentedex.speech.view.RobortMainLayout;

public interface ReciveTypeInterface {


     void loadUrl(ReciveFormController.NetAction action);

     void closeDialog(RobortMainLayout.CloseRobotEvent event);


    void getMesToRefresh(BaseViewModel data);
}
