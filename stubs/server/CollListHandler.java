/*
 * Part of the server stand-in (see ServerStub):
 * POST /<context>/rest/coll/getCollListByRobot {"startMemberName":..,"state":"3"|"4","pageSize":..,"pageNo":..}.
 * Data: coll/affairs.json, an array of affairs ({"affairId","subject","startMemberName","startDate","state",...};
 * state 3 = pending, 4 = done). Answers {"total":"n","data":[...]}: the affairs in that state whose sender's
 * name contains startMemberName, one page of them, each with every affair field (absent ones as "").
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class CollListHandler implements HttpHandler {
    static final String[] AFFAIR_KEYS = {"affairId", "summaryId", "startMemberId", "importantLevel", "subject",
            "startMemberName", "startDate", "hasAttsFlag", "isCoverTime", "surplusTime", "nodeName", "subStateName",
            "state", "affairState", "subState", "fromName", "fullfromName", "templateId", "disAgreeOpinionPolicy",
            "backFromName", "fullBFName", "commentReply", "workitemId", "processId", "caseId", "activityId", "bodyType",
            "hasFavorite", "replyCounts", "replyCountsNum", "canForward", "canDeleteORarchive", "affairSentCanForward"};

    private final ServerStub server;

    public CollListHandler(ServerStub server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JsonObject asked = SpeechData.body(ServerStub.readBody(ex));
        String name = SpeechData.string(asked, "startMemberName").trim();
        String state = SpeechData.string(asked, "state").trim();
        JsonArray found = new JsonArray();
        for (JsonElement e : SpeechData.array(server, "coll/affairs.json")) {
            JsonObject affair = e.getAsJsonObject();
            if (SpeechData.string(affair, "state").equals(state) && SpeechData.string(affair, "startMemberName").contains(name)) {
                found.add(SpeechData.withKeys(affair, AFFAIR_KEYS));
            }
        }
        SpeechData.sendPage(ex, asked, found, "total", "data");
    }
}
