/*
 * Loads scene definitions and uploads recognition grammars built from command keys, option keys
 * and offline contact names. It then runs a dialogue: the first recognized text picks a scene by
 * the longest command key it contains. runStep creates one node per step, and all nodes of a scene
 * share the same params map. The public entry methods are synchronized. curScene, curStep and
 * curNode are set together in startScene and runStep and cleared together in endScene, so a
 * non-null curScene means a current step and node exist.
 */
package com.rentedex.speech.capacityengine.controller;

import android.content.Context;
import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.R;
import com.rentedex.cmp.plugins.offlinecontacts.manager.CMPOfflineContactManager;
import com.rentedex.speech.capacityengine.controller.comondnode.CommondNode;
import com.rentedex.speech.capacityengine.controller.comondnodefactory.CommondNodeFctory;
import com.rentedex.speech.capacityengine.model.bean.Synergy;
import com.rentedex.speech.controller.ContorllerInterface;
import com.rentedex.speech.model.bean.ReciveFormController;
import com.rentedex.speech.speechengine.SpeechEngineFactory;
import com.rentedex.uc.utils.CMPLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 场景引擎：把一级命令匹配到场景（res/raw/speech_scenes.json），再按步骤逐个执行命令节点。
 * 每个节点的回复通过 ContorllerInterface 交给控制器去显示、朗读并开始下一轮识别；
 * 控制器把识别结果和网络请求结果经 engineTodo 交回当前节点。
 */
public class SmartEngine {
    private static final String TAG = "SmartEngine";

    /**
     * These ids name the grammars built in uploadGrammer. The speech engine stores each cloud
     * grammar id under the same string, so listeners must use exactly these ids.
     */
    public static final String FIRST_GRAMMAR = "firstGrammarId";
    public static final String SELECT_GRAMMAR = "selectGrammarId";
    public static final String CONTACT_GRAMMAR = "contactGrammarId";
    public static final String QUERY_COL_GRAMMAR = "queryColGrammarId";

    /**
     * 步骤类型中需要网络请求的：它们的结果必须回到发出请求的那一步
     */
    private static final Set<String> NET_TYPES = new LinkedHashSet<String>(Arrays.asList(
            EngineToDo.SCHEDULE, EngineToDo.SEARCHCOL, EngineToDo.SEARCHDOC, EngineToDo.SEARCHBUL,
            EngineToDo.SUNBMIT, EngineToDo.VIEW));

    /**
     * Static; refreshed by is24HourFormat and left at true until a context is available.
     */
    public static boolean sIs24Hour = true;

    private static SmartEngine smartEngine;
    /**
     * Holds the application context where one exists, so the singleton does not keep an activity
     * alive.
     */
    private static Context sContext;

    private List<Synergy> scenes = new ArrayList<Synergy>();
    private ContorllerInterface contorllerInterface;
    private Synergy curScene;
    private Synergy.StepsBean curStep;
    private CommondNode curNode;
    /**
     * Replaced with a new map when each scene starts and handed to every node of that scene, so
     * values stored by one step are visible to later steps.
     */
    private Map<String, Object> params = new HashMap<String, Object>();
    /**
     * Taken from the endSession flag of the step that last replied; publish ends the scene once
     * that reply goes out.
     */
    private boolean endAfterReply = false;
    /**
     * Survives endScene and is cleared only by reset, so a repeated command can reuse the last
     * spoken user name.
     */
    private Synergy lastScene;
    private String lastSayUserName = "";

    private SmartEngine(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        loadScenes();
        is24HourFormat();
        uploadGrammer("all");
    }

    public static synchronized SmartEngine getInstance(Context context) {
        // A new engine is built whenever the application context differs. Each construction
        // reloads the scenes and re-uploads every grammar.
        if (smartEngine == null || sContext != (context.getApplicationContext() != null ? context.getApplicationContext() : context)) {
            smartEngine = new SmartEngine(context);
        }
        return smartEngine;
    }

    /**
     * 按系统设置刷新 sIs24Hour
     */
    public static void is24HourFormat() {
        if (sContext != null) {
            sIs24Hour = DateFormat.is24HourFormat(sContext);
        }
    }

