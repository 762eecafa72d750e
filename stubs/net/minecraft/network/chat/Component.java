// Stand-in for the game's Component: a piece of chat text, here only its plain text.
package net.minecraft.network.chat;

public interface Component extends FormattedText {

	static Component literal(String text) {
		return () -> text;
	}
}
