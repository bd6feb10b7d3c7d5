/*
 * Carries one reply to be shown and possibly spoken: who speaks, a content type, the content and a
 * set of flags. It also holds an optional NetAction made of a url, a method and parameters, and an
 * arbitrary data object. The four-argument constructor fixes every flag's starting value, and the
 * five-argument one delegates to it and then overrides only isAppending. Six fields are public and
 * also have accessors, so they can be changed either way.
 */
package com.rentedex.speech.model.bean;

import java.util.HashMap;
import java.util.Map;

public class ReciveFormController {

    public String intype;
    public boolean isperson;
    public String content;
    public boolean isnext;
    public boolean istrue;
    /**
     * Starts null; no constructor sets it.
     */
    public String needContent;
    /**
     * 是否要渲染页面
     */
    private boolean isNeedRender;
    /**
     * 是添加上屏
     */
    private boolean isAppending;
    private NetAction netAction;
    /**
     * 是否需要读出来
     */
    private boolean needRead;
    private boolean isDontKnow;
    private boolean needResponse;
    private boolean sceneEndAndSpeech;

    /**
     * 场景结束
     */
    private boolean secenEnd;

    /**
     * Starts null and may hold any type, so readers must cast it.
     */
    private Object data;
    /**
     * 构造一个ReciveFormController的实例
     *
     * @param isperson --- 是真人还是机器人说话
     * @param intype   --- 内容类型
     * @param content  -- 要上屏幕的内容
     * @param nextStep -- 是否说完话就下一个场景
     * @param isAppending --- 是否添加上屏
     */
    public ReciveFormController(boolean isperson, String intype, String content, boolean nextStep, boolean isAppending) {
     // The delegated constructor resets isAppending to false, so it is the assignment after it
     // that makes the argument take effect.
     this(isperson,intype, content, nextStep);
     this.isAppending = isAppending;
    }

    /**
     * Defaults: istrue, isNeedRender, needRead and needResponse start true; isAppending,
     * isDontKnow, sceneEndAndSpeech and secenEnd start false; needContent, netAction and data are
     * left null.
     */
    public ReciveFormController(boolean isperson, String intype, String content, boolean nextStep) {
        this.istrue = true;
        this.intype = intype;
        this.isperson = isperson;
        this.content = content;
        this.isnext = nextStep;
        this.isNeedRender = true;
        this.isAppending = false;
        needRead=true;
        isDontKnow=false;
        needResponse=true;
        sceneEndAndSpeech=false;
        secenEnd=false;
    }


    public String getNeedContent() {
        return needContent;
    }

    public void setNeedContent(String needContent) {
        this.needContent = needContent;
    }

    public String getIntype() {
        return intype;
    }

    public void setIntype(String intype) {
        this.intype = intype;
    }

    public boolean istrue() {
        return istrue;
    }

    public void setIstrue(boolean istrue) {
        this.istrue = istrue;
    }

    public boolean isperson() {
        return isperson;
    }

    public void setIsperson(boolean isperson) {
        this.isperson = isperson;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isnext() {
        return isnext;
    }

    public void setIsnext(boolean isnext) {
        this.isnext = isnext;
    }

    public boolean isNeedRender() {
        return isNeedRender;
    }

    public void setNeedRender(boolean needRender) {
        isNeedRender = needRender;
    }

    public NetAction getNetAction() {
        return netAction;
    }

    public void setNetAction(NetAction netAction) {
        this.netAction = netAction;
    }

    public boolean isAppending() {
        return isAppending;
    }

    public void setAppending(boolean appending) {
        isAppending = appending;
    }

    public boolean isSecenEnd() {
        return secenEnd;
    }

    public void setSecenEnd(boolean secenEnd) {
        this.secenEnd = secenEnd;
    }

    public boolean isNeedRead() {
        return needRead;
    }

    public void setNeedRead(boolean needRead) {
        this.needRead = needRead;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isDontKnow() {
        return isDontKnow;
    }

    public void setDontKnow(boolean dontKnow) {
        isDontKnow = dontKnow;
    }

    public boolean isNeedResponse() {
        return needResponse;
    }

    public void setNeedResponse(boolean needResponse) {
        this.needResponse = needResponse;
    }

    public boolean isSceneEndAndSpeech() {
        return sceneEndAndSpeech;
    }

    public void setSceneEndAndSpeech(boolean sceneEndAndSpeech) {
        this.sceneEndAndSpeech = sceneEndAndSpeech;
    }

    public static class NetAction {
        private String url;
        private String method;
        private Map<String, Object> params;

        public NetAction(String url, String method, Map<String, Object> params) {
            this.url = url;
            this.method = method;
            // Copies the given map into a new HashMap, so later changes to the caller's map do not
            // show here; a null params makes putAll throw NullPointerException. The copy is
            // shallow, so the values themselves are shared.
            this.params = new HashMap<>();
            this.params.putAll(params);
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Returns the internal map, so callers can add or remove parameters in place.
         */
        public Map<String, Object> getParams() {
            return params;
        }

        /**
         * Unlike the constructor, this stores the given map itself without copying it.
         */
        public void setParams(Map<String, Object> params) {
            this.params = params;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }
    }
}
