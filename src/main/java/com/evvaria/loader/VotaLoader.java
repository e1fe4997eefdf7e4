/*
 * Builds a ResponseVota for one symposium from three provider queries, for answers, votes and
 * questions, each filtered by the symposium id.
 */
package com.evvaria.loader;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.evvaria.R;
import com.evvaria.domain.Answer;
import com.evvaria.domain.Question;
import com.evvaria.domain.Vota;
import com.evvaria.domain.response.ResponseVota;
import com.evvaria.provider.Provider;
import com.evvaria.utils.Utils;

public class VotaLoader extends BaseDataLoader<ResponseVota> {

    public static final int CODE = R.id.code_loader_answers;

    private final int mSymposiumId;

    public VotaLoader(int symId) {
        super();

        mSymposiumId = symId;
    }

    @Override
    protected boolean isDataNulOrEmpty(@Nullable ResponseVota data) {
        // Only null counts as empty. obtainData returns a new object unless it throws, so after a
        // load each start reuses it until content changes.
        return data == null;
    }

    @Nullable
    @Override
    protected Uri[] getUrisForObserver() {
        // Only answer changes trigger reloads; the vote and question tables are read but not
        // observed.
        return new Uri[]{Provider.CONTENT_ANSWER};
    }

    @Override
    protected ResponseVota obtainData() {
        final ResponseVota responseVota = new ResponseVota();

        // Each table names its symposium column differently (idsimposium, symposiumID and
        // idsimposio), and each binds the id as an argument.
        responseVota.appendAnswers(Utils.fromCursorList(Answer.class, Provider.CONTENT_ANSWER, null, "idsimposium = ?", new String[]{String.valueOf(mSymposiumId)}, "label"));

        responseVota.appendVotes(Utils.fromCursorList(Vota.class, Provider.CONTENT_VOTA, null, "symposiumID = ?", new String[]{String.valueOf(mSymposiumId)}, "symposiumDate"));

        responseVota.appendQuestions(Utils.fromCursorList(Question.class, Provider.CONTENT_QUESTION, null, "idsimposio = ?", new String[]{String.valueOf(mSymposiumId)}, "idsimposio"));

        return responseVota;
    }

}
