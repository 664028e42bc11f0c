// Stand-in for the outside renribex config library: marks a public field of a PersistentConfig
// subclass as stored in SharedPreferences under the field's name.
package com.renribex.content.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PersistentConfigEntry {
	/**
	 * Used when the key is not stored yet, parsed for the field's type. Empty means false, 0, 0L,
	 * 0f or null.
	 */
	String defaultValue() default "";
}
