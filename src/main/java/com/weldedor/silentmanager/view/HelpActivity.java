/*
 * Shows help text in steps, moved through with previous and next buttons, and finishes after the
 * last step. The first two step texts get images drawn over placeholder tokens, and each text is
 * built once and cached in ssb. In onResume, after layout, every step is measured at the view's
 * width and the text view is fixed to the tallest height, so it does not resize between steps. The
 * current step survives recreation through the saved state.
 */
package com.weldedor.silentmanager.view;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.weldedor.silentmanager.free.R;

public class HelpActivity extends Activity {
	/**
	 * Cache of built step texts, indexed like steps; each builder method fills its slot on its
	 * first call.
	 */
	private SpannableStringBuilder[] ssb;
	private String[] steps;
	/**
	 * Index of the shown step; reaching steps.length finishes the activity.
	 */
	private int currentStep;
	private int maxHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		this.steps = getResources().getStringArray(R.array.steps);
		this.ssb = new SpannableStringBuilder[this.steps.length];
		String direction = getResources().getString(R.string.direction);
		TableRow choisesRow = (TableRow)findViewById(R.id.choises_row);
		TextView text = (TextView)findViewById(R.id.textView2);
		final Button previous = (Button) findViewById(R.id.previous);
		final Button next = (Button)  findViewById(R.id.next);
		// A direction resource of "right" right-aligns both the row and the text; any other value
		// left-aligns the row.
		if("right".equals(direction)){
			choisesRow.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			choisesRow.removeView(previous); //move the previous button to the end of the row.
			choisesRow.addView(previous);
		}else{
			choisesRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
		
		// The builders read steps[currentStep], so the index is moved to 1 and then 2 between
		// calls to give each builder its own text, and is then reset to 0.
		this.firstStep(); 
		this.currentStep++;
		this.secondStep();
		this.currentStep++;
		this.thirdStep();
		
		// onRestoreInstanceState runs after onCreate, so a saved step still overrides this reset.
		this.currentStep =0;
		this.maxHeight = 0;
		
		previous.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				currentStep--;
				drawStep(previous, next);
				
			}
		});
		
		next.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// With three steps, next at step 2 reads Finish and moves to 3, which equals
				// steps.length, so drawStep finishes the activity.
				currentStep++;
				drawStep(previous, next);
			}
		});
		
	}
	
	@Override
	protected void onResume() {
			super.onResume();
			TextView textView = (TextView) findViewById(R.id.textView2); 
			textView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
		        public void onGlobalLayout() {
		        	TextView textView = (TextView) findViewById(R.id.textView2);
		        	// Each text is measured at the view's exact width with unspecified height,
		        	// which gives its wrapped height; the largest is kept in maxHeight.
		        	for(SpannableStringBuilder tempSSB : HelpActivity.this.ssb){
		        		textView.setText(tempSSB, TextView.BufferType.SPANNABLE);
		        		textView.measure(View.MeasureSpec.makeMeasureSpec(textView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		        		if(( HelpActivity.this.maxHeight < textView.getMeasuredHeight())){
		        			HelpActivity.this. maxHeight = textView.getMeasuredHeight();
		        		}
		        	}
		        	Button previous = (Button) findViewById(R.id.previous);
		        	Button next = (Button)  findViewById(R.id.next);
		        	drawStep(previous, next);
		            // Removing the listener stops the measuring from running again on each later
		            // layout pass, including the passes that setText triggers.
		            textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        }
		    });
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("currentStep", this.currentStep);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		this.currentStep = savedInstanceState.getInt("currentStep");
		super.onRestoreInstanceState(savedInstanceState);
	}



	/**
	 * Shows the text of the current step and updates the navigation buttons.
	 * Finishes the activity once the step after the last one is reached.
	 */
	
	private void drawStep(Button previous, Button next){
		TextView text = (TextView) findViewById(R.id.textView2);
		if(this.currentStep == 0){
			   previous.setVisibility(Button.INVISIBLE); 
			   text.setText(firstStep(), TextView.BufferType.SPANNABLE);
			}else if(this.currentStep == 1){
				 text.setText(secondStep(), TextView.BufferType.SPANNABLE);
			}else if(this.currentStep == 2){			
				 text.setText(thirdStep(), TextView.BufferType.SPANNABLE);
				 next.setText(getResources().getString(R.string.finish));
			}else if(this.currentStep == this.steps.length){
				this.finish();
			}
			
			// Only step 2 keeps the Finish label, so going back from it resets next to Next.
			if(this.currentStep != 2){
				 next.setText(getResources().getString(R.string.next));
			}
			
			if(this.currentStep != 0){
				   previous.setVisibility(Button.VISIBLE); 
				}
			// Fixing the height to the tallest measured step keeps the layout from shifting
			// between steps.
			text.setHeight(maxHeight);
	}
	
	/**
	 * The last step is text only.
	 */
	private SpannableStringBuilder thirdStep() {
		if(this.ssb[2] == null){
			// The text is built from steps[currentStep], so the first call must come while
			// currentStep is 2, as onCreate arranges. Later calls return the cached builder
			// whatever the index.
			this.ssb[2] = new SpannableStringBuilder(this.steps[this.currentStep]);
			
		}
		return this.ssb[2]; 
	}

	private SpannableStringBuilder firstStep() {
		if(this.ssb[0] == null){
			// For example, with "Tap {0} here" start is 4, and the span from 4 to 7 covers exactly
			// the three-character token. A text without the token throws UnknownError.
			int start = this.steps[this.currentStep].indexOf("{0}"); //placeholder replaced by an image
			if(start<0){
				throw new UnknownError();
			}
			this.ssb[0] = new SpannableStringBuilder(this.steps[this.currentStep]);
			ImageSpan is1;
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
				is1 = new ImageSpan(this, R.drawable.plus, ImageSpan.ALIGN_BOTTOM);
			}else{
				is1 = new ImageSpan(this, R.drawable.plus_action, ImageSpan.ALIGN_BOTTOM);
			}
			
			this.ssb[0].setSpan(is1, start, start+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return this.ssb[0];
	}

	private SpannableStringBuilder secondStep() throws UnknownError {
		if(this.ssb[1] == null){
			// Uses the same scheme as firstStep but with two tokens: {1} is covered by speaker_on
			// and {2} by speaker_off, and a missing token throws UnknownError.
			int start1 = this.steps[this.currentStep].indexOf("{1}");
			
			if(start1 < 0){
				throw new UnknownError();
			}
			
			this.ssb[1] = new SpannableStringBuilder(this.steps[this.currentStep]);
			ImageSpan is1 = new ImageSpan(this, R.drawable.speaker_on, ImageSpan.ALIGN_BOTTOM);
			this.ssb[1].setSpan(is1, start1, start1+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			int start2 = this.steps[this.currentStep].indexOf("{2}");
			
			if(start2 < 0){
				throw new UnknownError();
			}
			
			ImageSpan is2 = new ImageSpan(this, R.drawable.speaker_off, ImageSpan.ALIGN_BOTTOM);
			this.ssb[1].setSpan(is2, start2, start2+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return this.ssb[1];
	}

}
