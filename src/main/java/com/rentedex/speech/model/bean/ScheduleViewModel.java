/*
 * Data holder for a schedule view: a plan heading, a heading for the "beyond" section, a footer
 * text, a "more" link, and two lists of entries, one for each nested type. Every field is reached
 * through plain getters and setters with no checks. The three heading and footer strings are also
 * public, so callers may read or write them directly.
 */
package com.rentedex.speech.model.bean;

import java.util.ArrayList;

public class ScheduleViewModel extends BaseViewModel {

    public String planHead;
    public String beyondhead;
    public String foot;
    /**
     * Both lists start empty, so the getters return a usable list until a setter runs. The setters
     * store the given list reference itself, so later changes by the caller show through, and
     * passing null makes the getter return null.
     */
    private ArrayList<SchedulePlanContent> planList = new ArrayList<>();
    private ArrayList<ScheduleBeyondContent> beyondContentList = new ArrayList<>();

    public String getPlanHead() {
        return planHead;
    }

    public void setPlanHead(String planHead) {
        this.planHead = planHead;
    }

    public String getBeyondhead() {
        return beyondhead;
    }

    public void setBeyondhead(String beyondhead) {
        this.beyondhead = beyondhead;
    }

    public String getFoot() {
        return foot;
    }

    public void setFoot(String foot) {
        this.foot = foot;
    }

    public ArrayList<SchedulePlanContent> getPlanList() {
        return planList;
    }

    public void setPlanList(ArrayList<SchedulePlanContent> planList) {
        this.planList = planList;
    }

    public ArrayList<ScheduleBeyondContent> getBeyondContentList() {
        return beyondContentList;
    }

    public void setBeyondContentList(ArrayList<ScheduleBeyondContent> beyondContentList) {
        this.beyondContentList = beyondContentList;
    }

    /**
     * Link target for the view's "more" entry; unlike the headings it is private, so only the
     * accessors reach it.
     */
    private String moreUrl;

    public String getMoreUrl() {
        return moreUrl;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }

    /**
     * One plan entry: a title, a time range, a type name and a link, all free-form strings stored
     * exactly as given.
     */
    public static class SchedulePlanContent {
        public String planTitle;
        public String timeRange;
        public String typeName;
        public String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTimeRange() {
            return timeRange;
        }

        public void setTimeRange(String timeRange) {
            this.timeRange = timeRange;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public String getPlanTitle() {
            return planTitle;
        }

        public void setPlanTitle(String planTitle) {
            this.planTitle = planTitle;
        }

    }

    /**
     * One entry of the beyond section; type is private while the other four fields are public, so
     * only type needs the accessors.
     */
    public static class ScheduleBeyondContent {
        public String betondcreteName;
        public String beyondTime;
        public String beyondTitle;
        private String type;
        public String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getBeyondTitle() {
            return beyondTitle;
        }

        public void setBeyondTitle(String beyondTitle) {
            this.beyondTitle = beyondTitle;
        }

        public String getBetondcreteName() {
            return betondcreteName;
        }

        public void setBetondcreteName(String betondcreteName) {
            this.betondcreteName = betondcreteName;
        }

        public String getBeyondTime() {
            return beyondTime;
        }

        public void setBeyondTime(String beyondTime) {
            this.beyondTime = beyondTime;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }


    }


}
