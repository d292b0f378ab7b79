package incidentreport;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravotro.v1.R;

import java.util.ArrayList;

import sqlHelper.IncidentReportDAO;

/**
 * One row per question of the chosen incident type: the question and an editable answer. Every
 * change of an answer is saved at once for the incident in headerId.
 */
public class QuestionAnswerListAdapter extends BaseAdapter {
    Context mContext;
    int headerId;
    ScrollView scrollView;
    ArrayList<QuestionAnswerModel> questionAnswerList;
    IncidentReportDAO incidentReportDAO;

    public QuestionAnswerListAdapter(Context context, int headerId, ScrollView scrollView, ArrayList<QuestionAnswerModel> questionAnswerList) {
        this.mContext = context;
        this.headerId = headerId;
        this.scrollView = scrollView;
        this.questionAnswerList = questionAnswerList;
        incidentReportDAO = new IncidentReportDAO(context);
    }

    @Override
    public int getCount() {
        return questionAnswerList.size();
    }

    @Override
    public Object getItem(int position) {
        return questionAnswerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.question_answer_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtQuestion = (TextView) convertView.findViewById(R.id.txtQuestion);
            viewHolder.edtAnswer = (EditText) convertView.findViewById(R.id.edtAnswer);
            viewHolder.answerWatcher = new AnswerWatcher();
            viewHolder.edtAnswer.addTextChangedListener(viewHolder.answerWatcher);
            // While the answer is touched the page does not scroll, so a long answer can be
            // scrolled inside its own field.
            viewHolder.edtAnswer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        scrollView.requestDisallowInterceptTouchEvent(true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        scrollView.requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        QuestionAnswerModel questionAnswerModel = questionAnswerList.get(position);
        viewHolder.txtQuestion.setText(questionAnswerModel.getQuestion());
        // The watcher is detached from any row while the stored answer is shown, so showing it
        // (or a recycled row's text) is not saved as a change.
        viewHolder.answerWatcher.questionAnswerModel = null;
        viewHolder.edtAnswer.setText(questionAnswerModel.getAnswer());
        viewHolder.answerWatcher.questionAnswerModel = questionAnswerModel;

        return convertView;
    }

    /**
     * Saves the text of one answer field for the question it currently shows.
     */
    private class AnswerWatcher implements TextWatcher {
        QuestionAnswerModel questionAnswerModel;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (questionAnswerModel != null) {
                questionAnswerModel.setAnswer(s.toString());
                incidentReportDAO.updateAnswer(headerId, questionAnswerModel.getQuestionId(), s.toString());
            }
        }
    }

    public class ViewHolder {
        TextView txtQuestion;
        EditText edtAnswer;
        AnswerWatcher answerWatcher;
    }
}
