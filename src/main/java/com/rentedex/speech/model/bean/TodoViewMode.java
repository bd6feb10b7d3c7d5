/*
 * BaseViewModel subclass whose only member is a nested type of three public strings.
 */
package com.rentedex.speech.model.bean;

public class TodoViewMode extends  BaseViewModel {


    public static class ScheduleBeyondContent {
        public String betondcreteName;
        public String beyondTime;
        public String beyondTitle;

    }
}
