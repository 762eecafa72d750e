// Stand-in for the game's FormattedCharSequence: text in display order, read back as a string.
package net.minecraft.util;

public interface FormattedCharSequence {

	String getString();
}
