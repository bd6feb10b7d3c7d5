/*
 * Models a multi-step command: an id, a type, a name and command keys, plus an ordered list of
 * StepsBean nodes. Each node carries its own index string, prompt text, further index strings such
 * as successStepIndex and failStepIndex, an optional alert with buttons, request fields, view
 * settings and option entries. The nested static classes mirror a nested JSON layout, and Gson
 * uses each field name as its key unless @SerializedName overrides it. The list gives no lookup by
 * index, so initSteps must run after steps is set to build stepsMap; stepsMap stays null until
 * then, and setSteps does not refresh it.
 */
package com.rentedex.speech.capacityengine.model.bean;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Synergy {

    private int commondID;
    private int commondType;
    private String name;
    private String commandKeys;
    private List<StepsBean> steps;
    /**
     * Derived from steps and keyed by each step's stepIndex. It is null until initSteps runs, and
     * it goes stale if setSteps later replaces the list without initSteps being called again.
     */
    private Map<String, StepsBean> stepsMap;

    public int getCommondID() {
        return commondID;
    }

    public void setCommondID(int commondID) {
        this.commondID = commondID;
    }

    public int getCommondType() {
        return commondType;
    }

    public void setCommondType(int commondType) {
        this.commondType = commondType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCommandKeys() {
        return commandKeys;
    }

    public void setCommandKeys(String commandKeys) {
        this.commandKeys = commandKeys;
    }

    public List<StepsBean> getSteps() {
        return steps;
    }

    /**
     * Only replaces the list reference; call initSteps again afterwards or getStepsMap keeps
     * returning the old index.
     */
    public void setSteps(List<StepsBean> steps) {
        this.steps = steps;
    }

    /**
     * 按stepIndex建立步骤索引
     */
    public void initSteps() {
        // A fresh map is built on every call, so calling this again after changing steps drops
        // entries for removed steps rather than merging with them.
        stepsMap = new HashMap<>();
        // Throws NullPointerException if steps was never set; an empty list yields an empty map.
        for (StepsBean step : steps) {
            // A repeated stepIndex overwrites the earlier entry. For example, steps with indexes
            // "1", "2", "1" give a two-entry map where "1" maps to the third step. A null
            // stepIndex is kept as HashMap's single null key.
            stepsMap.put(step.getStepIndex(), step);
        }
    }

    /**
     * Returns the live map instance rather than a copy, so changes made through it affect later
     * lookups; it returns null if initSteps has not run.
     */
    public Map<String, StepsBean> getStepsMap() {
        return stepsMap;
    }

    /**
     * One node of the command. Its index and link fields are all plain strings, so any comparison
     * with stepsMap keys is exact string equality.
     */
    public static class StepsBean {

        private String word;
        private String stepIndex;
        /**
         * Stored as a String rather than a boolean, so callers must compare its text themselves.
         */
        private String isReadWord;
        private String key;
        private String type;
        private String fieldType;
        private String endKeys;
        private String successStepIndex;
        private String failStepIndex;
        private AlertInfoBean alertInfo;
        private String submitUrl;
        private String header;
        private DataBean data;
        private ViewConfigBean viewConfig;
        private List<OptionStepsBean> optionSteps;
        /**
         * Boxed Boolean, so it is null when the source omits it; unboxing it straight into a
         * boolean would throw NullPointerException.
         */
        private Boolean endSession;

        public String getStepIndex() {
            return stepIndex;
        }

        public void setStepIndex(String stepIndex) {
            this.stepIndex = stepIndex;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public String getIsReadWord() {
            return isReadWord;
        }

        public void setIsReadWord(String isReadWord) {
            this.isReadWord = isReadWord;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getFieldType() {
            return fieldType;
        }

        public void setFieldType(String fieldType) {
            this.fieldType = fieldType;
        }

        public String getEndKeys() {
            return endKeys;
        }

        public void setEndKeys(String endKeys) {
            this.endKeys = endKeys;
        }

        public String getSuccessStepIndex() {
            return successStepIndex;
        }

        public void setSuccessStepIndex(String successStepIndex) {
            this.successStepIndex = successStepIndex;
        }

        public String getFailStepIndex() {
            return failStepIndex;
        }

        public void setFailStepIndex(String failStepIndex) {
            this.failStepIndex = failStepIndex;
        }

        public AlertInfoBean getAlertInfo() {
            return alertInfo;
        }

        public void setAlertInfo(AlertInfoBean alertInfo) {
            this.alertInfo = alertInfo;
        }

        public String getSubmitUrl() {
            return submitUrl;
        }

        public void setSubmitUrl(String submitUrl) {
            this.submitUrl = submitUrl;
        }

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public ViewConfigBean getViewConfig() {
            return viewConfig;
        }

        public void setViewConfig(ViewConfigBean viewConfig) {
            this.viewConfig = viewConfig;
        }

        public List<OptionStepsBean> getOptionSteps() {
            return optionSteps;
        }

        public void setOptionSteps(List<OptionStepsBean> optionSteps) {
            this.optionSteps = optionSteps;
        }

        public Boolean getEndSession() {
            return endSession;
        }

        public void setEndSession(Boolean endSession) {
            this.endSession = endSession;
        }

        public static class AlertInfoBean {

            private String title;
            private String message;
            private List<ButtonsBean> buttons;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public List<ButtonsBean> getButtons() {
                return buttons;
            }

            public void setButtons(List<ButtonsBean> buttons) {
                this.buttons = buttons;
            }

            /**
             * Pairs a button title with a step index string of the same kind used as stepsMap
             * keys.
             */
            public static class ButtonsBean {

                private String stepIndex;
                private String title;

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getStepIndex() {
                    return stepIndex;
                }

                public void setStepIndex(String stepIndex) {
                    this.stepIndex = stepIndex;
                }
            }
        }

        public static class DataBean {

            /**
             * The JSON key includes a trailing colon, so input that uses a plain "title" key
             * leaves this field null.
             */
            @SerializedName("title:")
            private String title;
            private String members;
            private String content;

            /**
             * Getter for the field filled from the "title:" key.
             */
            public String get_$Title161() {
                return title;
            }

            public void set_$Title161(String title) {
                this.title = title;
            }

            public String getMembers() {
                return members;
            }

            public void setMembers(String members) {
                this.members = members;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }

        public static class ViewConfigBean {

            private String jsapi;
            private String openAppMethod;
            /**
             * Uses its own DataBeanX type even though DataBeanX declares the same three fields as
             * DataBean, so the two types are not interchangeable.
             */
            private DataBeanX data;

            public String getJsapi() {
                return jsapi;
            }

            public void setJsapi(String jsapi) {
                this.jsapi = jsapi;
            }

            public String getOpenAppMethod() {
                return openAppMethod;
            }

            public void setOpenAppMethod(String openAppMethod) {
                this.openAppMethod = openAppMethod;
            }

            public DataBeanX getData() {
                return data;
            }

            public void setData(DataBeanX data) {
                this.data = data;
            }

            public static class DataBeanX {

                /**
                 * Same "title:" key mapping as in DataBean, so a plain "title" key is likewise
                 * ignored here.
                 */
                @SerializedName("title:")
                private String title;
                private String content;
                private String members;

                public String get_$Title9() {
                    return title;
                }

                public void set_$Title9(String title) {
                    this.title = title;
                }

                public String getMembers() {
                    return members;
                }

                public void setMembers(String members) {
                    this.members = members;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }
            }
        }

        /**
         * Maps an option key to a step index string, following the same lookup convention as the
         * buttons.
         */
        public static class OptionStepsBean {
            private String optionKey;
            private String stepIndex;

            public String getOptionKey() {
                return optionKey;
            }

            public void setOptionKey(String optionKey) {
                this.optionKey = optionKey;
            }

            public String getStepIndex() {
                return stepIndex;
            }

            public void setStepIndex(String stepIndex) {
                this.stepIndex = stepIndex;
            }
        }
    }
}
