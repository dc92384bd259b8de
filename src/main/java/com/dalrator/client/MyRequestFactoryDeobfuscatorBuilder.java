/*
 * Registers pairs of type tokens and proxy interface names, which the JVM RequestFactory runtime
 * needs to resolve proxy types named in payloads.
 */
package com.dalrator.client;

import com.google.web.bindery.requestfactory.vm.impl.Deobfuscator;

public final class MyRequestFactoryDeobfuscatorBuilder extends Deobfuscator.Builder {
	public MyRequestFactoryDeobfuscatorBuilder() {
		// Tokens are kept verbatim. If a proxy type is missing here, or its token does not match
		// the runtime's, that type can't be resolved by JVM clients.
		withRawTypeToken("c64Fkx3tNOwM35evngJgQpwcauE=", "com.dalrator.shared.BarcodeProxy");
		withRawTypeToken("vihvZSm6Thq7zDvBwodv8YTFtVU=", "com.dalrator.shared.ListItemProxy");
		withRawTypeToken("j7aLtbrj6eL26dL3ovE$Fv_8U_Y=", "com.dalrator.shared.MessageProxy");
		withRawTypeToken("qDwliSQDX3VYOY8ImV56zVARLa8=", "com.dalrator.shared.RecipeItemProxy");
		withRawTypeToken("DA95vBVa_ccVrzb9HU_eVlVuH2E=", "com.dalrator.shared.RecipeProxy");
		withRawTypeToken("eNRNTvQc3ibLQ$QpWdRclX4$20Q=", "com.dalrator.shared.RecipeStepProxy");
		withRawTypeToken("NAFRnQ4WPD0ux4wn8TgTLUHaxDs=", "com.dalrator.shared.RegistrationInfoProxy");
		withRawTypeToken("vAfFTiV3ELRrJTmc7m_CFM0pWqs=", "com.dalrator.shared.ShoppingListProxy");
		withRawTypeToken("8KVVbwaaAtl6KgQNlOTsLCp9TIU=", "com.google.web.bindery.requestfactory.shared.ValueProxy");
		withRawTypeToken("FXHD5YU0TiUl3uBaepdkYaowx9k=", "com.google.web.bindery.requestfactory.shared.BaseProxy");
	}
}
