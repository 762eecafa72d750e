/*
 * Puts text from logical order into display order with the Unicode bidirectional algorithm, so that
 * right-to-left runs inside left-to-right text, and the reverse, read correctly.
 */
package net.minecraft.client.resources.language;

import com.ibm.icu.text.Bidi;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class FormattedBidiReorder {

	public static FormattedCharSequence reorder(FormattedText text, boolean defaultRightToLeft) {
		// The language's direction is the paragraph's base direction rather than one guessed from
		// the text; mirroring turns brackets to match their run.
		Bidi bidi = new Bidi(text.getString(), defaultRightToLeft ? Bidi.DIRECTION_RIGHT_TO_LEFT : Bidi.DIRECTION_LEFT_TO_RIGHT);
		String visual = bidi.writeReordered(Bidi.DO_MIRRORING);
		return () -> visual;
	}
}