    public void setContorllerInterface(ContorllerInterface contorllerInterface) {
        this.contorllerInterface = contorllerInterface;
    }

    /**
     * 当前步骤要听的类型；没有场景时为 null（听一级命令）
     */
    public synchronized String getNodeType() {
        return curNode == null ? null : curNode.getCurrentSpeechGrammer();
    }

    public synchronized boolean hasSence() {
        return curScene != null;
    }

    /**
     * 停止监听：当前节点的提醒计时一并停掉
     */
    public synchronized void stopListener() {
        if (curNode != null) {
            // The scene and the step stay in place, so the next result still goes to the same
            // node.
            curNode.reset();
        }
    }

    /**
     * 结束当前场景，忘掉上一个场景
     */
    public synchronized void reset() {
        endScene();
        lastScene = null;
        lastSayUserName = "";
    }

    /**
     * 识别结果或网络结果：没有场景时匹配场景，否则交给当前节点
     */
    public synchronized void engineTodo(ReciveFormController data) {
        try {
            // With no scene, any result, including a network one, is treated as spoken text to be
            // matched against the scenes.
            if (curScene == null) {
                startScene(data);
                return;
            }
            // A late result from another step's request is dropped rather than fed to the wrong
            // node; for example, a schedule result arriving during a search step. Results with no
            // intype, or with a type outside NET_TYPES, always go to the node.
            if (data.getIntype() != null && NET_TYPES.contains(data.getIntype()) && !data.getIntype().equals(curStep.getType())) {
                CMPLog.i(TAG, "丢弃不属于当前步骤的结果：" + data.getIntype() + "，当前步骤：" + curStep.getType());
                return;
            }
            // A non-null reply means the node still needs the user. Null means the step is
            // finished, and runStep moves on to the next step and may chain further.
            ReciveFormController reply = curNode.excuteNode(data);
            if (reply != null) {
                publish(reply);
                return;
            }
            runStep(curNode.getNextStep());
        } catch (Exception e) {
            CMPLog.e(TAG, "场景执行出错：" + e);
            endScene();
            publish(sorry());
        }
    }

    /**
     * 上传识别语法："contact" 为通讯录变更后更新含人名的语法，其他值上传全部语法
     */
    public void uploadGrammer(String type) {
        // Names are reduced to letters and digits and de-duplicated. If the contact list cannot be
        // read, the name rules are simply left out and the upload still goes ahead.
        List<String> names = new ArrayList<String>();
        try {
            for (String name : new CMPOfflineContactManager(sContext).memberNameList()) {
                String n = grammarWord(name);
                if (!"".equals(n) && !names.contains(n)) {
                    names.add(n);
                }
            }
        } catch (Exception e) {
            CMPLog.e(TAG, "读取离线通讯录失败：" + e.getMessage());
        }
        // With no names, nameRule is null and every grammar that refers to $name is either skipped
        // or built without it.
        String nameRule = names.isEmpty() ? null : "$name = " + join(names) + ";\n";
        List<String> commands = new ArrayList<String>();
        // Options start with the yes, no and next-step words, then gain every option key from
        // every step.
        List<String> options = new ArrayList<String>(Arrays.asList("需要", "不需要", "下一步"));
        for (Synergy scene : scenes) {
            // One string holds several command keys separated by "|"; each piece becomes one
            // alternative of $cmd.
            for (String key : scene.getCommandKeys().split("\\|")) {
                String k = grammarWord(key);
                if (!"".equals(k) && !commands.contains(k)) {
                    commands.add(k);
                }
            }
            for (Synergy.StepsBean step : scene.getSteps()) {
                if (step.getOptionSteps() != null) {
                    for (Synergy.StepsBean.OptionStepsBean option : step.getOptionSteps()) {
                        String o = grammarWord(option.getOptionKey());
                        if (!"".equals(o) && !options.contains(o)) {
                            options.add(o);
                        }
                    }
                }
            }
        }
        // Adds spoken ordinals such as 第三个 and 第三位, twenty entries in all, so the user can pick an
        // item by its position.
        String[] digits = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
        for (String d : digits) {
            options.add("第" + d + "个");
            options.add("第" + d + "位");
        }
        com.rentedex.speech.speechengine.SpeechEngine engine = SpeechEngineFactory.initEngine(SpeechEngineFactory.TYPE_IFLY, sContext);
        if (nameRule != null) {
            // These two grammars depend only on the names, so they are rebuilt on every upload
            // that has names, including the "contact" case.
            engine.uploadGrammar(CONTACT_GRAMMAR, abnf("$main = $name | 下一步;\n" + nameRule));
            engine.uploadGrammar(QUERY_COL_GRAMMAR, abnf("$main = [查找] $name 发给我的 $col;\n$col = 待办协同 | 已办协同;\n" + nameRule));
        }
        // A contact change alters only names, so the select grammar is not resent. The first-level
        // grammar is resent because it embeds $name.
        if ("contact".equals(type)) {
            if (nameRule != null) {
                engine.uploadGrammar(FIRST_GRAMMAR, abnf("$main = $cmd [$name];\n$cmd = " + join(commands) + ";\n" + nameRule));
            }
            return;
        }
        if (!commands.isEmpty()) {
            // Example: keys 发起协同 and 查日程 with no names give "$main = $cmd;" followed by "$cmd =
            // 发起协同 | 查日程;".
            engine.uploadGrammar(FIRST_GRAMMAR, abnf((nameRule == null ? "$main = $cmd;\n" : "$main = $cmd [$name];\n")
                    + "$cmd = " + join(commands) + ";\n" + (nameRule == null ? "" : nameRule)));
        }
        // Sent even when no scenes were loaded, because the yes/no and ordinal options are always
        // present.
        engine.uploadGrammar(SELECT_GRAMMAR, abnf("$main = " + join(options) + ";\n"));
    }

