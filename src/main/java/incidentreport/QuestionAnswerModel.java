package incidentreport;

/**
 * One question of an incident report chapter with this report's answer. answerId is 0 and answer
 * null when the question has not been answered yet.
 */
public class QuestionAnswerModel {

    private int headerId;
    private int questionId;
    private int answerId;
    private String question;
    private String answer;

    public QuestionAnswerModel(int headerId, int questionId, int answerId, String question, String answer) {
        this.headerId = headerId;
        this.questionId = questionId;
        this.answerId = answerId;
        this.question = question;
        this.answer = answer;
    }

    public int getHeaderId() {
        return headerId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public int getAnswerId() {
        return answerId;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
