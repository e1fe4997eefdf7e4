/*
 * Collects votes, questions and answers in three separate lists. The lists start empty, and this
 * class's own methods only add to them, one item or one collection at a time, so repeated calls
 * accumulate. The getters return the live lists, so callers see, and can change, the same storage.
 */
package com.evvaria.domain.response;

import android.support.annotation.Nullable;

import com.evvaria.domain.Answer;
import com.evvaria.domain.Question;
import com.evvaria.domain.Vota;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ResponseVota {
    private final List<Vota> mVotes = new ArrayList<>();
    private final List<Question> mQuestions = new ArrayList<>();
    private final List<Answer> mAnswers = new ArrayList<>();

    public ResponseVota() {
    }


    /**
     * A null item is ignored rather than stored, so these single-item methods never add a null
     * entry.
     */
    public void appendVota(@Nullable final Vota vota) {
        if (vota != null) {
            mVotes.add(vota);
        }
    }

    public void appendQuestion(@Nullable final Question question) {
        if (question != null) {
            mQuestions.add(question);
        }
    }

    public void appendAnswer(@Nullable final Answer answer) {
        if (answer != null) {
            mAnswers.add(answer);
        }
    }

    /**
     * Only the collection itself is null-checked, because ArrayList.addAll throws on a null
     * argument. Any null elements inside the collection are added as they are.
     */
    public void appendVotes(@Nullable final Collection<Vota> votes) {
        if (votes != null) {
            mVotes.addAll(votes);
        }
    }

    public void appendQuestions(@Nullable final Collection<Question> questions) {
        if (questions != null) {
            mQuestions.addAll(questions);
        }
    }

    public void appendAnswers(@Nullable final Collection<Answer> answers) {
        if (answers != null) {
            mAnswers.addAll(answers);
        }
    }

    public List<Vota> getVotes() {
        return mVotes;
    }

    public List<Question> getQuestions() {
        return mQuestions;
    }

    public List<Answer> getAnswers() {
        return mAnswers;
    }
}
