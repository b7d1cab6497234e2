/*
 * Drives WrapperUserDefined's text-box helpers on the EditText views MainActivity adds. Each check
 * claims a box index and sets its text and cursor as after a key press. It then expects back the
 * text to write into the box, or null where nothing had to change, with the cursor moved to match.
 * draw renders through MakeTextImage and inspects the single nativeSetTextImageSpec call the
 * engine records.
 */
package com.daldavel.wrapper;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.daldavel.stubs.NativeEngine;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TextTest extends StartedApp {

	private int box;

	/** The engine's box holds `text` with the cursor at `cursor`, as after a key press. */
	private EditText type(String text, int cursor) {
		// Box n is read as the content view's child at index 1 + n.
		EditText editText = (EditText)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(1 + box);
		editText.setText(text);
		editText.setSelection(cursor);
		WrapperUserDefined.nPreviousCursorPosition = 0;
		return editText;
	}

	private String check(String text, int cursor, int max, int flags) {
		type(text, cursor);
		return WrapperUserDefined.checkLengthAndConvert(text, max, box, flags);
	}

	private int cursor() {
		return activity.getEditTextInputCurPosition(box);
	}

	@Test
	public void typedTextIsCutAndFilteredByTheBoxRules() {
		box = WrapperUserDefined.GetAvailableIndexOfEditText();
		WrapperUserDefined.setTextHintAndReturnType("Nickname", box, EditorInfo.IME_ACTION_DONE);
		EditText editText = type("", 0);
		assertEquals("Nickname", editText.getHint().toString());
		assertEquals(EditorInfo.IME_ACTION_DONE, editText.getImeOptions());

		// With flags 0, "abcdefg" over max 5 is cut to "abcde" and the cursor is clamped to 5. A
		// space, digit or "!" is dropped and the cursor moves back one. Setting the matching bit
		// (0x1000, 0x0010 or 0x0100) lets that kind through, and null comes back.
		assertEquals("abcde", check("abcdefg", 7, 5, 0));
		assertEquals(5, cursor());
		assertEquals("abc", check("ab c", 3, 10, 0));
		assertEquals(2, cursor());
		assertNull(check("ab c", 3, 10, 0x1000));
		assertEquals("ab", check("ab1", 3, 10, 0));
		assertNull(check("ab1", 3, 10, 0x0010));
		assertEquals("ab", check("ab!", 3, 10, 0));
		assertNull(check("ab!", 3, 10, 0x0100));
		assertEquals("가나", check("가나a", 3, 4, 0));
		assertNull(check("가나", 2, 4, 0));
		assertNull(check("가나a", 3, 4, 0x0001));
		// Bits combine: 0x1001 allows the space, and 12 characters fit a max of 12 exactly, so
		// nothing changes.
		assertNull(check("Silver Arrow", 12, 12, 0x1001));
	}

	@Test
	public void spacesLinesAndSpecialCharactersAreRemoved() {
		box = WrapperUserDefined.GetAvailableIndexOfEditText();
		type("a b\tc", 2);
		assertEquals("abc", WrapperUserDefined.RemoveSpaceCharacter("a b\tc", box));
		assertEquals(1, cursor());
		assertNull(WrapperUserDefined.RemoveSpaceCharacter("abc", box));
		type("a\r\nb", 2);
		// Line breaks are replaced, not dropped: "\r\n" comes back as two spaces, keeping the
		// length at 4.
		assertEquals("a  b", WrapperUserDefined.RemoveLineCharacter("a\r\nb", box));
		assertNull(WrapperUserDefined.RemoveLineCharacter("ab", box));
		type("a!b?", 2);
		assertEquals("ab", WrapperUserDefined.RemoveSpecialCharacter("a!b?", box));
		assertEquals(1, cursor());
		assertNull(WrapperUserDefined.RemoveSpecialCharacter("ab", box));
		assertEquals("ab", WrapperUserDefined.GetRemoveSpaceStr(" a\nb "));
	}

	/** Draws the text; checks the texture handed to the engine and returns (width << 16) | height. */
	private static int draw(String text, int rectWidth, int align, int fontSize) {
		NativeEngine.calls.clear();
		int size = WrapperUserDefined.MakeTextImage(text, rectWidth, align, fontSize);
		List<NativeEngine.Call> specs = engineCalls("nativeSetTextImageSpec");
		assertEquals(1, specs.size());
		int[] pixels = (int[])specs.get(0).args[0];
		int width = (Integer)specs.get(0).args[1];
		int height = (Integer)specs.get(0).args[2];
		assertEquals(width * height, pixels.length);
		// x & (x - 1) is 0 only for a power of two or 0: 1024 & 1023 = 0, but 1100 & 1099 is not,
		// so both texture sides must be powers of two.
		assertEquals(0, width & (width - 1));
		assertEquals(0, height & (height - 1));
		boolean drawn = false;
		for (int pixel : pixels)
			drawn |= (pixel >>> 24) != 0;
		assertTrue(drawn);
		// The result packs the text width into the high 16 bits and its height into the low 16;
		// 0x00640014 would be 100 wide and 20 high.
		assertTrue((size >> 16) <= rectWidth && (size & 0xFFFF) <= height);
		return size;
	}

	@Test
	public void textImagesWrapLongTextAndShrinkNumbersToOneLine() {
		int line = draw("Hello", 300, 0, 20);
		assertTrue((line >> 16) > 0);
		assertEquals(line, draw("Hello", 300, 1, 20));
		assertEquals(line, draw("Hello", 300, 2, 20));

		int wrapped = draw("The quick brown fox jumps over the lazy dog", 120, 0, 20);
		assertTrue((wrapped & 0xFFFF) > (line & 0xFFFF));

		// The long number must keep the height of "1", that is one line, yet stay narrower than
		// 60, so it shrinks instead of wrapping.
		int number = draw("1,234,567,890", 60, 0, 20);
		assertEquals(draw("1", 60, 0, 20) & 0xFFFF, number & 0xFFFF);
		assertTrue((number >> 16) < 60);

		draw("1", 1024, 2, 16);
		assertEquals(1024, engineCalls("nativeSetTextImageSpec").get(0).args[1]);
		// The texture width is the rect width rounded up to a power of two: 1024 stays 1024, and
		// 1100 becomes 2048.
		draw("Wide banner across the paddock", 1100, 0, 28);
		assertEquals(2048, engineCalls("nativeSetTextImageSpec").get(0).args[1]);
	}
}