    private void startScene(ReciveFormController data) {
        // Empty text gets an ask-again reply marked dontKnow, and no scene is started.
        String text = data.getContent() == null ? "" : data.getContent().trim();
        if ("".equals(text)) {
            ReciveFormController again = new ReciveFormController(false, "", ConstantWord.I_DON_KNOW_REPEAT, true);
            again.setDontKnow(true);
            publish(again);
            return;
        }
        Synergy scene = null;
        String matchedKey = null;
        String sceneWord = null;
        // The text may hold several candidate sentences separated by newlines. They are tried in
        // order, and the first line that contains any key wins.
        for (String line : text.split("\n")) {
            int best = 0;
            for (Synergy s : scenes) {
                for (String key : s.getCommandKeys().split("\\|")) {
                    String k = key.trim();
                    // Keeps the longest contained key across all scenes. With keys 协同 and 发起协同 and
                    // the line 发起协同, length 4 beats 2. On equal length the earlier key stays,
                    // because the test is strictly greater.
                    if (k.length() > best && line.contains(k)) {
                        best = k.length();
                        scene = s;
                        matchedKey = k;
                        sceneWord = line.trim();
                    }
                }
            }
            if (scene != null) {
                break;
            }
        }
        if (scene == null) {
            ReciveFormController unknown = new ReciveFormController(false, "", ConstantWord.SORRY_NOW_I_CAN + ConstantWord.I_CAN_DO, true);
            unknown.setNeedContent(ConstantWord.SORRY_NOW_I_CAN_READ);
            unknown.setDontKnow(true);
            publish(unknown);
            return;
        }
        // Only when the command id equals the previous scene's is the last user name passed on.
        boolean sameScene = lastScene != null && lastScene.getCommondID() == scene.getCommondID();
        params = new HashMap<String, Object>();
        // SCENEWORD is the whole trimmed line that matched, and FINDUSER_PRE is the key found in
        // it.
        params.put("SCENEWORD", sceneWord);
        params.put("FINDUSER_PRE", matchedKey);
        params.put("samescene", sameScene);
        params.put("LAST_SAY_USER_NAME", sameScene ? lastSayUserName : "");
        // lastScene is set before the first step runs, so even a scene that fails at once counts
        // for the next same-scene check.
        curScene = scene;
        lastScene = scene;
        CMPLog.i(TAG, "进入场景：" + scene.getName() + "，" + sceneWord);
        // An empty step list throws here; engineTodo catches that and turns it into an apology.
        runStep(scene.getSteps().get(0));
    }

