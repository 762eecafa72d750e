// Stand-in for Mixin's MixinMerged: the served sponge-mixin's lacks sessionId, which the merged
// ClientLanguage carries. Being the project's own class, it comes before that jar's.
package org.spongepowered.asm.mixin.transformer.meta;

public @interface MixinMerged {

	String mixin();

	int priority();

	String sessionId();
}
