/*
 * Robolectric test of the help screen opened from MainActivity's menu, which steps through the
 * three entries of the steps string array. assertPictures checks that the text view is tall enough
 * for its laid-out text and that each expected drawable sits in an ImageSpan over a placeholder in
 * the text. The test walks forward, back and forward again, checking the pictures, the previous
 * button's visibility, the next button's label and that finishing closes the screen.
 */
package com.weldedor.silentmanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldedor.silentmanager.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	private static void assertPictures(HelpActivity help, int... drawables) {
		TextView view = (TextView) help.findViewById(R.id.textView2);
		shadowOf(Looper.getMainLooper()).idle();
		// The view must be at least as tall as its text layout, so no line is cut off.
		assertTrue(view.getHeight() >= view.getLayout().getHeight());
		Spanned text = (Spanned) view.getText();
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(drawables.length, spans.length);
		for (int i = 0; i < spans.length; i++) {
			// A single picture covers "{0}", while several are numbered from one: two pictures
			// cover "{1}" and "{2}".
			assertEquals("{" + (drawables.length == 1 ? i : i + 1) + "}",
					text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
			assertEquals(drawables[i], shadowOf(spans[i].getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void helpWalksThroughThreeStepsWithPictures() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.menu_help);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Button previous = (Button) help.findViewById(R.id.previous);
		Button next = (Button) help.findViewById(R.id.next);
		String[] steps = help.getResources().getStringArray(R.array.steps);

		// The shown text equals the raw array entry, so the pictures overlay the placeholders
		// without replacing any characters.
		assertEquals(steps[0], ((TextView) help.findViewById(R.id.textView2)).getText().toString());
		assertPictures(help, R.drawable.plus_action);
		assertEquals(View.INVISIBLE, previous.getVisibility());

		next.performClick();
		assertPictures(help, R.drawable.speaker_on, R.drawable.speaker_off);
		assertEquals(View.VISIBLE, previous.getVisibility());
		next.performClick();
		assertPictures(help);
		assertEquals(steps[2], ((TextView) help.findViewById(R.id.textView2)).getText().toString());
		// On the last step the next button reads as finish; after stepping back and forward again,
		// a click on it closes the screen.
		assertEquals(help.getString(R.string.finish), next.getText().toString());

		previous.performClick();
		assertPictures(help, R.drawable.speaker_on, R.drawable.speaker_off);
		assertEquals(help.getString(R.string.next), next.getText().toString());
		next.performClick();
		next.performClick();
		assertTrue(help.isFinishing());
	}
}
