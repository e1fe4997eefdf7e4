/*
 * Gson deserializer for the voting response. Each entry of the "data" array is routed by its
 * "type" field to a parser for votes, questions or answers and appended to the response. Entries
 * of any other type are ignored. The answer entries carry no symposium id, so afterwards the id
 * from the first vote, or failing that the first question, is stamped on every answer.
 */
package com.evvaria.network;

import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.evvaria.domain.Answer;
import com.evvaria.domain.Question;
import com.evvaria.domain.Vota;
import com.evvaria.domain.response.ResponseVota;
import com.evvaria.utils.Utils;

import java.lang.reflect.Type;

public class VotaSerializer implements JsonDeserializer<ResponseVota> {

    @Override
    public ResponseVota deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jo = Utils.getJsonObject(json);
        ResponseVota response = new ResponseVota();

        // A missing or empty data array gives a response with no votes, questions or answers,
        // which still reaches the answer loop below.
        JsonArray ja = Utils.getJsonArray(jo, "data");
        if (ja != null && ja.size() > 0)
            for (int i = 0; i < ja.size(); i++) {
                JsonObject j = ja.get(i).getAsJsonObject();
                switch (Utils.getString(j, "type")) {
                    case "vote":
                        response.appendVota(processVota(j));
                        break;
                    case "question":
                        response.appendQuestion(processQuestion(j));
                        break;
                    case "answers":
                        response.appendAnswer(processAnswer(j));
                        break;
                }
            }

        // Example: with no votes and a first question whose idsimposio is 12, every answer gets
        // 12. With neither votes nor questions, answers get 0.
        int simposiumId = 0;
        if (!response.getVotes().isEmpty())
            simposiumId = response.getVotes().get(0).getSymposiumId();
        else if (!response.getQuestions().isEmpty())
            simposiumId = response.getQuestions().get(0).getIdSimposio();

        for (Answer answer : response.getAnswers())
            answer.setIdSimposium(simposiumId);

        return response;
    }

    /**
     * Returns null when the entry has no attributes object, and that null is then appended to the
     * votes list.
     */
    private Vota processVota(@NonNull final JsonObject jo) {
        Vota vota = new Vota();

        JsonObject attr = Utils.getJsonObject(jo, "attributes");
        if (attr != null) {
            vota.setSymposiumId(Utils.getInteger(attr, "symposiumID"));
            vota.setSymName(Utils.getString(attr, "symName"));
            vota.setDate(Utils.getString(attr, "symposiumDate"));
            vota.setStartTime(Utils.getString(attr, "symposiumStartTime"));
            vota.setEndTime(Utils.getString(attr, "symposiumEndTime"));

            vota.setRoomId(Utils.getInteger(attr, "roomid"));
            vota.setRoomDescr(Utils.getString(attr, "roomDescr"));

            vota.setVoting(Utils.getString(attr, "voting"));
            vota.setVotingStatus(Utils.getString(attr, "votingStatus"));
            vota.setQa(Utils.getString(attr, "qa"));
            vota.setQaStatus(Utils.getString(attr, "qaStatus"));
        } else {
            vota = null;
        }

        return vota;
    }

    /**
     * Unlike processVota, an answer without attributes is still returned as an empty Answer.
     */
    private Answer processAnswer(@NonNull final JsonObject jo) {
        Answer answer = new Answer();

        JsonObject attr = Utils.getJsonObject(jo, "attributes");
        if (attr != null) {
            answer.setIdRisposta(Utils.getInteger(attr, "idrisposta"));
            answer.setLabel(Utils.getString(attr, "label"));
            answer.setRisposta(Utils.getString(attr, "risposta"));
        }

        return answer;
    }

    /**
     * A question without attributes is returned empty. If it comes first, its default id is the
     * one stamped on the answers.
     */
    private Question processQuestion(@NonNull final JsonObject jo) {
        Question question = new Question();
        JsonObject attr = Utils.getJsonObject(jo, "attributes");
        if (attr != null) {
            question.setIdSimposio(Utils.getInteger(attr, "idsimposio"));
            question.setIdDomanda(Utils.getInteger(attr, "iddomanda"));
            question.setLblDomanda(Utils.getString(attr, "lbldomanda"));
            question.setDomanda(Utils.getString(attr, "domanda"));
            question.setStato(Utils.getString(attr, "stato"));
        }
        return question;
    }
}
