/*
 * Plain holder for one help or feedback list entry. Its type tells a multi-type adapter which
 * layout to use, and it also carries a status, a question and an answer text.
 */
package com.library.net.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class HelpFeedbackBean implements MultiItemEntity {
    int type;
    int status;
    String question;
    String anwser;

    @Override
    public int getItemType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnwser() {
        return anwser;
    }

    public void setAnwser(String anwser) {
        this.anwser = anwser;
    }
}
