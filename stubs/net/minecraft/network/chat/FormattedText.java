// Stand-in for the game's FormattedText: text whose plain form can be read.
package net.minecraft.network.chat;

public interface FormattedText {

	String getString();
}
