/*
 * Models one server request as an object. Subclasses give the URL, may switch the method away from
 * GET, and expose each parameter as a public instance field. getParams reads those fields by
 * reflection, and the loader encodes the result.
 */
package com.pelrolio.home.fetch;

import com.renribex.net.HttpRequestMethod;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the server. Its parameters are the public fields of the subclass, by name and
 * value.
 */
public abstract class Fetch {

	public abstract String getUrl();

	public HttpRequestMethod getFetchMethod() {
		return HttpRequestMethod.GET;
	}

	public Map<String, String> getParams() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// getFields returns public fields, inherited ones included. The LinkedHashMap keeps them
		// in the order reflection returns them.
		for (Field field : getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
				continue;
			}
			try {
				Object value = field.get(this);
				// A null field is left out, so an unset field sends no parameter at all.
				if (value != null) {
					params.put(field.getName(), String.valueOf(value));
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return params;
	}

}
