package com.dalrator.client;

import com.google.web.bindery.requestfactory.vm.impl.Deobfuscator;

/**
 * Maps each raw type token sent on the wire to the proxy interface it names. The JVM client can
 * only resolve proxies listed here, so every new proxy type needs its own entry.
 */
public final class MyRequestFactoryDeobfuscatorBuilder extends Deobfuscator.Builder {
	public MyRequestFactoryDeobfuscatorBuilder() {
		withRawTypeToken("lIUUh5tj4DawLLT3NZUSm$u1gTs=", "com.dalrator.shared.BarcodeProxy");
		withRawTypeToken("trkPkd78urVY$IsYYKcTeLChSpo=", "com.dalrator.shared.ListItemProxy");
		withRawTypeToken("4_93qC1ovVY2mihbxLwso_V9CS8=", "com.dalrator.shared.MessageProxy");
		withRawTypeToken("fTXjn78tTlTZ1z6g3jXaaawtb7w=", "com.dalrator.shared.RecipeItemProxy");
		withRawTypeToken("s7p3ElQTGjbCIDMXWICCMMiJQBA=", "com.dalrator.shared.RecipeProxy");
		withRawTypeToken("6PNb5fqCbireSncqqxvaie580bM=", "com.dalrator.shared.RecipeStepProxy");
		withRawTypeToken("Fx5s8ha7sgN4XtkVZHnHuKdBJb8=", "com.dalrator.shared.RegistrationInfoProxy");
		withRawTypeToken("5lxRkiMDVSCLTFcjm9$$axpCeLo=", "com.dalrator.shared.ShoppingListProxy");
		withRawTypeToken("8KVVbwaaAtl6KgQNlOTsLCp9TIU=", "com.google.web.bindery.requestfactory.shared.ValueProxy");
		withRawTypeToken("FXHD5YU0TiUl3uBaepdkYaowx9k=", "com.google.web.bindery.requestfactory.shared.BaseProxy");
	}
}
