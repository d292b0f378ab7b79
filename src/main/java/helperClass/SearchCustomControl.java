/*
 * Builds a search box by inflating a layout into this RelativeLayout, applying a hint and a height
 * to its EditText, and forwarding taps to one registered listener. Hint and height are copied into
 * the EditText only once, inside init, so later calls to setHint or setSearchHeight leave the
 * shown EditText unchanged.
 */
package helperClass;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravotro.v1.R;

public class SearchCustomControl extends RelativeLayout implements View.OnClickListener {

	//Interface for handling listener
	public interface ISearchListner {
		void onSelected(View view);
	}

	public static final int SET_COMMENTS = 200;

	private ISearchListner mSearchListener;

	private CharSequence hint;

	private int height =30;

	private EditText title;

	private Context mContext;

	/**
	 * Here init runs with no attributes set: hint is still null and height keeps its raw field
	 * value of 30, with no dp conversion.
	 */
	public SearchCustomControl(Context context) {
		super(context);
		init();
		mContext= context;
	}

	public SearchCustomControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Load attributes (index 1: hint, index 0: height)
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchCustomControl);
		setHint(a.getString(R.styleable.SearchCustomControl_searchHint));
		// The default of 30 is in dp; setSearchHeight converts it to pixels.
		setSearchHeight(a.getInt(R.styleable.SearchCustomControl_searchHeight,30));
		// init must come after both setters, because it reads getHint and getSearchHeight into the
		// EditText.
		init();
		a.recycle();
	}

	public SearchCustomControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Load attributes (index 1: hint, index 0: height)
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchCustomControl);
		setHint(a.getString(R.styleable.SearchCustomControl_searchHint));
		setSearchHeight(a.getInt(R.styleable.SearchCustomControl_searchHeight,30));
		init();
		a.recycle();
	}

	public void init() {

		inflate(getContext(), R.layout.search_custom_control, this);
		title = (EditText) findViewById(R.id.search);
		title.setHint(getHint());
		title.setHeight(getSearchHeight());
		title.setOnClickListener(this);
		LinearLayout linContainer = (LinearLayout) findViewById(R.id.linContainer);
		linContainer.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Taps on the EditText and on linContainer both arrive here, and the listener gets the
		// relContainer view rather than the tapped one.
		if (mSearchListener != null)
			mSearchListener.onSelected(findViewById(R.id.relContainer));
	}

	public void setSearchListener(ISearchListner mEventListener) {
		mSearchListener = mEventListener;
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
	}

	public void setHint(CharSequence hint) {

		// A missing searchHint attribute gives null here, so the hint falls back to "Search".
		if (hint != null)
			this.hint = hint;
		else
			this.hint = "Search";
	}
	
	public void setSearchHeight(int height) {
		// Stores the pixel result, so getSearchHeight returns pixels, not the dp value passed in.
		this.height =  CommonFunctions.getdipsToPixels(getContext(),height);
	}

	public CharSequence getHint() {
		return hint;
	}
	public int getSearchHeight(){
		return height;
	}
	
	public void setText(String text){
		title.setText(text);
	}

}