    /**
     * 执行一步：节点打招呼有回复就交给控制器；没有回复说明这一步已完成，直接走下一步
     */
    private void runStep(Synergy.StepsBean step) {
        // The guard stops a chain of reply-less steps after 50 iterations, so a cycle in the step
        // links cannot hang the caller. The scene then ends without a reply.
        int guard = 0;
        while (step != null && guard++ < 50) {
            curStep = step;
            // A fresh node is created for every step, given the shared params map and the
            // controller.
            curNode = CommondNodeFctory.createCmd(curScene, step, params, contorllerInterface);
            if (curNode == null) {
                CMPLog.e(TAG, "未知的步骤类型：" + step.getType());
                endScene();
                publish(sorry());
                return;
            }
            // Calling with null asks the node for its opening reply for this step.
            ReciveFormController reply = curNode.excuteNode(null);
            if (reply != null) {
                // Only the step that produced a reply sets endAfterReply; steps passed through on
                // the way have no effect on it.
                endAfterReply = step.getEndSession() != null && step.getEndSession();
                publish(reply);
                return;
            }
            step = curNode.getNextStep();
        }
        // Reached when a step has no next step, or when the guard runs out.
        endScene();
    }

    private void publish(ReciveFormController reply) {
        // The scene ends before the controller is told, so hasSence and getNodeType already report
        // no scene while needDo handles the reply.
        if (reply.isSecenEnd() || reply.isSceneEndAndSpeech() || endAfterReply) {
            endScene();
        }
        if (contorllerInterface != null) {
            contorllerInterface.needDo(reply);
        }
    }

    private void endScene() {
        // params is the same map the nodes received, so a String left under LAST_SAY_USER_NAME is
        // remembered for a later same scene.
        if (params.get("LAST_SAY_USER_NAME") instanceof String) {
            lastSayUserName = (String) params.get("LAST_SAY_USER_NAME");
        }
        if (curNode != null) {
            // Lets the node stop its own timers before the references are dropped.
            curNode.reset();
        }
        curScene = null;
        curStep = null;
        curNode = null;
        endAfterReply = false;
    }

    private ReciveFormController sorry() {
        // Unlike the no-match reply in startScene, this one is marked as ending the scene.
        ReciveFormController sorry = new ReciveFormController(false, "", ConstantWord.SORRY_NOW_I_CAN + ConstantWord.I_CAN_DO, true);
        sorry.setNeedContent(ConstantWord.SORRY_NOW_I_CAN_READ);
        sorry.setSecenEnd(true);
        return sorry;
    }

    private void loadScenes() {
        try {
            // On any failure scenes stays empty. No command can then match, and uploadGrammer
            // sends only the select grammar.
            InputStream in = sContext.getResources().openRawResource(R.raw.speech_scenes);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            List<Synergy> list = new Gson().fromJson(out.toString("UTF-8"), new TypeToken<List<Synergy>>() {
            }.getType());
            for (Synergy scene : list) {
                // initSteps runs once per scene here, before any matching or grammar building.
                scene.initSteps();
            }
            scenes = list;
        } catch (Exception e) {
            CMPLog.e(TAG, "场景定义读取失败：" + e);
        }
    }

    private static String abnf(String rules) {
        // Header lines every uploaded grammar starts with; root $main means each rule set must
        // define $main.
        return "#ABNF 1.0 UTF-8;\nlanguage zh-CN;\nmode voice;\nroot $main;\n" + rules;
    }

    /**
     * Example: [需要, 不需要] becomes "需要 | 不需要", the alternative form used inside the rules.
     */
    private static String join(List<String> words) {
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (sb.length() > 0) {
                sb.append(" | ");
            }
            sb.append(w);
        }
        return sb.toString();
    }

    /**
     * 语法里只能放文字和数字
     */
    private static String grammarWord(String word) {
        // Removes everything except Unicode letters and digits, so "查 日程!" becomes 查日程. Null
        // becomes the empty string, which callers skip.
        return word == null ? "" : word.replaceAll("[^\\p{L}\\p{N}]", "");
    }
}
